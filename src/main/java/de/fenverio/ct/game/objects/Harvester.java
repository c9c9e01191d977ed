/*
 * A drivable vehicle that a farmer can board, and that also acts as the camera while it is driven.
 * Each execute step turns the acceleration and steering inputs into speed and heading, then moves
 * the position. It pushes the offset collision tube out of hen houses, trees, other harvesters and
 * terrain, and eases the tilt toward the ground normal under the inner tube. Only while occupied
 * does it carry the farmer along and kill free chickens inside its box. Key and touch handlers set
 * acceleration and the horn, and detach stops motion and starts a 1.5 second delay before boarding
 * is allowed again.
 */
package de.fenverio.ct.game.objects;

import android.opengl.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.Player;
import de.fenverio.ct.game.camera.Camera;
import de.fenverio.ct.game.collision.BoundingTube;
import de.fenverio.ct.game.objects.chicken.Chicken;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.jni.Models;
import de.fenverio.ct.shader.ModelShader;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.util.MatrixStack;
import de.fenverio.ctdemo.R;

public class Harvester extends de.fenverio.ct.game.objects.Object implements Player, Vehicle {
	public de.fenverio.ct.game.objects.farmer.Farmer player;
	public float ay;		/* view direction and heading */
	/**
	 * Tilt of the body in degrees: alpha is the angle between normale_is and vertical, beta is the
	 * direction of that slope.
	 */
	float alpha, beta;
	public float speed;
	float anim;
	/**
	 * normale_is is the smoothed ground normal used for tilting; normale_to is the target normal
	 * sampled under the inner tube each step.
	 */
	float[] normale_is = new float[3];
	float[] normale_to = new float[3];

	float turnSpeed;
	float rockingPhase;

	float arrowAnim;

	/**
	 * Value of game.scores.elapsed at the last detach, which canAttach compares against.
	 */
	float detachedAt = 0.0f;
	/**
	 * Clamped by setAcceleration to the range from -0.75 times the configured maximum up to the
	 * maximum; execute scales it by 0.13.
	 */
	float acceleration = 0.0f;

	/**
	 * outer sits 1.4 units along the heading vector and is used for collisions; inner sits 1.8
	 * units along it and is where the ground normal is sampled.
	 */
	public BoundingTube outer;
	public BoundingTube inner;

	private final float[] mModelMatrix = new float[16];

	private Sound reverseSound;

	private final float[] tmpVector = new float[8];
	private final float[] tmpMatrix = new float[16];
	private Sound honkSound;

	public Harvester(Game game, float x, float z) {
		super(game);

		this.x = x;
		this.z = z;
		// getHeight also fills normale_is with the surface normal, from which the initial tilt is
		// derived.
		this.y = game.terrain.getHeight(x, z, normale_is);

		// For example, a flat normal (0,1,0) gives alpha 0, so there is no tilt.
		alpha = (float) Math.acos(normale_is[1]) / (float) Math.PI * 180.0f;
		beta = (float) Math.atan2(normale_is[0],normale_is[2]) / (float) Math.PI * 180.0f;

		speed = 0;

		rockingPhase = 0;

		outer = new BoundingTube(2.2f, 2.1f);
		inner = new BoundingTube(1.5f, 2.0f);

		reverseSound = null;
		honkSound = null;

		ay = 0;
		// sin 0 and cos 1 match heading ay = 0, placing both tubes for the initial direction.
		updatePosition(0,1);
	}

	public Harvester(Game game) {
		this(game, 10.0f, 10.0f);

		// The position has changed, so height, normal, tilt and tubes are computed again for the
		// new spot.
		game.randomizePosition(this);

		this.y = game.terrain.getHeight(this.x, this.z, normale_is);

		alpha = (float) Math.acos(normale_is[1]) / (float) Math.PI * 180.0f;
		beta = (float) Math.atan2(normale_is[0],normale_is[2]) / (float) Math.PI * 180.0f;

		ay = 0;

		updatePosition(0,1);
	}

	public float getAngle() {
		return ay;
	}

	/**
	 * Moves the outer tube to its offset, lets collisions push it, then shifts the vehicle by the
	 * same amount so the offset is kept; a push of (0.2, 0) on the tube moves x by 0.2.
	 */
	void updatePosition(float siny, float cosy) {
		outer.x = x + siny * 1.4f;
		outer.z = z + cosy * 1.4f;

		float dx = outer.x - x;
		float dz = outer.z - z;

		for (int i = 0; i < game.objects.size(); i++) {
			BoundingTube obj = game.objects.get(i);

			if (obj instanceof HenHouse || obj instanceof Tree)
				if (obj.isInside(outer))
					outer.resolveCollision(obj);

			// Other harvesters are checked through their outer tube, and the harvester itself is
			// skipped.
			if (obj != this)
				if (obj instanceof Harvester) {
					Harvester harvester = (Harvester) obj;
					if (harvester.outer.isInside(outer))
						outer.resolveCollision(harvester.outer);
				}
		}

		outer.resolveCollision(game.terrain);

		x = outer.x - dx;
		z = outer.z - dz;

		y = game.terrain.getHeight(x, z);
		// Both tubes sit 0.4 below the ground height.
		outer.y = y - 0.4f;

		inner.x = x + siny * 1.8f;
		inner.y = y - 0.4f;
		inner.z = z + cosy * 1.8f;
	}

