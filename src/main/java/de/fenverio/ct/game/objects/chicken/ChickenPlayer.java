/*
 * The player-controlled chicken: it turns touch, mouse, keyboard, D-pad and tilt-sensor input into
 * walking speed, view angles, flight steering and egg throws, and builds a HUD whose buttons
 * mirror its state. It is also its own camera, deriving the view matrix from its position and
 * angles. The shooting flag is shared: shootDown sets it and fires at once, shootUp clears it, and
 * execute fires again each frame while it is set and the cooldown has run out. createUI must run
 * before input or execute, since the buttons, crosshair and D-pad are created there. View angles
 * are changed under the lock on this, the same monitor that execute and getLock use.
 */
package de.fenverio.ct.game.objects.chicken;

import android.view.KeyEvent;
import android.view.MotionEvent;

import de.fenverio.ct.achievement.Achievement;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.Player;
import de.fenverio.ct.game.camera.Camera;
import de.fenverio.ct.game.hud.DPad;
import de.fenverio.ct.game.hud.OuchImage;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.ImageView;
import de.fenverio.ct.ui.ProgressBar;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.ui.animation.Animation;
import de.fenverio.ct.ui.animation.ViewScaleAnimation;
import de.fenverio.ct.ui.animation.WiggleAnimation;
import de.fenverio.ct.ui.interpolator.PowInterpolator;
import de.fenverio.ct.util.MatrixStack;
import de.fenverio.ct.util.MatrixUtils;

import java.util.Locale;

public class ChickenPlayer extends Chicken implements Player, DPad.Listener, Button.OnButtonPressedListener {
	/* view related */
	private DPad dpad;
	private ViewGroup hud;
	private Button shootButton, sitButton, flyButton;
	private ProgressBar farmerHealth;
	private OuchImage ouchImage;
	private ImageView crossHair;
	private Animation crossHairAnimation;

	/* touch screen relevant propertiers */
	private int pointerId = -1;
	/**
	 * Id of a second finger that went down while the look finger was held, or -1; that finger
	 * fires, and if the look finger lifts first it can take over looking.
	 */
	private int shootPointerId = -1;
	/**
	 * Where the look finger first touched; moving more than 6.5 px from here on either axis marks
	 * the touch as a drag, so lifting it fires no tap shot.
	 */
	private float orgX, orgY;
	private float oldX, oldY;
	private float oldMX, oldMY;
	/**
	 * Where the shoot finger went down, used for its 9 px takeover threshold.
	 */
	private float oldSX, oldSY;
	/**
	 * True once the current touch counts as a drag rather than a tap; the shoot button and stopSit
	 * also set it so the next lift fires no extra shot.
	 */
	private boolean moved;
	private boolean shooting = false;

	/* flight related properties */
	private float flightBaseSensorAngle;
	private float lastSensorAngle;

	public ChickenPlayer(Game game, int difficulty) {
		super(game, new PlayerCharacter(difficulty));
	}

