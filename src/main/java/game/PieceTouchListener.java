/*
 * Turns touches on any block into drag-and-drop of its owning piece through GameScreen.current,
 * handling only pointer 0. A drag converts the touch into parent coordinates less the block's
 * offset, clamps it and updates the hovered slot. On release without an overlay, the point is
 * finalised and passed to dropShape with whether a drag happened; with an overlay open,
 * discardShape is called.
 */
package game;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import app.MainGame;
import com.badlogic.gdx.math.Vector2;

/**
 * Drag-and-drop input handler for the blocks of a piece.
 */
public class PieceTouchListener extends InputListener {

    Block target;
    /**
     * Cleared on touchDown and set by any drag, so dropShape can tell a tap from a drag.
     */
    boolean dragged;
    Vector2 tempPoint = new Vector2();

    public PieceTouchListener(Block blockTarget) {
        this.target = blockTarget;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (pointer == 0) {
            if (!MainGame.soundMuted) {
                MainGame.objectTouchSound.play();
            }
            dragged = false;
        }
        // Returning true makes scene2d send the later touchDragged and touchUp events to this
        // listener.
        return true;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        if (pointer != 0) return;
        GameScreen gs = GameScreen.current;
        if (gs == null || gs.overlayGroup != null) return;
        // Example with no rotation or scale: a block at offset 40 touched at local x 10 gives -30,
        // which becomes piece x + 10 in parent coordinates.
        tempPoint.set(x - target.offsetX, y - target.offsetY);
        target.localToParentCoordinates(tempPoint);
        gs.clampShapePosition(target.parent, tempPoint);
        // false only previews the hovered slot; the release path passes true.
        gs.findHoverSlot(tempPoint.x, tempPoint.y, target.parent, false);
        dragged = true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (pointer != 0) return;
        GameScreen gs = GameScreen.current;
        System.out.println(" touch up from child ");
        if (gs == null || gs.overlayGroup == null){
            tempPoint.set(x - target.offsetX, y - target.offsetY);
            target.localToParentCoordinates(tempPoint);
            GameScreen.current.clampShapePosition(target.parent, tempPoint);
            GameScreen.current.findHoverSlot(tempPoint.x, tempPoint.y, target.parent, true);
            GameScreen.current.dropShape(target.parent, tempPoint,dragged);
        }else {
            gs.discardShape(target.parent);
        }
    }
}