	@Override
	public void execute(float dt) {
		float siny, cosy;
		float accelMax = 0.13f;
		float accel = acceleration * accelMax;
		// anim grows 160 degrees per second at rest and faster with speed; each 45 degree wrap is
		// one chance to splash, so splashes come more often at speed.
		anim += (160 + 16.5f * speed) * dt * 1.0f;
		if (anim > 45) {
			anim -= 45;
			if (player != null) {
				/* are we touching the water? */
				if (y < 0.3f)
					if (Config.sounds_steps) {
						// One of five splash sounds is picked at random, with pitch rising with
						// |speed|.
						game.playSound3D(game.resources.SOUND_WATER_SPLASH_ID[(int) (Math.random() * 5)], this, 2, 0.85f, 0.8f + Math.abs(speed) * 0.13f);
						if (Config.waterEffects) {
							float s = (float) Math.sin(ay / 180.0f * (float) Math.PI);
							float c = (float) Math.cos(ay / 180.0f * (float) Math.PI);
							float fx = -speed * s;
							// Spray is thrown opposite to the motion at 1.2 times speed, plus
							// jitter, and upward at 2 to 3.5.
							float fz = -speed * c;

							for (int i = 0; i < 5; i++) {
								float px = x + ((float) Math.random() - 0.5f) * 3.8f * c;
								float pz = z + ((float) Math.random() - 0.5f) * 3.8f * s;
								Blood b = game.newObject(Blood.class);
								b.initializeWater(px, -0.1f, pz,
										fx * 1.2f + (float) (Math.random() - 0.5), (float) Math.random() * 1.5f + 2.0f, 1.2f * fz + (float) (Math.random() - 0.5));
								// Each particle is advanced once by 0.1 before it is added.
								b.execute(0.1f);
								game.addParticle(b);
							}
						}
					}
			}
		}

		arrowAnim += dt;

		// Hysteresis: the reverse sound starts below -0.3 and stops only above -0.1, so it does
		// not toggle around a single threshold.
		if (speed < -0.3f && reverseSound == null) {
			reverseSound = game.playSound(game.resources.SOUND_VEHICLE_REVERSE_ID, 3, 0.85f, 1.0f, true);
		} else if (speed > -0.1f && reverseSound != null) {
			reverseSound.stop(true);
			reverseSound = null;
		}

		/* weaker acceleration and stronger damping when deep in water */
		if (y > -0.40f) {
			speed += dt * accel;
			// Damping halves speed each second; with constant accel, speed settles near accel / ln
			// 2.
			speed *= (float) Math.pow(0.5, dt);
		} else {
			speed += dt * accel * 0.65f;
			speed *= (float) Math.pow(0.3, dt);
		}

		// Below 0.005 there is no turning or movement, and siny and cosy become 0, so a hit
		// chicken then gets no horizontal impulse.
		if (Math.abs(speed) > 0.005f) {
			// Locks the same monitor that getLock returns, so anyone holding it sees ay, x and z
			// updated together.
			synchronized(this) {
				// Turning scales with |speed|^0.4 and flips direction when reversing.
				ay -= dt * turnSpeed * Math.pow(Math.abs(speed), 0.4f) * Math.signum(speed);
				siny = (float) Math.sin(ay / 180.0f * (float) Math.PI);
				cosy = (float) Math.cos(ay / 180.0f * (float) Math.PI);

				x -= dt * speed * siny;
				z -= dt * speed * cosy;

				updatePosition(siny, cosy);
			}
		} else
			siny = cosy = 0.0f;

		game.terrain.getHeight(inner.x, inner.z, normale_to);

		if (rockingPhase > 0) {
			// The phase starts at 2π on a hit and decays at 12 per second, so rocking lasts about
			// 0.52 seconds.
			rockingPhase -= 12.0f * dt;
			if (rockingPhase < 0.0f)
				rockingPhase = 0.0f;
		}

		// Each horizontal component moves toward the target by at most 0.25 per second and is
		// clamped so it cannot overshoot.
		if (normale_to[0] != normale_is[0] || normale_to[2] != normale_is[2]) {
			if (normale_is[0] < normale_to[0]) {
				normale_is[0] += dt * 0.25f;
				if (normale_is[0] > normale_to[0])
					normale_is[0] = normale_to[0];
			}

			if (normale_is[0] > normale_to[0]) {
				normale_is[0] -= dt * 0.25f;
				if (normale_is[0] < normale_to[0])
					normale_is[0] = normale_to[0];
			}

			if (normale_is[2] < normale_to[2]) {
				normale_is[2] += dt * 0.25f;
				if (normale_is[2] > normale_to[2])
					normale_is[2] = normale_to[2];
			}

			if (normale_is[2] > normale_to[2]) {
				normale_is[2] -= dt * 0.25f;
				if (normale_is[2] < normale_to[2])
					normale_is[2] = normale_to[2];
			}

			// The y component is rebuilt so the normal keeps unit length.
			normale_is[1] =
					(float) Math.sqrt(1.0 - normale_is[0] * normale_is[0] - normale_is[2] * normale_is[2]);

			alpha = (float) (Math.acos(normale_is[1]) * 180.0 / Math.PI);
			beta = (float) (Math.atan2(normale_is[0], normale_is[2]) * 180.0 / Math.PI);

		}

		if (this.player == null)
			return;

		this.player.x = x;
		this.player.y = y;
		this.player.z = z;

		// Must be set before the loop: isHit uses it to rotate offsets into the vehicle's own
		// axes.
		Matrix.setRotateM(tmpMatrix, 0, -ay, 0, 1, 0);

		for (int i = 0; i < game.objects.size(); i++) {
			de.fenverio.ct.game.objects.Object o = game.objects.get(i);

			if (o instanceof Chicken) {
				Chicken chicken = ((Chicken) o);

				if (chicken.isDead())
					continue;

				if (isHit(chicken)) {
					// Only chickens without a hen house are killed, pushed along the direction of
					// motion, and each kill restarts the rocking.
					if (chicken.henHouse == null) {
						chicken.die(-speed * siny * 0.25f, 1.10f, -speed * cosy * 0.25f, false);
						game.chickenIsHit(chicken, player, WeaponType.WEAPON_HARVESTER);
						rockingPhase = (float) Math.PI * 2.0f;
					}
				}
			}
		}
	}

