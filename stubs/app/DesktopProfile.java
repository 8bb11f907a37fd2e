// STAND-IN: the phone's ad and store services that Profile stands for are not rebuilt on the
// desktop. This class only reports the calls it gets and hands out the rate page address.
package app;

import app.game.Profile;

public class DesktopProfile implements Profile {

	@Override
	public void onScreenShown(boolean first, boolean second) {
		System.out.println("Profile.onScreenShown(" + first + ", " + second + ")");
	}

	/**
	 * The store page from the system property rate.url, or a placeholder address.
	 */
	@Override
	public String getRateUrl() {
		return System.getProperty("rate.url", "https://example.com/rate");
	}

	@Override
	public void onGameOver() {
		System.out.println("Profile.onGameOver()");
	}
}
