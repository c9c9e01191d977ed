/*
 * Implements a golf-club weapon that a Farmer carries and swings through a timed phase cycle,
 * launching or killing a chicken the club touches. shootDown starts a cycle or marks the button
 * held, and shootUp releases it. execute advances the phase each frame and tests for hits during
 * the swing. calculatePosition builds the club's world matrix from the player's pose and the
 * phase; hit testing and render both use it. execute, detach and the render matrix step
 * synchronize on the instance.
 */
package de.fenverio.ct.game.objects;

import android.opengl.Matrix;

import de.fenverio.ct.achievement.Achievement;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.objects.chicken.Chicken;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.jni.Models;
import de.fenverio.ct.shader.ModelShader;
import de.fenverio.ctdemo.R;

public class Golfclub extends Object implements Weapon {
	float strength;
	public Farmer player;
	float mModelMatrix[];
	/**
	 * Elapsed score time when the club was dropped; canAttach uses it as a pickup cooldown.
	 */
	float detachedAt;
	float matrix[];
	float arrowAnim;
	boolean released;
	/**
	 * Runs from 0 to 1, where 1 means idle; the stages are listed in calculatePosition.
	 */
	float phase;
	boolean shooting;
	boolean hasHit;

	public Golfclub(Game game) {
		this(game, 0.0f, 0.0f);
		game.randomizePosition(this);
	}

	public Golfclub(Game game, float x, float z) {
		super(game);

		mModelMatrix = new float[16];
		detachedAt = 0.0f;
		matrix = new float[16];
		arrowAnim = 0.0f;
		setSize(0.2f, 1.8f);
		released = true;
		hasHit = false;
		phase = 1.0f;
		this.x = x;
		this.z = z;
		this.y = game.terrain.getHeight(x, z);
	}

	@Override
	public void attach(Farmer player) {
		this.shooting = false;
		this.released = true;
		this.phase = 1.0f;
		this.player = player;
	}

	@Override
	public synchronized void detach(boolean thrown) {
		this.detachedAt = game.scores.elapsed;
		this.shooting = false;
		this.released = true;
		this.phase = 1.0f;
		this.player = null;
	}

	@Override
	public boolean canAttach() {
		// Pickup needs more than 1.5 seconds since detach and no current owner.
		return game.scores.elapsed - detachedAt > 1.5f && player == null;
	}

	@Override
	public synchronized void execute(float dt) {
		arrowAnim += dt;

		if (player == null)
			return;

		if (phase >= 1.0f)
			return;

		// Raise stage: once phase passes 0.3 with the button released, a random bonus of up to 0.7
		// is added to strength. If it is still held, phase is pinned at 0.3 and strength gains 4.1
		// per second up to 13, so holding charges the swing.
		if (phase <= 0.3f) {
			phase += 1.3f * dt;
			if (phase > 0.3f) {
				if (released) {
					game.playSound3D(game.resources.SOUND_THROW_ID, this, 4, 1.0f, 1.0f);
					strength += (float) Math.random() * 0.7f;
				} else {
					phase = 0.3f;
					strength += 4.1f * dt;
					if (strength > 13.0f)
						strength = 13f;
				}
			}
		} else {
			phase += 1.3f * dt;
			// End of the cycle: a still-held button restarts at phase 0 with fresh strength, and a
			// swing that hit nothing records accuracy 0.
			if (phase > 1.0f) {
				phase = 1.0f;
				if (released == false) {
					phase = 0.0f;
					strength = 8.5f + (float) Math.random() * 1.5f;
				}

				if (!hasHit) {
					game.scores.setAccuracy(WeaponType.WEAPON_GOLFCLUB, 0.0f);
					Config.scores.setAccuracy(WeaponType.WEAPON_GOLFCLUB, 0.0f);
				}
				hasHit = false;
			}
		}

		if (hasHit)
			return;

		// Hits count only in the swing stage; the club position is the translation column of the
		// matrix.
		if (phase > 0.3f && phase < 0.5f) {
			calculatePosition(matrix);
			x = matrix[12];
			y = matrix[13];
			z = matrix[14];
			for (int i = 0; i < game.objects.size(); i++) {
				Object it = game.objects.get(i);
				if (!(it instanceof Chicken))
					continue;

				Chicken chicken = (Chicken) it;
				if (!chicken.isDead() && chicken.isInside(x, y, z, 0.48f)) {
					if (chicken.henHouse != null)
					 	continue;

					// Horizontal direction from player to chicken is normalised and scaled by
					// strength; vertical speed is 0.65 to 0.85 plus a small height term, times
					// strength, so strength 10 with lift 0.7 gives dy near 7.
					float dx = chicken.x - player.x;
					float dy = (chicken.y - y) * 0.06f;
					float dz = chicken.z - player.z;
					float l = (float) Math.sqrt(dx * dx + dz * dz);
					dx /= l;
					dz /= l;
					dx *= strength;
					dy = dy + 0.65f + (float) Math.random() * 0.2f;
					dy *= strength;
					dz *= strength;

					// A charged swing clamped at 13 can exceed 13.1 through the release bonus,
					// which kills instead of launching.
					if (strength < 13.1f) {
						if (chicken.bouncing) {
							// Hitting a chicken still bouncing from the local player's own earlier
							// hit unlocks an achievement.
							if (chicken.bounceOwner == player && player == game.player) {
								Achievement.GOLF_TWICE.unlock(game.ui);
							}
						}

						chicken.setSpeed(dx, dy, dz, player, WeaponType.WEAPON_GOLFCLUB);
						game.playSound3D(game.resources.SOUND_CHICKEN2_ID, chicken, 3, 0.9f, 1.0f);
						hasHit = true;
						if (Config.feathers) {
							Feather p = game.newObject(Feather.class);
							p.initialize(chicken.x, chicken.y + 0.25f, chicken.z, dx * 0.2f, dy * 0.1f, dz * 0.2f, 0.5f);
							game.addParticle(p);
						}
					} else {
						chicken.die(dx * 0.55f, dy * 0.30f, dz * 0.55f, false);
						game.chickenIsHit(chicken, player, WeaponType.WEAPON_GOLFCLUB);
						hasHit = true;
					}
					game.playSound3D(game.resources.SOUND_FORK_ID, chicken, 4, 0.9f, 1.0f);
					if (player == game.player) {
						game.vibrate(30);
						game.scores.setAccuracy(WeaponType.WEAPON_GOLFCLUB, 1.0f);
						Config.scores.setAccuracy(WeaponType.WEAPON_GOLFCLUB, 1.0f);
					}
					if (game.player == chicken)
						game.vibrate(35);

					break;
				}
			}
		}
	}

