/*
 * Static helpers that build scene2d widgets, set their position, size, visibility and
 * touchability, attach them to a given group and return them for further changes. The image
 * helpers fetch textures from an AssetManager through loadTexture, so each asset must already be
 * loaded. loadFont reads a font file directly and leaves disposing of it to the caller.
 */
package app.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class WidgetFactory 
{

    public static Image addImage(Group group, final String path, final float x, final float y, final float width, final float height, final float scale, final boolean visible, final Touchable touchable, final String name, AssetManager assets) {
        final Image image = new Image(loadTexture(path,assets));
        image.setSize(width, height);
        image.setScale(scale);
        // Origin at the centre, so the scale set above grows or shrinks the image around its
        // middle rather than its lower-left corner.
        image.setOrigin(image.getWidth() / 2.0f, image.getHeight() / 2.0f);
        image.setPosition(x, y);
        image.setVisible(visible);
        image.setTouchable(touchable);
        image.setName(name);
        group.addActor(image);
        return image;
    }
    /**
     * Same as addImage except that the given colour tints the image.
     */
    public static Image addTintedImage(Group group, final String path,Color color , final float x, final float y, final float width, final float height, final float scale, final boolean visible, final Touchable touchable, final String name, AssetManager assets) {
        Image image = new Image(loadTexture(path,assets));
        image.setSize(width, height);
        image.setScale(scale);
        image.setOrigin(image.getWidth() / 2.0f, image.getHeight() / 2.0f);
        image.setPosition(x, y);
        image.setVisible(visible);
        image.setTouchable(touchable);
        image.setColor(color);
        image.setName(name);
        group.addActor(image);
        return image;
    }
    
    public static Label addLabel(Group group, final String text, final BitmapFont font, final Color color, final float x, final float y, final float size, final int align, final boolean visible, final Touchable touchable) 
    {
        final Label label = new Label(text, new Label.LabelStyle(font, color));
        label.setPosition(x, y);
        // size serves as both width and height, so the label fills a square box and align places
        // the text inside it.
        label.setSize(size, size);
        label.setOrigin(label.getWidth() / 2.0f, label.getHeight() / 2.0f);
        label.setAlignment(align);
        label.setVisible(visible);
        label.setTouchable(touchable);
        group.addActor(label);
        return label;
    }
  
    public static Container<Label> addWrappedLabel(Group group, final String text, final BitmapFont font, final Color color, final float x, final float y, final float size, final boolean visible, final Touchable touchable, final boolean wrap, final int align, final String name)
    {
        final Label label = new Label(text, new Label.LabelStyle(font, color));
        Container<Label> container = new Container<Label>(label);
        // Transform is on so that scale and rotation applied to the container also reach the label
        // it holds.
        container.setTransform(true);
        container.setPosition(x, y);
        container.setSize(size, size);
        container.setOrigin(container.getWidth() / 2.0f, container.getHeight() / 2.0f);
        container.setVisible(visible);
        container.setTouchable(touchable);
        label.setWrap(wrap);
        label.setAlignment(align);
        // The name goes on the label, not on the container that is added to the group.
        label.setName(name);
        group.addActor(container);
        return container;
    }

    public static Texture loadTexture(final String path, AssetManager assets) {
        final Texture texture = assets.get(path, Texture.class);
        // AssetManager hands out one shared instance per path, so this filter change applies to
        // every user of that texture.
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    public static BitmapFont loadFont(final String path, final float scale) {
        // Not tracked by any AssetManager; the caller owns the font and has to dispose it.
        final BitmapFont font = new BitmapFont(Gdx.files.internal(path));
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        font.getData().setScale(scale, scale);
        return font;
    }
}