	@Override
	public void createUI(ViewGroup parent) {
		// Resetting HUD touch also lays the buttons out again, so a changed Config.rhsLayout takes
		// effect then.
		hud = new ViewGroup() {
			@Override
			public void resetTouch() {
				super.resetTouch();
				ChickenPlayer.this.resetButtonPositions();
			}
		};

		dpad = new DPad(this);
		hud.addView(dpad);

		crossHair = new ImageView(64 + 1, 64 + 1, 0, 0.5f, 0.25f, 0.25f, 2);
		// Centred horizontally and at 45% of the free height, just above the screen centre.
		crossHair.setPosition((UI.width - crossHair.width) * 0.5f, (UI.height - crossHair.height) * 0.45f);
		crossHair.setVisible(true);
		crossHair.setColor(0.2f, 0.95f, 0.2f, 1.0f);
		hud.addView(crossHair);

		// Scales from 1.45 back to 1.0; hasHit replays it on every hit.
		crossHairAnimation = new ViewScaleAnimation(1.45f, 1.0f, 0.5f, 0.5f);
		crossHairAnimation.setDuration(0.5f);
		crossHairAnimation.setInterpolator(new PowInterpolator(0.4f));

		ouchImage = new OuchImage();
		hud.addView(ouchImage);

		farmerHealth = new ProgressBar();
		farmerHealth.setSize(325, 15);
		farmerHealth.setPosition((UI.width - farmerHealth.width) * 0.5f, 7.0f);
		// The 0..100 range matches the clamp in updateFarmerHealth; the bar stays hidden until
		// that method sees health above 0.01.
		farmerHealth.setMinMax(0, 100);
		farmerHealth.setPosition(50);
		farmerHealth.setBackgroundColor(0.55f, 0.3f, 0.3f);
		farmerHealth.setColor(0.9f, 0.1f, 0.0f);
		farmerHealth.setAlpha(0.85f);
		farmerHealth.setVisible(false);
		hud.addView(farmerHealth);

		// Pressing sit first stops any held fire. Move events are ignored and false is returned in
		// every case.
		sitButton = new Button(game.ui) {
			@Override
			protected void onDown() {
				if (shooting)
					shootUp();
				sit = true;
			}

			@Override
			protected void onUp() {
				stopSit();
			}

			@Override
			public boolean handleTouchEvent(int action, int pointerId, float x, float y) {
				if (action == MotionEvent.ACTION_MOVE)
					return false;
				super.handleTouchEvent(action, pointerId, x, y);
				return false;
			}
		};
		sitButton.setSize(55, 55);
		sitButton.setImage(0.125f, 0.375f, 0.125f, 0.125f, 38, 38, 2);
		sitButton.setColor(0.9f, 0.9f, 1.0f);
		sitButton.setAlpha(0.75f);
		hud.addView(sitButton);

		// Id 10 is what onButtonPressed checks for to toggle flight.
		flyButton = new Button(game.ui, 10);
		flyButton.setSize(85, 53);
		flyButton.setOnButtonClickListener(this);
		flyButton.setImage(0.25f, 0.375f, 0.125f, 0.125f, 50, 34, 2);
		flyButton.setColor(0.55f, 0.8f, 1.0f);
		flyButton.setAlpha(0.85f);
		hud.addView(flyButton);

		// While sitting, a press does nothing; otherwise it fires and sets moved so the look
		// finger's lift does not shoot a second time.
		shootButton = new Button(game.ui, 14.0f) {
			@Override
			protected void onDown() {
				if (!sit) {
					shootDown();
					moved = true;
				}
			}

			@Override
			protected void onUp() {
				shootUp();
			}

			@Override
			public boolean handleTouchEvent(int action, int pointerId, float x, float y) {
				if (action == MotionEvent.ACTION_MOVE)
					return false;
				super.handleTouchEvent(action, pointerId, x, y);
				return false;
			}
		};

		shootButton.setSize(80, 80);
		shootButton.setImage(0, 0.375f, 0.125f, 0.125f, 40, 40, 2);
		shootButton.setColor(1.0f, 0.75f, 0.4f);
		shootButton.setText(String.format(Locale.ROOT, "x %d", eggs));
		hud.addView(shootButton);

		resetButtonPositions();

		parent.addView(hud);
	}

	/**
	 * Sets button layouts depending on if the player prefers the left- or right handed layout
	 */
	public void resetButtonPositions() {
		// The right-hand layout measures the same offsets from the right edge instead of the left.
		if (Config.rhsLayout) {
			shootButton.setPosition(UI.width - shootButton.width - 15.0f, UI.height - shootButton.height - 15.0f);
			flyButton.setPosition(UI.width - flyButton.width - 100.0f, UI.height - flyButton.height - 5.0f);
			sitButton.setPosition(UI.width - sitButton.width - 5.0f, UI.height - sitButton.height - 40 - 60);
		} else {
			shootButton.setPosition(15.0f, UI.height - shootButton.height - 15.0f);
			flyButton.setPosition(100.0f, UI.height - flyButton.height - 5.0f);
			sitButton.setPosition(5, UI.height - sitButton.height - 40 - 60);
		}
	}

