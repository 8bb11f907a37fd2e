/*
 * Renders a horizontal fill bar that shows a growing left part of one texture. positionAt shifts
 * the actor's x relative to where it started, and act turns that distance into a visible fraction
 * on every tick. draw then renders only that fraction, anchored at the start point. The distance
 * is read as a fraction of width and clamped at one. Rotation and scale are copied from the actor
 * in act, so draw shows them as they were at the last act.
 */
package app.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ProgressBar extends Actor {
	Texture texture;
	public float posX;
	public float startX;
	public float startY;
	public float posY;
	public float width;
	public float height;
	public float drawWidth;
	public float drawHeight;
	public float rotationValue;
	public float scaleX;
	public float scaleY;
	int srcWidth;
	int srcHeight;
	int srcX;
	int srcY;
	/**
	 * Fraction of width moved past startX, recomputed by updateFrame and capped at 1.
	 */
	float ratio;

	public ProgressBar(Group group, final Texture texture, final float posX, final float posY, final float width, final float height) {
		this.texture = texture;
		this.posX = posX;
		this.posY = posY;
		this.width = width;
		this.height = height;
		this.startX = this.posX;
		this.startY = this.posY;
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		group.addActor(this);
		this.setScale(1.0f);
		this.setRotation(0.0f);
		this.setSize(width, height);
		this.setOrigin(this.getWidth() / 2, this.getHeight() / 2);
		// Starts empty: posX still equals startX, so updateFrame below yields ratio 0 and nothing
		// shows until positionAt moves the bar.
		this.srcWidth = 0;
		this.srcHeight = texture.getHeight();

		this.drawWidth = 0;
		this.drawHeight = height;
		this.updateFrame();
		this.setPosition(this.posX, this.posY);
		this.setSize(width, height);
	}

	// Crops the drawn part of the texture to the distance moved from the start
	private void updateFrame() {
		// Example: width 100, a texture 200 texels wide and posX 50 past startX give ratio 0.5,
		// srcWidth 100 texels and drawWidth 50.
		ratio = (this.posX - this.startX) / this.width;
		if (ratio >= 1) {
			srcWidth = texture.getWidth();
			ratio = 1;
		} else
			srcWidth = (int) (texture.getWidth() * ratio);
		this.drawWidth = ratio * this.width;
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}

	@Override
	public void act(final float delta) {
		super.act(delta);
		this.rotationValue = this.getRotation();
		this.scaleX = this.getScaleX();
		this.scaleY = this.getScaleY();
		this.updateFrame();
	}

	public void positionAt(float offset, float posY) {
		// Only x is kept in posX; the posY argument moves the actor but leaves this.posY and
		// startY alone.
		this.posX = startX + offset;
		this.setPosition(this.posX, posY);
	}

	/**
	 * Always drawn at startX/startY, not at the actor position that positionAt moves. srcWidth
	 * and srcHeight are passed as the source rectangle's width and height, so the sampled texels
	 * shrink along with drawWidth.
	 */
	@Override
	public void draw(final Batch batch, final float parentAlpha) {
		batch.draw(this.texture, this.startX, this.startY, this.width / 2.0f, this.height / 2.0f, this.drawWidth, this.drawHeight, this.scaleX, this.scaleY,
				this.rotationValue, this.srcX, this.srcY, this.srcWidth, this.srcHeight, false, false);
	}
}
