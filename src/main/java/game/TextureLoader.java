package game;

import app.MainGame;
import com.badlogic.gdx.graphics.Texture;

/**
 * Small helper for loading textures with linear filtering.
 */
public class TextureLoader {
    /**
     * Gets the named asset and passes Linear twice on it before returning it.
     */
    public static Texture loadTexture(String assetName){
        Texture texture = MainGame.instance.assets.get(assetName,Texture.class);
        texture.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        return texture;
    }
}