	/**
	 * Stores the offset to other as a homogeneous point in slots 4-7 and rotates it into slots
	 * 0-3, then tests a box with half-extents 1.925 sideways and 0.425 in height and depth,
	 * widened by the radius. For example, a radius of 0.3 at local x 2.0 passes, since 2.0 ≤
	 * 2.225.
	 */
	private boolean isHit(BoundingTube other) {
		tmpVector[4] = other.x - x;
		tmpVector[5] = other.y - y;
		tmpVector[6] = other.z - z;
		tmpVector[7] = 1;

		Matrix.multiplyMV(tmpVector, 0, tmpMatrix, 0, tmpVector, 4);

		if (Math.abs(tmpVector[0]) > other.radius + 1.925f) return false;
		if (Math.abs(tmpVector[1]) > other.radius + 0.425f) return false;
		if (Math.abs(tmpVector[2]) > other.radius + 0.425f) return false;

		return true;
	}

	@Override
	public void render(float[] vpMatrix) {
		game.resources.modelShader.activate();

		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, x, y + 0.44f, z);

		// The beta, alpha, -beta sequence tilts about the horizontal axis across the slope with no
		// net yaw, before the heading is applied.
		Matrix.rotateM(mModelMatrix, 0, beta, 0, 1, 0);
		Matrix.rotateM(mModelMatrix, 0, alpha, 1, 0, 0);
		Matrix.rotateM(mModelMatrix, 0, -beta, 0, 1, 0);

		Matrix.rotateM(mModelMatrix, 0, ay, 0, 1, 0);

		if (rockingPhase > 0) {
			float offset = -(float) Math.sin(rockingPhase) * 4.0f;
			// Rocking pivots about a point 2 units along local z and tilts by up to 4 degrees.
			Matrix.translateM(mModelMatrix, 0, 0, 0, 2.0f);
			Matrix.rotateM(mModelMatrix, 0, offset, 1, 0, 0);
			Matrix.translateM(mModelMatrix, 0, 0, 0, -2.0f);
		}

		ModelShader.setModelMatrix(mModelMatrix);
		Models.draw(5);

		// The second model gets an extra rotation about x by anim on top of the body transform.
		Matrix.rotateM(mModelMatrix, 0, -anim, 1, 0, 0);
		ModelShader.setModelMatrix(mModelMatrix);

		Models.draw(4);

