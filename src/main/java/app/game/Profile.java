/*
 * Decouples game code from the platform; MainGame.create calls onScreenShown once.
 */
package app.game;

/**
 * Platform services (ads, store) that the launcher hands to MainGame's constructor.
 */
public interface Profile {

	void onScreenShown(boolean first, boolean second);

	String getRateUrl();

	void onGameOver();
}
