/*
 * Drives one farmer character: its movement, view, health and weapon or vehicle pickup, plus the
 * on-screen controls for a human player. Touch, mouse, key, D-pad and tilt input either change the
 * look angles and walking speed or are passed straight to the attached vehicle. Each frame,
 * execute applies the speeds along the current heading, resolves collisions and pickups against
 * the terrain and every game object, and snaps the farmer to the terrain height or to the water
 * surface. Health damage, death and the timed revive share the health and dead fields. The inner
 * HUD reads the weapon and vehicle fields and is refreshed through update after every attach,
 * detach, death or revive.
 */
package de.fenverio.ct.game.objects.farmer;

import android.opengl.Matrix;
import android.view.KeyEvent;
import android.view.MotionEvent;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.Hat;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.Player;
import de.fenverio.ct.game.camera.Camera;
import de.fenverio.ct.game.collision.BoundingTube;
import de.fenverio.ct.game.hud.AttachedFadeTextView;
import de.fenverio.ct.game.hud.BrakePedal;
import de.fenverio.ct.game.hud.DPad;
import de.fenverio.ct.game.hud.HealthMeter;
import de.fenverio.ct.game.hud.OuchImage;
import de.fenverio.ct.game.hud.SteeringWheel;
import de.fenverio.ct.game.objects.Brain;
import de.fenverio.ct.game.objects.Gardenclaw;
import de.fenverio.ct.game.objects.Golfclub;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.HenHouse;
import de.fenverio.ct.game.objects.Item;
import de.fenverio.ct.game.objects.Object;
import de.fenverio.ct.game.objects.PlasmaCannon;
import de.fenverio.ct.game.objects.Tree;
import de.fenverio.ct.game.objects.Vehicle;
import de.fenverio.ct.game.objects.Weapon;
import de.fenverio.ct.jni.Models;
import de.fenverio.ct.shader.ModelShader;
import de.fenverio.ct.ui.Button;
import de.fenverio.ct.ui.ImageView;
import de.fenverio.ct.ui.UI;
import de.fenverio.ct.ui.ViewGroup;
import de.fenverio.ct.util.MatrixStack;

public class Farmer extends Object implements Player, Camera, DPad.Listener {
	/**
	 * One matrix shared by every farmer; render overwrites it fully before each use.
	 */
	private static float[] mModelMatrix = new float[16];

	/**
	 * When false, the HUD never adds the detach button.
	 */
	private boolean canDetach;

	protected Brain ai;
	/**
	 * ax, ay and az are the pitch, yaw and roll in degrees; sx and sz are the sideways and forward
	 * walking speeds in the farmer's own frame.
	 */
	public float az, ay, ax, sx, sz;
	/**
	 * Phase for the head bob, swim sway and water bobbing; setSpeed sets it back to zero when the
	 * farmer stops on land.
	 */
	private float anim;
	/**
	 * Below zero means dead, so a new farmer starts dead until revive gives it health.
	 */
	public float health;

	/** time the player stays dead before he gets revived */
	private float dead;

	/**
	 * At most one of weapon and vehicle is set, because each attach detaches the other first.
	 */
	public Weapon weapon;
	public Vehicle vehicle;

	boolean swimming = false;
	/**
	 * Distance walked since the last footstep sound.
	 */
	private float step;

	protected HUD hud;

	/**
	 * Last and first positions of the move pointer, and the shoot pointer's start used to detect a
	 * drag.
	 */
	private float oldX, oldY, orgX, orgY, oldSX, oldSY;
	/**
	 * Becomes true once the move pointer drifts more than 6.5 pixels from where it went down; a
	 * release without it counts as a tap that shoots.
	 */
	private boolean moved;

	/* pointer ID that is moving this farmer */
	private int movePointerId = -1;

	/* pointer ID to detect single touch for shoot */
	private int shootPointerId = -1;

	public Farmer(Game game) {
		this(game, true);
	}

	public Farmer(Game game, boolean canDetach) {
		super(game);

		this.setSize(0.95f, 1.8f);
		this.canDetach = canDetach;

		az = 0;
		ay = 0;
		ax = 0;
		sx = 0;
		sz = 0;
		anim = 0;
		health = -1;
		dead = -1;
	}