	@Override
	public void getViewMatrix(MatrixStack matrix) {
		// Applied to a world point in reverse order: move to the pivot 0.6 above the chicken, yaw
		// by -a, bob unless bouncing, pitch by ax, then push 1.8 back and 0.3 down so the camera
		// orbits the pivot; roll and swim sway come last, around the view axis.
		matrix.identity();

		if (az != 0)
			matrix.rotate(az, 0.0f, 0.0f, 1.0f);
		if (swimming)
			matrix.rotate((float) Math.sin(anim * 0.6f) * 2.8f, 0.0f, 0.0f, 1.0f);
		matrix.translate(0.0f, -0.3f, -1.8f);
		matrix.rotate(ax, 1.0f, 0.0f, 0.0f);
		if (!bouncing) {
			matrix.translate(
					(float) Math.sin(anim * 0.5f) * 0.035f,
					(float) Math.sin(anim) * 0.014f, 0.0f);
		}
		matrix.rotate(-a, 0, 1, 0);
		matrix.translate(-x, -y - 0.6f, -z);
	}

	@Override
	public void render(float[] vpMatrix) {
		// The model-matrix lock is held across update and draw so the matrix cannot change between
		// them.
		synchronized (mModelMatrix) {
			updateModelMatrix();
			super.render(vpMatrix);
		}
	}

	public void updateFarmerHealth(Farmer farmer) {
		// A null farmer counts as 0 health, which hides the bar; values over 100 are clamped.
		float health = farmer == null ? 0.0f : farmer.health;
		if (health > 100)
			health = 100;
		farmerHealth.setPosition(health);
		farmerHealth.setVisible(health > 0.01f);
	}

	@Override
	public void resetTouch() {
		// Drops both tracked fingers and stops fire, so no held shot continues after a pause or
		// revive.
		pointerId = -1;
		shootUp();
		shootPointerId = -1;
		oldMY = oldMX = -1.0f;
	}

	/**
	 * Clears the egg-production progress and restores the shoot button colour that execute tints
	 * while sitting.
	 */
	private void stopSit() {
		sit = false;
		moved = true;
		eggProduction = 0.0f;
		shootButton.setColor(1.0f, 0.75f, 0.4f);
	}

	@Override
	public void handleMouseEvent(int action, float x, float y, int buttons) {
		// In move events x and y are deltas. Example at sensitivity 1: x = 10 turns a by -2
		// degrees; pitch is clamped to ±90. Secondary press sits only when not swimming or flying.
		if (isDead()) return;

		switch (action) {
			case MotionEvent.ACTION_BUTTON_PRESS: {
				if (buttons == MotionEvent.BUTTON_PRIMARY)
					shootDown();
				if (buttons == MotionEvent.BUTTON_SECONDARY)
					if (!swimming && !isFlying())
						sit = true;
				break;
			}
			case MotionEvent.ACTION_BUTTON_RELEASE: {
				if (buttons == MotionEvent.BUTTON_PRIMARY)
					shootUp();
				if (buttons == MotionEvent.BUTTON_SECONDARY)
					stopSit();
				break;
			}
			case MotionEvent.ACTION_HOVER_MOVE:
			case MotionEvent.ACTION_MOVE: {
				synchronized (this) {
					a -= 0.2f * Config.sensitivity * x;
					ax += 0.25f * Config.sensitivity * y;
					if (ax < -90) ax = -90;
					if (ax > 90) ax = 90;
				}
				break;
			}
		}
	}

