/*
 * Opens a 360 by 800 pixel portrait window titled Block Mania and runs MainGame in it, handing it
 * a DesktopProfile; the Harness in the tests fakes this same screen size.
 */
package app;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start: a phone-shaped portrait window running MainGame with the desktop Profile
 * stand-in.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Block Mania");
		config.setWindowedMode(360, 800);
		new Lwjgl3Application(new MainGame(new DesktopProfile()), config);
	}
}