	private HealthMeter healthMeter;

	@Override
	public void createUI(ViewGroup view) {
		// Health starts at -1 until revive, so the meter shows the current value, which may be
		// that.
		healthMeter = new HealthMeter(game.ui);
		healthMeter.setPosition(8, 3);
		healthMeter.setValue(health);

		view.addView(healthMeter);

		hud = new HUD(game.ui, canDetach);
		view.addView(hud);
	}

	@Override
	public void onPause() {
		if (hud != null) {
			// Dropping the pointers here stops a shot from staying held while the game is paused.
			hud.resetTouch();
			hud.setVisible(false);
		}
	}

	@Override
	public void onResume() {
		if (hud != null)
			hud.setVisible(true);
	}

	public void setAI(Brain brain) {
		this.ai = brain;
	}

	/**
	 * Delegates to the vehicle while driving; on foot the eye sits 1.37 above y, with a small
	 * sideways and vertical bob driven by anim and an extra roll sway while swimming.
	 */
	@Override
	public void getViewMatrix(MatrixStack matrix) {
		if (vehicle != null) {
			vehicle.getViewMatrix(matrix);
			return;
		}

		matrix.identity();

		if (az != 0)
			matrix.rotate(az, 0, 0, 1);

		if (swimming)
			matrix.rotate((float)Math.sin(anim * 1.35f) * 2.8f, 0, 0, 1);

		matrix.rotate(ax, 1, 0, 0).
			translate((float)Math.sin(anim * 0.5f) * 0.035f, (float)Math.sin(anim) * 0.014f, 0).
			rotate(-ay, 0.0f, 1.0f, 0.0f).
			translate(-x, -y - 1.37f, -z);
	}

	protected int getHat() {
		// Only hats unlocked in the career stats survive the mask, except the bits in 0x42, which
		// pass whether unlocked or not.
		return Config.hat & (Config.careerHeroStats.getHats() | 0x42);
	}

	@Override
	public void render(float[] vpMatrix) {
		// A farmer that is the active camera is not drawn, so its own body never blocks the view.
		if (game.camera == this)
			return;

		if (isDead())
			return;

		if (vehicle != null)
			return;

		game.resources.modelShader.activate();

		Matrix.setIdentityM(mModelMatrix, 0);
		Matrix.translateM(mModelMatrix, 0, x, y, z);
		Matrix.rotateM(mModelMatrix, 0, ay, 0, 1, 0);
		// Shifts the body model off the position, in the rotated frame, before drawing.
		Matrix.translateM(mModelMatrix, 0, -0.10f, 0, -0.25f);

		ModelShader.setModelMatrix(mModelMatrix);
		Models.draw(16);
		int hat = getHat();

		// The low six bits select a hat, mapped to a model through Hat.getHatIndex; bit 0x40 draws
		// one more model on its own.
		if ((hat & 0x3f) > 0)
			Models.draw(30 + Hat.getHatIndex(hat) - 1);
		if ((hat & 0x40) != 0)
			Models.draw(36);
	}