		// Only when the harvester is empty and the game's player is a Farmer, an arrow bobs ±0.6
		// above the outer tube and spins at 130 degrees per second.
		if (player == null && Config.drawArrows && game.player instanceof Farmer) {
			Matrix.setIdentityM(mModelMatrix, 0);

			float delta = 0.6f * (float) Math.sin(arrowAnim * 3.5f);
			Matrix.translateM(mModelMatrix, 0, outer.x, outer.y + 3.5f + delta, outer.z);
			Matrix.rotateM(mModelMatrix, 0, arrowAnim * 130, 0, 1, 0);
			ModelShader.setModelMatrix(mModelMatrix);
			Models.draw(21);
		}
	}

	/**
	 * With a maximum of 1, for example, values are clamped to the range -0.75 to 1.
	 */
	public void setAcceleration(float v) {
		float max = game.config.harvesterAcceleration;
		if (v < -max * 0.75f) v = -max * 0.75f;
		if (v > max) v = max;
		acceleration = v;
	}

	@Override
	public void setSteering(float v) {
		turnSpeed = v * 0.7f;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_W:
			return true;

		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_S:
			setAcceleration(-game.config.harvesterAcceleration);
			return true;
		}

		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_W:
		case KeyEvent.KEYCODE_DPAD_UP:
			return true;

		case KeyEvent.KEYCODE_S:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// Releasing down or S sets full forward acceleration.
			setAcceleration(game.config.harvesterAcceleration);
		return true;

		}

		return false;
	}

	@Override
	public java.lang.Object getLock() {
		return this;
	}

	@Override
	public Camera getNext() {
		return this;
	}

	@Override
	public void executeCamera(float dt) {
	}

	@Override
	public int getName() {
		return R.string.harvester;
	}

	@Override
	public float getWorldSpeed() {
		return 1.0f;
	}

	@Override
	public void onSensorChanged(float x, float y) {

	}

	@Override
	public void handleMouseEvent(int type, float x, float y, int key) {

	}

	@Override
	public void createUI(ViewGroup group) {
	}

	@Override
	public void attach(Farmer player) {
		this.player = player;
	}

	@Override
	public boolean canAttach() {
		// Boarding is allowed only when the harvester is empty and more than 1.5 seconds have
		// passed since the last detach.
		if (player == null && game.scores.elapsed - detachedAt > 1.5f)
			return true;

		return false;
	}

	@Override
	public void detach() {
		player = null;
		detachedAt = game.scores.elapsed;
		acceleration = 0.0f;
		speed = 0.0f;
		turnSpeed = 0.0f;

		stopHonk();
	}

	@Override
	public void revive() {}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public void getViewMatrix(MatrixStack stack) {
		// Distance grows with the square of speed; pitch is 45 - 7.5 × speed, clamped to 25..89,
		// so speed 4 gives 25 and speed -2 gives 60.
		float distance = 7.0f + speed * speed * 0.03f;
		float pitch = 45.0f - 7.5f * speed;
		if (pitch < 25.0f)
			pitch = 25.0f;

		if (pitch > 89.0f) pitch = 89.0f;

		stack.identity()
			.translate(0.0f, 0.0f, -distance)
			.rotate(pitch, 1.0f, 0.0f, 0.0f)
			.translate(0.0f, speed * speed * -0.012f, Math.signum(speed) * speed * speed * 0.03f)
			.rotate(-ay, 0.0f, 1.0f, 0.0f)
			.translate(-x, -y, -z);
	}

	@Override
	public void resetTouch() {
		stopHonk();
	}

	public void startHonk() {
		// Only one looping horn plays at a time.
		if (honkSound != null)
			return;

		honkSound = game.playSound(game.resources.SOUND_VEHICLE_HORN_ID, 4, 0.8f, 1.0f, true);
	}

	public void stopHonk() {
		if (honkSound != null)
			honkSound.stop(true);

		honkSound = null;
	}

	public boolean isHonking() {
		return honkSound != null;
	}

	/**
	 * -1 means no finger holds the horn; the first pointer down owns it, and only that pointer's
	 * release stops it.
	 */
	int pointerId = -1;
	@Override
	public void handleTouchEvent(int action, int pointerId, float x, float y) {
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				if (this.pointerId == -1) {
					this.pointerId = pointerId;

					startHonk();
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				if (pointerId == this.pointerId) {

					this.pointerId = -1;
					stopHonk();
				}
				break;
		}
	}

	@Override
	public void remove() {
		// Both looping sounds are released before the object itself is removed.
		if (reverseSound != null)
			reverseSound.remove();
		reverseSound = null;

		if (honkSound != null)
			honkSound.remove();
		honkSound = null;

		super.remove();
	}

	@Override
	protected void finalize() throws Throwable {
		// Fallback release of sounds that remove did not clear.
		if (reverseSound != null)
			reverseSound.remove();
		if (honkSound != null)
			honkSound.remove();
	}

}