	@Override
	public void handleTouchEvent(int action, int pointerId, float x, float y) {
		if (isDead()) return;

		switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// A finger landing while the look finger is held becomes the shoot finger and
				// fires immediately.
				if (this.pointerId != -1) {
					shootPointerId = pointerId;
					oldSX = x;
					oldSY = y;
					shootDown();
				} else {
					this.pointerId = pointerId;
					oldX = orgX = x;
					oldY = orgY = y;
					// shootDown while the cooldown is still running only sets shooting, so execute
					// fires the queued egg once shootCooldown drops to 0.01.
					if ((shootCooldown > 0.01f && !moved && !sit) || isFlying())
						shootDown();
					if (!sit)
						moved = false;
					// A cooldown above 0.3 marks the touch as moved, so this lift will not add a
					// tap shot.
					if (shootCooldown > 0.3f) moved = true;
				}
				break;

			case MotionEvent.ACTION_MOVE:

				// With only the shoot finger left, it becomes the look finger once it moves 9 px
				// or more on either axis; nearer moves are ignored.
				if (shootPointerId != -1 && this.pointerId == -1) {
					if (pointerId != shootPointerId) break;
					if (Math.abs(x - oldSX) < 9 && Math.abs(y - oldSY) < 9) break;
					this.pointerId = shootPointerId;
					shootPointerId = -1;
					oldX = x;
					oldY = y;
					moved = false;
				}

				if (pointerId == -1) break;
				if (this.pointerId != pointerId) break;
				if (Math.abs(x - orgX) > 6.5f || Math.abs(y - orgY) > 6.5f)
					moved = true;
				// In flight one horizontal drag drives yaw and roll together. Example at
				// sensitivity 1, oldX - x = 10: yaw +4, roll +5; pitch flips sign when
				// invertFlightUpDown is set.
				if (isFlying()) {
					flight.addYaw(0.4f * Config.sensitivity * (oldX - x));
					flight.addPitch(0.8f * Config.sensitivity * (oldY - y) * (Config.invertFlightUpDown ? -1 : 1));
					flight.addRoll(0.5f * Config.sensitivity * (oldX - x));
				} else {
					synchronized (this) {
						ax += 0.5f * (y - oldY) * Config.sensitivity;
						a -= 0.7f * (x - oldX) * Config.sensitivity;
						if (ax < -90) ax = -90;
						if (ax > 90) ax = 90;
					}
				}
				oldX = x;
				oldY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// An unmoved tap while not sitting fires one shot, then releases fire; after a
				// drag, fire stops only if no shoot finger is still down.
				if (this.pointerId == pointerId) {
					this.pointerId = -1;
					if (!moved && !sit) {
						shootDown();
						shootUp();
						shootPointerId = -1;
					} else if (shootPointerId == -1)
						shootUp();
				}
				if (shootPointerId == pointerId) {
					shootPointerId = -1;
					shootUp();
				}
				break;
		}
	}

	@Override
	public void onPause() {
		// Reset touch before hiding so no finger or held fire survives the pause.
		if (hud != null) {
			hud.resetTouch();
			hud.setVisible(false);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (hud != null)
			hud.setVisible(true);
		super.onResume();
	}

	@Override
	public void onSensorChanged(float degree, float gravityAngle) {
		// Recorded on every call so startFlight can take it as the baseline.
		lastSensorAngle = gravityAngle;

		// Sensor steering is skipped while the D-pad is touched, so the pad takes priority. Yaw is
		// -degree × 27; pitch is 5 × the tilt from the baseline, passed through MatrixUtils.powaf
		// with 1.1, times 50.
		if (isFlying() && Config.useSensors && !dpad.isTouched()) {
			flight.lock();
			flight.setYaw(-degree * 27.0f);
			flight.setPitch(MatrixUtils.powaf(5.0f * (gravityAngle - flightBaseSensorAngle), 1.1f) * 50);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On foot each key sets one axis to ±attackspeed and keeps the other, so two keys give
		// diagonal movement; in flight it locks steering at a fixed pitch or yaw.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_W:
				if (isFlying()) {
					flight.lock();
					flight.setPitch(-75f);
				} else {
					setSpeed(xspeed, -character.attackspeed);
				}
				return true;

			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_S:
				if (isFlying()) {
					flight.lock();
					flight.setPitch(75f);
				} else {
					setSpeed(xspeed, character.attackspeed);
				}
				return true;

			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_A:
				if (isFlying()) {
					flight.lock();
					flight.setYaw(-80f);
				} else {
					setSpeed(-character.attackspeed, zspeed);
				}
				return true;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_D:
				if (isFlying()) {
					flight.lock();
					flight.setYaw(80f);
				} else {
					setSpeed(character.attackspeed, zspeed);
				}
				return true;

			case KeyEvent.KEYCODE_SPACE:
				if (!isFlying()) {
					startFlight();
				} else {
					stopFlight();
				}
				return true;

		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing zeroes only that axis; in flight unlockIfZero decides whether control returns.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_W:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_S:
				if (isFlying()) {
					flight.setPitch(0f);
					flight.unlockIfZero();
				} else {
					setSpeed(xspeed, 0);
					dpad.setTouchMode(false);
				}
				return true;

			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_A:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_D:
				if (isFlying()) {
					flight.setYaw(0f);
					flight.unlockIfZero();
				} else {
					setSpeed(0, zspeed);
					dpad.setTouchMode(false);
				}
				return true;

		}
		return false;
	}

	@Override
	public void die(float dx, float dy, float dz, boolean fire) {
		super.die(dx, dy, dz, fire);
		// Hiding the D-pad on death; revive shows it again.
		game.vibrate(50);
		dpad.setVisible(false);
	}

	@Override
	public void revive() {
		super.revive();

		// Revive levels the pitch and clears stale touch state before the egg count is redrawn.
		resetTouch();
		ax = 0;
		dpad.setVisible(true);
		dpad.resetTouch();

		shootButton.setText(String.format(Locale.getDefault(), "x %d", eggs));
	}

	@Override
	public synchronized void execute(float delta) {
		super.execute(delta);

		crossHair.setVisible(!isDead());

		// Shoot needs eggs; fly is off in the hen house; sit is off while flying, swimming or at
		// 100 eggs. All are off when dead, bouncing or bound.
		shootButton.setEnabled(henHouse == null && eggs > 0 && !bouncing && bound == null && !isDead());
		flyButton.setEnabled(henHouse == null && !bouncing && bound == null && !isDead());
		sitButton.setEnabled(!isFlying() && !bouncing && bound == null && !isDead() && !swimming && eggs < 100);

		if (isDead()) return;

		// Held fire repeats here once the cooldown reaches 0.01; shoot checks the other conditions
		// itself.
		if (shooting) {
			if (shootCooldown <= 0.01f && !sit)
				shoot(-ax * (float) Math.PI / 180.0f, character.eggThrowSpeed);
		}

		// Tint follows egg progress: at eggProduction 0 it is grey (0.7, 0.7, 0.7), at 1 it is
		// (1.0, 0.85, 0.25).
		if (sit && eggs < 100)
			shootButton.setColor(0.7f + 0.3f * eggProduction, 0.7f + 0.15f * eggProduction, 0.7f - 0.45f * eggProduction);

		if (isFlying()) {
			game.scores.flightDuration += delta;
			Config.scores.flightDuration += delta;
			// The thresholds are 1800 and 432000 of accumulated delta, both counted in the
			// persistent Config.scores.
			if (Config.scores.flightDuration > 30 * 60.0f)
				Achievement.FLIGHT_COPILOT.unlock(game.ui);
			if (Config.scores.flightDuration > 120 * 60 * 60.0f)
				Achievement.FLIGHT_CAPTAIN.unlock(game.ui);
		}
	}

	@Override
	public Camera getNext() {
		// The chicken is its own camera; its view comes from getViewMatrix, so executeCamera has
		// nothing to do.
		return this;
	}

	@Override
	public float getWorldSpeed() {
		return 1.0f;
	}

	@Override
	public void executeCamera(float delta) {
	}

	@Override
	public void eggLayed() {
		// Each laid egg updates the counter, wiggles the shoot button and plays the item sound.
		super.eggLayed();
		shootButton.setText(String.format("x %d", eggs));

		Animation wiggle = new WiggleAnimation(false);
		wiggle.setDuration(0.2f);
		shootButton.setAnimation(wiggle);
		game.playSound(game.resources.SOUND_ITEM_ID, 4, 0.08f, 1.0f);
	}

	@Override
	public void shootDown() {
		// The shot is still gated by shoot itself, so a press during cooldown only sets shooting
		// and execute fires later.
		shooting = true;
		if (!sit)
			shoot(-ax * (float) Math.PI / 180.0f, character.eggThrowSpeed);
	}

	@Override
	public void shootUp() {
		shooting = false;
	}

	public void setSpeed(float xspeed, float zspeed) {
		this.zspeed = zspeed;
		this.xspeed = xspeed;
	}

	@Override
	public void onDPadMoved(float power, float angle) {
		if (isFlying()) {
			// Power 0 hands control back. Example: power 0.5 gives r = 0.5^1.3 ≈ 0.406; at angle 0
			// yaw is ≈ -32.5 and pitch 0.
			if (power == 0) flight.unlock(); else {
				float r = (float)Math.pow(power, 1.3f);
				float dx = r * (float) Math.cos(angle);
				float dy = r * (float) Math.sin(angle);
				flight.lock();
				flight.setPitch(-dy * 115.0f * (Config.invertFlightUpDown ? -1 : 1));
				flight.setYaw(-dx * 80.0f);
			}
		} else {
			// On foot the 0.7 curve favours small deflections: power 0.5 gives r ≈ 0.616, about
			// 16.6 speed along the pad angle.
			float r = (float)Math.pow(power, 0.7f);
			setSpeed(r * character.attackspeed * (float) Math.cos(angle),
					r * character.attackspeed * (float) Math.sin(angle));
		}
	}

	@Override
	public void hasHit(Farmer farmer) {
		// Clearing first restarts the pulse when hits come in quick succession.
		crossHair.clearAnimation();
		crossHair.setAnimation(crossHairAnimation);
	}

	@Override
	public void shoot(float dir, float speed) {
		if (shootCooldown > 0.01f) return;
		if (bound != null) return;
		if (bouncing) return;

		// With no eggs the trigger sound plays and super.shoot is still called.
		if (eggs == 0) {
			game.playSound(game.resources.SOUND_TRIGGER_ID, 5, 1.0f, 1.0f);
		}

		// dir is the pitch in radians, raised by 0.37 (0.25 in flight) and capped at π/2; example:
		// ax = 0 gives 0.37 rad, about 21 degrees upward.
		dir += isFlying() ? 0.25f : 0.37f;
		if (dir > Math.PI / 2)
			dir = (float) (Math.PI / 2);

		// In flight throws are 1.35 times faster: 12 becomes 16.2.
		speed *= isFlying() ? 1.35f : 1.0f;

		super.shoot(dir, speed);

		// An empty throw shortens the cooldown set by super.shoot to 70%.
		if (eggs == 0)
			shootCooldown *= 0.7f;

		shootButton.setText(String.format(Locale.getDefault(), "x %d", eggs));
	}

	static class PlayerCharacter extends Character {
		public PlayerCharacter(int difficulty) {
			setDefault();
			// difficulty 3 gives the base values; each step below adds a bonus. difficulty 0:
			// damage 2.0, delay 0.21, 25 eggs, production 3.9.
			eggDamage = 1.4f + (3 - difficulty) * 0.2f;
			eggThrowSpeed = 12.0f;
			attackspeed = 27.0f;
			eggThrowDelay = 0.33f - (3 - difficulty) * 0.04f;

			eggDefaultQuantity = 10 + ((3 - difficulty) * 5);
			eggProduction = 3.0f + (3 - difficulty) * 0.3f;
			// Hen-house production is the same at every difficulty.
			eggProductionHenHouse = 4.75f;
		}
	}

	/**
	 * Starts flight mode unless the chicken is sitting, dead, bouncing,
	 * bound, in the hen house or already flying.
	 */
	private synchronized void startFlight() {
		if (sit)
			return;

		if (isDead())
			return;

		// can't fly if bouncing
		if (bouncing)
			return;

		// can't fly while bound
		if (bound != null)
			return;

		// can't fly from hen house
		if (henHouse != null)
			return;

		// can't fly if already flying
		if (isFlying())
			return;

		// The baseline must be captured before flight starts so sensor pitch begins at zero.
		flightBaseSensorAngle = lastSensorAngle;
		flight.start(11.6f);
	}

	private void stopFlight() {
		// Also the path used by the space key; the fly button calls flight.stop directly.
		flight.stop(true);
	}

	@Override
	public void onButtonPressed(Button button) {
		// Only the fly button (id 10) is handled; it toggles between starting and stopping flight.
		if (button.getId() == 10) {
			if (isFlying()) {
				flight.stop(true);
			} else {
				startFlight();
			}
		}
	}

	@Override
	public Object getLock() {
		return this;
	}
}