	@Override
	public void execute(float elapsed) {
		// Input handlers change ax and ay while synchronized on this, so the frame update runs
		// under the same lock.
		synchronized (this) {
			/* let the roll angle return to zero */
			if (az != 0) {
				// Roll decays at 50 degrees per second and is clamped so it stops at zero instead
				// of overshooting; a 25 degree kick fades in half a second.
				if (az > 0) {
					az -= 50.0f * elapsed;
					if (az < 0) az = 0;
				} else {
					az += 50.0f * elapsed;
					if (az > 0) az = 0;
				}
			}

			if (isDead()) {
				// After die, dead is 0, so the farmer stays dead until revive(float) sets a
				// positive time.
				if (dead <= 0)
					return;

				dead -= elapsed;
				if (dead <= 0) {
					revive();
				}
				return;
			}

			/* regain health over time */
			float maxHealth = game.config.playerHealth;
			// Only living farmers below the maximum heal, so extra health from a health pack above
			// the maximum is kept and not topped up.
			if (health < maxHealth && health > 0) {
				/* fully regain health in 200 seconds */
				health += maxHealth * 0.005f * elapsed;
				if (healthMeter != null)
					healthMeter.setValue(health);
			}

			if (ai != null) {
				ai.think(elapsed);
			}

			// While driving, the farmer does not walk, collide or pick things up; the vehicle
			// moves it.
			if (vehicle != null) {
				if (hud != null)
					hud.brakePedal.setVisible(true);
				return;
			}

			/* moving is slower while swimming */
			float moveElapsed = elapsed;
			if (swimming)
				moveElapsed *= 0.5f;

			// ay is in degrees, converted to radians here. With ay = 90, s is 1 and c is 0, so x
			// changes by sz and z by -sx per second.
			float s = (float)Math.sin(ay / 180 * Math.PI);
			float c = (float)Math.cos(ay / 180 * Math.PI);

			x += (s * sz + c * sx) * moveElapsed;
			z += (c * sz - s * sx) * moveElapsed;

			if (!swimming) {
				anim += (Math.abs(sz) + Math.abs(sx) * 0.4f) * elapsed * 3.3f;
				step += (Math.abs(sz) + Math.abs(sx) * 0.4f) * elapsed * 3.3f;
				// In shallow water (y below 0) steps come more often, every 1.4 pi of travel
				// instead of 2 pi.
				if (step > (y < 0 ? (1.4f * (float)Math.PI) : (2.0f * (float)Math.PI))) {
					// step is reset only when a sound plays, so with step sounds off it keeps
					// growing.
					if (Config.sounds_steps) {
						step = 0;
						// The random index picks one of four step sounds, or one of five splash
						// sounds when y is not above zero.
						if (y > 0)
							game.playSound3D(game.resources.SOUND_STEP_ID[(int)(Math.random() * 4)], this, 4, 0.8f, 1.0f);
						else
							game.playSound3D(game.resources.SOUND_WATER_SPLASH_ID[(int)(Math.random() * 5)], this, 4, 0.8f, 1.0f);
					}
				}
			}
			else anim += elapsed * 2f;

			/* resolve collisions with the environment */

			resolveCollision(game.terrain);

			// Indexed loop over the live object list; objects collected in this pass are removed
			// through obj.remove.
			for (int o = 0; o < game.objects.size(); o++) {
				Object obj = game.objects.get(o);
				if (obj == this)
					continue;

				// Weapons are picked up on touch when auto switch is on or the hands are empty;
				// otherwise a weapon falls through to the later branches.
				if ((Config.weaponAutoswitch || weapon == null) && obj instanceof Weapon) {
					if (isInside(obj)) {
						Weapon weapon = (Weapon)obj;

						if (weapon.canAttach()) {
							attach(obj);
							continue;
						}
					}

				} else if (vehicle == null && obj instanceof Harvester) {
					Harvester harvester = (Harvester)obj;

					// The harvester is tested with its outer tube; if it cannot be boarded, the
					// farmer is pushed out of it instead.
					if (isInside(harvester.outer)) {

						if (harvester.canAttach() && (weapon == null || Config.weaponAutoswitch)) {
							attach(obj);
							// Walking speed is cleared so the farmer does not resume walking with
							// stale values after leaving the vehicle.
							this.sz = 0;
							this.sx = 0;
							continue;
						}

						resolveCollision(harvester.outer);

					}

				} else if (obj instanceof HenHouse || obj instanceof Tree) {
					if (isInside(obj))
						resolveCollision(obj);
				} else if (obj instanceof Item) {
					/* automatically collect item */
					if (isInside(obj)) {
						Item item = (Item)obj;
						// Items that are not ready yet are skipped and stay in the world for a
						// later frame.
						if (item.isReady()) {
							if (collectItem(item)) {
								obj.remove();
								game.playSound3D(game.resources.SOUND_ITEM_ID, this, 7, 1.0f, 1.0f);
							}
						}
					}
				} else if (obj instanceof Farmer) {
					/* kick the farmer around */
					Farmer farmer = (Farmer)obj;

					// Dead farmers can be walked through.
					if (isInside(farmer) && !farmer.isDead()) {
						resolveCollision(farmer);
					}
				}
			}

			// Height is set after all horizontal pushes so the farmer ends on the terrain at the
			// final position.
			y = game.terrain.getHeight(x, z);
			// Below -0.8 the farmer floats at that level with a 0.1 bob, and the splash plays only
			// on the frame swimming starts.
			if (y < -0.8f) {
				y = -0.8f + (float)Math.sin(anim * 1.75f) * 0.1f;
				if (!swimming && Config.sounds_steps)
					game.playSound3D(game.resources.SOUND_WATER_SPLASH_ID[3], this, 5, 1.0f, 1.0f);
				swimming = true;
			} else
				swimming = false;
		}
	}

