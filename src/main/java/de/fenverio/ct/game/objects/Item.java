/*
 * Base for pickups that spawn at a random position, hop and bounce onto the ground, then spin and
 * bob, and remove themselves after 75 seconds. execute integrates gravity and the bounces, and
 * render draws the model at the bobbed height, with an optional arrow. HealthPack is a subclass
 * with a fixed model.
 */
package de.fenverio.ct.game.objects;

import android.opengl.Matrix;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.collision.BoundingTube;
import de.fenverio.ct.jni.Models;
import de.fenverio.ct.shader.ModelShader;

public abstract class Item extends de.fenverio.ct.game.objects.Object {
	float bobPhase;
	float spin;
	float[] mModelMatrix = new float[16];
	int model;
	protected float elapsed;
	protected float offset;
	boolean arrow;

	boolean jumping;
	float verticalSpeed;

	protected Item(Game game, int model) {
		super(game);
		setSize(0.3f, 1.1f);

		this.model = model;
		game.randomizePosition(this);
		spin = (float)Math.random() * 360.0f;
		elapsed = 0;
		offset = 0.15f;
		arrow = false;

		jumping = true;
		// The upward start speed makes every new item hop.
		verticalSpeed = 4.3f;
		bobPhase = 0.0f;
	}

	public boolean isReady() {
		/* not collectable during the first half second */
		return (elapsed > 0.5f);
	}

	@Override
	public void execute(float dt) {
		spin += 95.0f * dt;

		if (jumping) {
			y += verticalSpeed * dt;
			verticalSpeed -= 9.81f * dt;

			// On landing, the item is clamped to the ground and its speed is reversed and halved;
			// a landing at -4.3 bounces at 2.15, and bouncing stops once the speed falls below 1.
			if (y < game.terrain.getHeight(x, z)) {
				y = game.terrain.getHeight(x, z);

				verticalSpeed = -verticalSpeed * 0.5f;
				if (verticalSpeed < 1.0f)
					jumping = false;
			}
		} else
			bobPhase += dt * 2.7f;

		elapsed += dt;
		if (elapsed > 75.0f) {
			remove();
		}
	}

	@Override
	public void render(float[] vpMatrix) {
		game.resources.modelShader.activate();
		Matrix.setIdentityM(mModelMatrix, 0);

		// The item bobs ±0.15 around offset.
		Matrix.translateM(mModelMatrix, 0, x, y + offset + (float) Math.sin(bobPhase) * 0.15f, z);
		Matrix.rotateM(mModelMatrix, 0, spin, 0, 1, 0);

		ModelShader.setModelMatrix(mModelMatrix);
		Models.draw(model);

		if (Config.drawArrows && arrow) {
			// The arrow is drawn 2.5 above at 0.7 scale, using only part 0-4 of model 21.
			Matrix.translateM(mModelMatrix, 0, 0, 2.5f, 0);
			Matrix.scaleM(mModelMatrix, 0, 0.7f, 0.7f, 0.7f);

			ModelShader.setModelMatrix(mModelMatrix);
			Models.drawPart(21, 0, 4);

		}
	}

	/**
	 * Places the item on the ground at other's x and z and returns this for chaining.
	 */
	public Item setPosition(BoundingTube other) {
		float h = game.terrain.getHeight(other.x, other.z);
		setPosition(other.x, h, other.z);

		return this;
	}

	public static class HealthPack extends Item {
		public HealthPack(Game game) {
			super(game, 25);
		}
	}

}
