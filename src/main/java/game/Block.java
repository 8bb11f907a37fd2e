/*
 * Draws one square of a multi-cell piece. Each frame, act copies the owning Piece's position plus
 * this block's fixed offset, and its rotation, scale, size and color, onto both the actor and its
 * sprite, and draw renders only the sprite. Without an owner, the sprite follows the actor's own
 * transform instead. Every block carries its own PieceTouchListener, so a touch on any square
 * drags the whole piece.
 */
package game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;

import com.badlogic.gdx.graphics.Texture;

public class Block extends Actor {
    /**
     * Owning piece whose transform this block mirrors; when null, the sprite follows this actor's
     * own values.
     */
    Piece parent;
    /**
     * Fixed distance from the owning piece's position in world units, set once at construction.
     */
    float offsetX;
    float offsetY;
    Sprite sprite;

    public int rowIndex;
    public int colIndex;
    public int shapeId;

    public Block(Texture t, Piece parent, float offsetX, float offsetY) {
        super();
        // Row, column and shape id stay -1 until code outside this class assigns them.
        rowIndex = -1;
        colIndex = -1;
        shapeId = -1;

        sprite = new Sprite(t);
        this.parent = parent;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Every square gets the listener, so touches on any cell of a piece reach the drag logic.
        addListener(new PieceTouchListener(this));

    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (parent != null) {
            sprite.setAlpha(parent.getColor().a);
            sprite.setPosition(parent.getX() + offsetX, parent.getY() + offsetY);
            sprite.setRotation(parent.getRotation());
            sprite.setScale(parent.getScaleX(), parent.getScaleY());
            sprite.setOrigin(getWidth() / 2f, getHeight() / 2f);
            sprite.setSize(parent.getWidth(), parent.getHeight());
            sprite.setColor(parent.getColor());
            // The actor's own bounds are moved as well as the sprite, so scene2d hit testing for
            // the listener matches where the square is drawn.
            setPosition(parent.getX() + offsetX, parent.getY() + offsetY);
            setRotation(parent.getRotation());
            setScale(parent.getScaleX(), parent.getScaleY());
            setOrigin(getWidth()/2, getHeight()/2);
            setSize(parent.getWidth(), parent.getHeight());
            setColor(parent.getColor());
        } else {
            sprite.setPosition(getX(), getY());
            sprite.setRotation(getRotation());
            sprite.setScale(getScaleX(),getScaleY());
            sprite.setOrigin(getWidth()/2, getHeight()/2);
            sprite.setSize(getWidth(), getHeight());
            sprite.setColor(getColor());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        sprite.draw(batch, parentAlpha);
    }

}