	/**
	 * Returns true only when the item was used, which is what lets execute remove it.
	 */
	public boolean collectItem(Item obj) {
		 if (obj instanceof Item.HealthPack) {
			 float maxHealth = game.config.playerHealth;
			 // Health packs add 50 up to a cap of 25 over the maximum. With a maximum of 100 and
			 // health 90, 140 is clamped to 125; at 125 the pack is refused and left lying.
			 if (health >= maxHealth + 25) return false;
			 
			 health += 50;
			 if (health > maxHealth + 25)
				 health = maxHealth + 25;
			 
			 if (healthMeter != null)
					healthMeter.setValue(health);
			 
			 return true;
		 }
		 
		return false;
	}

	/* reset all touch information, in case we stop
	 * listening to pointer events */
	@Override
	public void resetTouch() {
		movePointerId = -1;
		// shootUp runs before the shoot pointer is cleared so a held weapon is released.
		shootUp();
		shootPointerId = -1;

		if (vehicle != null)
			vehicle.resetTouch();
	}

	@Override
	public void handleMouseEvent(int type, float x, float y, int button) {
		if (isDead())
			return;

		// While driving, the secondary button still leaves the vehicle; every other mouse event
		// goes to the vehicle.
		if (vehicle != null) {
			if (type == MotionEvent.ACTION_BUTTON_PRESS && button == MotionEvent.BUTTON_SECONDARY)
				detach(true);
			else
				vehicle.handleMouseEvent(type, x, y, button);
			return;
		}

		switch (type) {
		case MotionEvent.ACTION_HOVER_MOVE:
		case MotionEvent.ACTION_MOVE:
			synchronized(this) {
				// Mouse deltas turn the view, with pitch clamped to plus or minus 90 degrees.
				ay -= 0.2f * Config.sensitivity * x;
				ax += 0.25f * Config.sensitivity * y;
				if (ax < -90) ax = -90;
				if (ax > 90) ax = 90;
			}
			break;

		case MotionEvent.ACTION_BUTTON_PRESS:
			if (button == MotionEvent.BUTTON_PRIMARY)
				shootDown();
			
			if (button == MotionEvent.BUTTON_SECONDARY)
				detach(true);
			break;

		case MotionEvent.ACTION_BUTTON_RELEASE:
			if (button == MotionEvent.BUTTON_PRIMARY)
				shootUp();
			break;
		}
	}

