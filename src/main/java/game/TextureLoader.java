package game;

import core.GameMain;
import e1.l_2;

/**
 * Small helper for loading textures with linear filtering.
 */
public class TextureLoader {
    /**
     * Gets the named asset and passes Linear twice on it before returning it.
     */
    public static l_2 loadTexture(String assetName){
        l_2 texture = GameMain.instance.assets.J(assetName,l_2.class);
        texture.L(l_2.b_2.Linear,l_2.b_2.Linear);
        return texture;
    }
}