	void calculatePosition(float[] m) {
		Matrix.setIdentityM(m, 0);
		Matrix.translateM(m, 0, player.x, player.y, player.z);
		Matrix.rotateM(m, 0, player.ay, 0, 1, 0);
		Matrix.translateM(m, 0, 0f, 1.29f, -0f);
		Matrix.rotateM(m, 0, -player.ax, 1, 0, 0);
		Matrix.translateM(m, 0, -0.22f, 0f, -0.87f);
		Matrix.rotateM(m, 0, -102f, 0f, 1f, 0f);
		/* 0.0 - 0.3 = raise
		 * 0.3 - 0.5 = swing
		 * 0.5 - 0.7 = hold
		 * 0.7 - 1.0 = return
		 */

		float d = 0.0f, s = 0.0f;

		if (phase < 1.0f) {
			s = 12f;
			// Angles grow with strength: 8.5 gives a 20 degree raise and 48 degree swing, while 13
			// gives 38 and 84.
			float raiseAngle = 20f + (strength - 8.5f) * 4f;
			float swingAngle = 48f + (strength - 8.5f) * 8f;
			if (phase > 0.7f) {
				d = -45f + -swingAngle * (1f - phase) / 0.3f;
			} else if (phase > 0.5f) {
				d = -45f + -swingAngle;
			} else if (phase > 0.3f) {
				d = -45f + (raiseAngle - (swingAngle + raiseAngle) * (phase - 0.3f) / 0.2f);
			} else {
				d = -45f + raiseAngle * phase / 0.3f;
				// Above strength 11 the raised club shakes, more strongly as strength rises.
				if (strength > 11f) {
					s += 1.5f * (float)Math.random() * (strength - 11f);

					float sx = (float) (Math.random() - 0.5) * 0.025f * (strength - 11f);
					float sy = (float) (Math.random() - 0.5) * 0.025f * (strength - 11f);
					Matrix.translateM(m, 0, sx, sy, 0f);
				}
			}
		} else {
			d = -45f;
			s = 12f;
		}

		Matrix.rotateM(m, 0, d, 0f, 0f, 1f);
		Matrix.rotateM(m, 0, s, 1f, 0f, 0f);
		Matrix.translateM(m, 0, 0f, -1.05f, 0f);
	}

	@Override
	public void render(float[] projectionViewMatrix) {
		game.resources.modelShader.activate();

		synchronized (this) {
			// A dropped club is drawn at its own position.
			if (player == null) {
				Matrix.setIdentityM(mModelMatrix, 0);
				Matrix.translateM(mModelMatrix, 0, x, y, z);
			} else {
				calculatePosition(mModelMatrix);
			}
		}

		ModelShader.setModelMatrix(mModelMatrix);

		Models.draw(17);

		// Draws a bobbing, spinning arrow over a dropped club when arrows are enabled and the
		// local player is a Farmer.
		if (player == null && Config.drawArrows && game.player instanceof Farmer) {
			Matrix.setIdentityM(mModelMatrix, 0);
			Matrix.translateM(mModelMatrix, 0, x, y + 3.5f + (float)Math.sin(arrowAnim * 3.5f) * 0.6f, z);
			Matrix.rotateM(mModelMatrix, 0, arrowAnim * 130.0f, 0.0f, 1.0f, 0.0f);
			ModelShader.setModelMatrix(mModelMatrix);

			Models.draw(21);
		}
	}

	@Override
	public void shootDown() {
		// A new cycle starts only from idle; pressing mid-swing just marks the button held.
		if (phase >= 1.0f) {
			phase = 0.0f;
			hasHit = false;
			strength = 8.5f + (float)Math.random() * 1.5f;
		}
		released = false;
	}

	@Override
	public void shootUp() {
		released = true;
	}

	@Override
	public boolean isShooting() {
		// True in the raise stage, including while charging at 0.3 held just below it.
		return phase < 0.3f;
	}

	@Override
	public int getCrossHair() {
		return 0;
	}

	@Override
	public int getName() {
		return R.string.golfclub;
	}
}