	@Override
	public void handleTouchEvent(int type, int pointerId, float x, float y) {
		if (isDead())
			return;

		if (vehicle != null) {
			vehicle.handleTouchEvent(type, pointerId, x, y);
			return;
		}

		switch (type) {
		// The first finger down becomes the look pointer; a second finger while one is looking
		// becomes the shoot pointer and fires at once.
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if (movePointerId != -1) {
				shootPointerId = pointerId;
				oldSX = x;
				oldSY = y;
				shootDown();
				break;
			}

			movePointerId = pointerId;
			orgX = oldX = x;
			orgY = oldY = y;

			moved = false;

			// A weapon still shooting is fired again at once for the new look finger.
			if (weapon != null && weapon.isShooting()) {
				shootDown();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			if (movePointerId == pointerId) {
				movePointerId = -1;
				// A tap with the look finger fires one shot, pressing and releasing at once.
				if (!moved) {
					shootDown();
					shootUp();
					shootPointerId = -1;
				}
				else {
					// After a drag the trigger is released, unless a second finger still holds the
					// shoot pointer.
					if (shootPointerId == -1)
						shootUp();
				}
			}
			if (shootPointerId == pointerId) {
				shootPointerId = -1;
				shootUp();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// With no look finger left, a shoot finger that moves 9 pixels or more from where it
			// went down takes over looking.
			if (shootPointerId != -1 && movePointerId == -1) {
				if (pointerId != shootPointerId)
					break;

				if (Math.abs(x - oldSX) < 9 && Math.abs(y - oldSY) < 9)
					break;

				movePointerId = shootPointerId;
				shootPointerId = -1;

				oldX = x;
				oldY = y;
				moved = false;
			}

			if (movePointerId == -1)
				break;

			if (pointerId != movePointerId)
				break;

			// moved is sticky: once set, a later return to the start point still counts as a drag.
			if (Math.abs(x - orgX) > 6.5f || Math.abs(y - orgY) > 6.5f)
				moved = true;

			synchronized(this) {
				// Finger deltas turn the view, slightly more strongly than mouse deltas, with
				// pitch clamped to plus or minus 90 degrees.
				ax += 0.5f * (y - oldY) * Config.sensitivity;
				ay -= 0.7f * (x - oldX) * Config.sensitivity;
	
				if (ax < -90)
					ax = -90;
				if (ax > 90)
					ax = 90;
			}

			oldX = x;
			oldY = y;
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Enter drops the weapon or leaves the vehicle before anything else, even while driving.
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (weapon != null || vehicle != null) {
				detach(false);
				return true;
			}
		}

		if (vehicle != null)
			return vehicle.onKeyDown(keyCode, event);

		// Keys other than the eight movement keys are reported unhandled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_W:
		case KeyEvent.KEYCODE_S:
		case KeyEvent.KEYCODE_A:
		case KeyEvent.KEYCODE_D:
			break;
		default:
			return false;
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_W:
		case KeyEvent.KEYCODE_DPAD_UP:
			// Forward is negative sz; each key changes one axis and keeps the other, so diagonals
			// combine.
			setSpeed(sx, -game.config.playerWalkingSpeed);
			break;

		case KeyEvent.KEYCODE_S:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			setSpeed(sx, game.config.playerWalkingSpeed);
			break;

		case KeyEvent.KEYCODE_A:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			setSpeed(-game.config.playerWalkingSpeed, sz);
			break;

		case KeyEvent.KEYCODE_D:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			setSpeed(game.config.playerWalkingSpeed, sz);
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (vehicle != null)
			return vehicle.onKeyUp(keyCode, event);

		// Releasing a key zeroes only its axis and returns the D-pad from key mode to touch mode.
		switch (keyCode) {
		case KeyEvent.KEYCODE_W:
		case KeyEvent.KEYCODE_S:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			setSpeed(sx, 0);
			if (hud != null)
				hud.dpad.setTouchMode(false);
			return true;

		case KeyEvent.KEYCODE_A:
		case KeyEvent.KEYCODE_D:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			setSpeed(0, sz);
			if (hud != null)
				hud.dpad.setTouchMode(false);
			return true;
		}

		return false;
	}

	@Override
	public void onSensorChanged(float x, float y) {
		if (hud == null)
			return;

		if (vehicle != null) {
			if (hud.steeringWheel.isLocked() == false) {
				float a = x * 15.0f;
				// Low-pass filter on the tilt. With targetAngle = 0 and x = 1, a is 15 and the new target
				// is 4.5.
				hud.steeringWheel.setTargetAngle (hud.steeringWheel.targetAngle * 0.7f + a * 0.3f);
			}
		}
	}

	/** detach weapon/vehicle */
	public void detach(boolean thrown) {
		// The weapon is dropped radius plus its radius plus 0.4 away in the facing direction of
		// travel, pushed out of the terrain, and set on the ground before the weapon is told
		// whether it was thrown.
		if (weapon != null) {
			BoundingTube tube = (Object)weapon;
			tube.x = x - ((this.radius + tube.radius + 0.4f) * (float)Math.sin(ay / 180 * Math.PI));
			tube.z = z - ((this.radius + tube.radius + 0.4f) * (float)Math.cos(ay / 180 * Math.PI));
			tube.resolveCollision(game.terrain);
			tube.y = game.terrain.getHeight(tube.x, tube.z);
			weapon.detach(thrown);
			weapon = null;
		}

		// The vehicle is treated as a Harvester so its outer tube radius and heading can be used.
		if (vehicle != null) {
			Harvester vehicle = (Harvester)this.vehicle;
			// The farmer steps out 2 units beyond the sum of the two radii, along the vehicle's
			// heading.
			float d = vehicle.outer.radius + this.radius + 2.0f;

			/* detach close to vehicle */
			x = vehicle.x + d * (float)Math.sin(vehicle.ay * Math.PI / 180.0);
			z = vehicle.z + d * (float)Math.cos(vehicle.ay * Math.PI / 180.0);
			y = game.terrain.getHeight(x, z);
			/* face same direction */
			ay = vehicle.ay;
			ax = 0;

			this.vehicle.detach();
			this.vehicle = null;
		}

		// The steering wheel is cleared and the HUD layout redone for the empty-handed state.
		if (hud != null) {
			hud.steeringWheel.setVehicle(null);
			hud.update();
		}
	}

	public void attach(Object o) {
		if (o instanceof Weapon) {
			attachWeapon((Weapon)o);
		} else {
			attachVehicle((Vehicle)o);
		}
	}

	/**
	 * Attaching the same weapon again does nothing; any other weapon or vehicle is detached first.
	 */
	private void attachWeapon(Weapon w) {
		if (weapon == w)
			return;

		detach(false);
		weapon = w;
		w.attach(this);

		if (hud != null) {
			AttachedFadeTextView text = new AttachedFadeTextView(game.ui, w.getName(), 35.0f);
			hud.addView(text);
			hud.update();
		}
	}

	/**
	 * Only vehicles that are Harvesters can be attached, because of the cast below.
	 */
	private void attachVehicle(Vehicle v) {
		if (v == vehicle)
			return;

		detach(false);
		vehicle = v;
		v.attach(this);

		((Harvester)v).setAcceleration(game.config.harvesterAcceleration);

		if (hud != null) {
			hud.steeringWheel.setVehicle(v);
			hud.update();
			AttachedFadeTextView text = new AttachedFadeTextView(game.ui, v.getName(), 35.0f);
			hud.addView(text);
		}
		// Touch pointers are cleared because further touch input goes to the vehicle.
		movePointerId = -1;
		shootPointerId = -1;
	}

	public void setSpeed(float sx, float sz) {
		// Stopping on land sets the bob phase back to zero so the view settles; while swimming the
		// sway continues.
		if (sx == 0 && sz == 0 && swimming == false)
			anim = 0;
		this.sx = sx;
		this.sz = sz;
	}

	@Override
	public void onDPadMoved(float strength, float angle) {
		// The exponent makes small pushes stronger: strength 0.5 gives about 0.62 of walking
		// speed.
		float speed = (float)Math.pow(strength, 0.7f) * game.config.playerWalkingSpeed;
		setSpeed((float)Math.cos(angle) * speed, (float)Math.sin(angle) * speed);
	}

	@Override
	public void shootDown() {
		if (isDead())
			return;
		if (weapon != null)
			weapon.shootDown();
	}

	@Override
	public void shootUp() {
		if (isDead())
			return;
		if (weapon != null)
			weapon.shootUp();
	}

	@Override
	public java.lang.Object getLock() {
		// While driving, callers lock on the vehicle instead of the farmer.
		return vehicle != null ? vehicle : this;
	}

	@Override
	public float getWorldSpeed() {
		return 1.0f;
	}

	/**
	 * Returns true only when this hit killed the farmer.
	 */
	public boolean isHit(float damage) {
		/* if the player controls a vehicle, the damage is immediately
		 * reduced as it acts as armor for the player */
		if (vehicle != null)
			damage *= 0.75f;
		
		health -= damage;
		// The meter is never shown below zero, even though health goes negative.
		if (healthMeter != null)
			healthMeter.setValue(health < 0 ? 0 : health);
		
		// Health exactly 0 still counts as alive; only below zero is death.
		if (health < 0) {
			/* dead */
			die();
			return true;
		}

		// Each surviving hit jolts pitch and yaw by up to 0.65 degrees.
		ax += (float)(Math.random() - 0.5) * 1.3f;
		ay += (float)(Math.random() - 0.5) * 1.3f;
		if (ax < -90)
			ax = -90;
		if (ax > 90)
			ax = 90;

		// A new roll kick of up to 25 degrees either way is only given when the last one has
		// almost decayed, so hits do not stack.
		if (az < 1.0f && az > -1.0f)
			az = (float)(Math.random() - 0.5) * 50.0f;

		if (ouchImage != null)
			ouchImage.trigger();

		return false;
	}

	@Override
	public boolean isDead() {
		return health < 0;
	}

	/**
	 * Leaves the farmer dead with dead at 0, so it stays dead until revive(float) sets a delay;
	 * speed, pointers and held objects are cleared.
	 */
	protected void die() {
		health = -1;
		if (healthMeter != null)
			healthMeter.setValue(health);
		
		dead = 0.0f;
		setSpeed(0, 0);
		movePointerId = -1;
		shootPointerId = -1;
		detach(false);

		if (hud != null)
			hud.update();
	}
	
	/**
	 * Restores full health and places the farmer at a random spot in the middle 75 percent of the
	 * terrain: with a width of 100, x falls between 12.5 and 87.5.
	 */
	@Override
	public void revive() {
		health = game.config.playerHealth;
		dead = 0;
		if (healthMeter != null)
			healthMeter.setValue(health);
		
		if (hud != null)
			hud.update();
		
		ax = 0;
		
		x = (float)Math.random() * game.terrain.width * 0.75f + game.terrain.width * 0.125f;
		z = (float)Math.random() * game.terrain.height  * 0.75f + game.terrain.height * 0.125f;
		y = game.terrain.getHeight(x, z);
		
		// The AI is reset so it does not keep acting on plans from before death.
		if (ai != null)
			ai.reset();
	}

	private OuchImage ouchImage;

	/** player will be dead for this given time and then revived */
	public void revive(float dead) {
		// Counted down by execute, which calls revive once it reaches zero or less.
		this.dead = dead;
	}

	@Override
	public void executeCamera(float elapsed) {}

	@Override
	public Camera getNext() {
		return this;
	}

	/**
	 * Controls overlay; which buttons show depends on whether a weapon, a vehicle or nothing is
	 * attached.
	 */
	public class HUD extends ViewGroup implements Button.OnButtonPressedListener {
		DPad dpad;
		Button shootButton;
		Button detachButton, throwButton;
		ImageView crossHair;
		SteeringWheel steeringWheel;
		BrakePedal brakePedal;

		HUD(UI ui, boolean canDetach) {
			// The crosshair is centred on the screen and hidden until a weapon that uses one is
			// attached.
			crossHair = new ImageView(70, 70,  0.25f, 0.75f, 0.25f, 0.25f, 2);
			crossHair.setPosition((UI.width - crossHair.width) * 0.5f, (UI.height - crossHair.height) * 0.5f);
			crossHair.setVisible(false);

			addView(crossHair);

			// Assigns the farmer's ouchImage, which isHit uses; it stays null when no HUD is
			// built.
			ouchImage = new OuchImage();
			addView(ouchImage);

			steeringWheel = new SteeringWheel();
			steeringWheel.setVisible(false);

			addView(steeringWheel);

			brakePedal = new BrakePedal(ui, Farmer.this);
			brakePedal.setVisible(false);
			addView(brakePedal);

			// Button ids 1 and 2 are what onButtonPressed switches on.
			detachButton = new Button(ui, 1);
			detachButton.setOnButtonClickListener(this);
			detachButton.setSize(55, 47);
			detachButton.setColor(0.0f, 1.0f, 0.0f);
			detachButton.setImage(0.375f, 0.25f, 0.125f, 0.125f, 0.75f * 56, 0.75f * 56, 2);
			detachButton.setAlpha(0.7f);

			detachButton.setSize(55, 47);
			detachButton.setPosition(UI.width - detachButton.width - 5, 57);
			detachButton.setVisible(false);

			if (canDetach)
				addView(detachButton);

			// Fires while held, bypassing the click listener.
			shootButton = new Button(ui, 14.0f) {
				@Override
				protected void onDown() {
					shootDown();
					// Marking moved stops the look pointer's release from also firing a tap shot.
					moved = true;
				}

				@Override
				protected void onUp() {
					shootUp();
				}

				@Override
				public boolean handleTouchEvent(int type, int pointerId, float x, float y) {
					// Move events are ignored and every event returns false, so the touch is not
					// reported as consumed.
					if (type == MotionEvent.ACTION_MOVE)
						return false;

					super.handleTouchEvent(type, pointerId, x, y);
					return false;
				}
			};

			shootButton.setSize(90, 90);
			shootButton.setVisible(false);
			shootButton.setAlpha(0.75f);
			shootButton.setColor(1.0f, 0.75f, 0.4f);

			addView(shootButton);

			throwButton = new Button(ui, 2);
			throwButton.setOnButtonClickListener(this);
			throwButton.setSize(95, 55);
			throwButton.setColor(0.55f, 0.8f, 1.0f);
			throwButton.setAlpha(0.85f);
			throwButton.setVisible(false);
			addView(throwButton);

			dpad = new DPad(Farmer.this);
			addView(dpad);

			// Sets the starting layout and visibility for a farmer with nothing attached.
			update();
		}

		/**
		 * Positions are recomputed from the current screen size; the right-hand layout mirrors the
		 * shoot and throw buttons to the right side.
		 */
		private void doLayout() {
			detachButton.setPosition(UI.width - detachButton.width - 5, 57);

			if (Config.rhsLayout) {
				shootButton.setPosition(
						UI.width - shootButton.width - 10,
						UI.height - shootButton.height - 30);

				throwButton.setPosition(
						UI.width - throwButton.width - 110,
						UI.height - throwButton.height - 5);
			} else {
				shootButton.setPosition(
						10,
						UI.height - shootButton.height - 30);

				throwButton.setPosition(
						100,
						UI.height - throwButton.height - 5);
			}
		}

		/**
		 * Called after every attach, detach, death or revive so the visible controls match the
		 * held object.
		 */
		public void update() {
			doLayout();

			if (weapon != null) {
				setForWeapon();
			} else if (vehicle != null) {
				setForVehicle();
			} else {
				setForNone();
			}
		}

		private void setForWeapon() {
			// Only the garden claw shows both shoot and throw buttons, the golf club only shoot,
			// and only when the shoot buttons feature is on.
			if (weapon instanceof PlasmaCannon) {
				shootButton.setVisible(false);
				throwButton.setVisible(false);
			} else if (weapon instanceof Gardenclaw) {
				shootButton.setColor(1.0f, 0.75f, 0.4f);
				shootButton.setImage(2, 6, 2, 2, 58, 58, 2);
				shootButton.setVisible(Config.FEATURE_SHOOT_BUTTONS);
				throwButton.setVisible(Config.FEATURE_SHOOT_BUTTONS);
			} else if (weapon instanceof Golfclub) {
				shootButton.setColor(0.9f, 0.9f, 0.9f);
				shootButton.setImage(2, 6, 2, 2, 58, 58, 2);
				shootButton.setVisible(Config.FEATURE_SHOOT_BUTTONS);
				throwButton.setVisible(false);
			} else {
				shootButton.setVisible(false);
				throwButton.setVisible(false);
			}
			detachButton.setImageUV(0.375f, 0.375f, 0.125f, 0.125f);
			dpad.setVisible(true);
			steeringWheel.setVisible(false);
			brakePedal.setVisible(false);
			detachButton.setVisible(true);
			// Shown only for weapons whose getCrossHair is above zero.
			crossHair.setVisible(weapon.getCrossHair() > 0);
		}

		private void setForVehicle() {
			detachButton.setImageUV(0.375f, 0.25f, 0.125f, 0.125f);
			dpad.setVisible(false);
			steeringWheel.setVisible(true);
			brakePedal.setVisible(true);
			detachButton.setVisible(true);
			crossHair.setVisible(false);
			shootButton.setVisible(false);
			throwButton.setVisible(false);
		}

		private void setForNone() {
			crossHair.setVisible(false);
			dpad.setVisible(true);
			detachButton.setVisible(false);
			steeringWheel.setVisible(false);
			shootButton.setVisible(false);
			brakePedal.setVisible(false);
			throwButton.setVisible(false);
		}

		@Override
		public void onButtonPressed(Button button) {
			switch (button.getId()) {
			case 1:
				// With shoot buttons off, the detach button throws the weapon; with them on, it
				// only drops it.
				detach(!Config.FEATURE_SHOOT_BUTTONS);
				break;

			// The throw button always throws.
			case 2:
				detach(true);
				break;
			}
		}
	}
}
