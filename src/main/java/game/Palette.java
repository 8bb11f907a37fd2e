/*
 * Holds three static two-color arrays; custom entries give 0–255 channels divided by 255, all
 * fully opaque.
 */
package game;

import com.badlogic.gdx.graphics.Color;

/**
 * Color pairs used by the game.
 */
public class Palette {
    public static Color[] warmColors = {
            new Color(195f/255f, 150f/255f, 115f/255f, 1f),
            Color.WHITE
    };

    public static Color[] grayColors = {
            Color.GRAY,
            Color.DARK_GRAY
    };

    public static Color[] coolColors = {
            new Color(119f/255f, 83f/255f, 111f/255f, 1f),
            new Color(71f/255f, 87f/255f, 72f/255f, 1f)
    };
}
