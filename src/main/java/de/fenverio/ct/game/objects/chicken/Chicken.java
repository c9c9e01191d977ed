/*
 * Simulates one chicken each frame and draws it. execute runs exactly one branch per call, chosen
 * in order: dead countdown, held by a Gardenclaw, bouncing after a hit, flying through the inner
 * Flight, or walking, sitting and swimming on the terrain. Chicken and Flight share the velocity
 * in speed, the heading a, the angles ax/ay/az and the animation value anim. checkCollisions
 * resolves contact with other game objects and reports deaths to the game. updateModelMatrix fills
 * mModelMatrix under its lock and render reads it under the same lock, while a flying chicken is
 * drawn with flight.matrix instead.
 */
package de.fenverio.ct.game.objects.chicken;

import android.opengl.Matrix;
import android.util.Log;

import de.fenverio.ct.achievement.Achievement;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.Hat;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.collision.BoundingTube;
import de.fenverio.ct.game.objects.Blood;
import de.fenverio.ct.game.objects.Brain;
import de.fenverio.ct.game.objects.Egg;
import de.fenverio.ct.game.objects.Feather;
import de.fenverio.ct.game.objects.Fire;
import de.fenverio.ct.game.objects.FireGib;
import de.fenverio.ct.game.objects.Gardenclaw;
import de.fenverio.ct.game.objects.Gibs;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.HenHouse;
import de.fenverio.ct.game.objects.Item;
import de.fenverio.ct.game.objects.Object;
import de.fenverio.ct.game.objects.Tree;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.jni.Models;
import de.fenverio.ct.shader.ModelShader;
import de.fenverio.ct.util.MatrixStack;
import de.fenverio.ct.util.MatrixUtils;

import kotlin.Unit;

public class Chicken extends Object {
	private static final String tag = "Chicken";
	/**
	 * The lambda passes the stack's matrix array and position to ModelShader.setModelMatrix and
	 * returns Unit, as the Kotlin function type requires; render and updateModelMatrix both
	 * synchronize on this stack.
	 */
	protected final MatrixStack mModelMatrix = new MatrixStack((stack) -> {
		ModelShader.setModelMatrix(stack.m, stack.position);
		return Unit.INSTANCE;
	});

	/**
	 * Models.draws blends model1 into model2 by phase. Walking uses models 0 to 3, flying 38 to
	 * 40, bound or bouncing picks among 15, 18, 19 and 20, sitting shows 23 and standing still
	 * shows 15.
	 */
	private int model1, model2;
	private float phase;

	/**
	 * Resets the brain as it is attached and returns this so calls can be chained.
	 */
	public Chicken setAI(Brain ai) {
		this.ai = ai;
		ai.reset();
		return this;
	}

	public Character character;
	public Gardenclaw bound;

	protected float anim;
	/**
	 * Velocity x, y, z sits in slots 0 to 2; the fourth slot receives the w result when
	 * Flight.start writes a full vector with Matrix.multiplyMV.
	 */
	private final float[] speed = new float[4];

	/**
	 * While bouncing, as is the spin rate in degrees per second and ax, ay, az the tumble axis;
	 * during flight ax is pitch, ay yaw and az roll, all in degrees.
	 */
	protected float as;
	protected float ax, ay, az;
	/**
	 * Tumble angle accumulated from as while bouncing.
	 */
	protected float ba;

	/**
	 * Movement in the chicken's own frame, zspeed along the heading and xspeed sideways; Flight
	 * overwrites both with the local velocity on each step.
	 */
	float zspeed, xspeed;
	float shootCooldown;

	/**
	 * Fractional progress toward the next egg; each time it passes 1 an egg is added.
	 */
	protected float eggProduction;
	int eggs;
	boolean sit;
	public HenHouse henHouse;
	public boolean bouncing;
	public Farmer bounceOwner;
	private WeaponType lastWeapon;
	/**
	 * Position recorded at launch so golfEnd can measure how far the shot carried.
	 */
	private float launchX, launchY, launchZ;

	public boolean swimming;

	public int hat;

	/**
	 * Heading in degrees around the Y axis.
	 */
	protected float a;
	/**
	 * Zero means alive, a negative value means dead with no respawn scheduled, and a positive
	 * value is the seconds left until revive.
	 */
	private float dead;

	protected Flight flight;

	private Brain ai;
	/**
	 * Water surface height: a chicken whose ground is below it swims at this y.
	 */
	private final float swimOffset = -0.29f;

	public Chicken(Game game, final Character c) {
		super(game);
		setSize(0.3f, 0.6f);

		this.character = c;
		// Starts at -1, so a new chicken counts as dead until one of the revive methods runs.
		dead = -1;
		bound = null;
		eggs = c.eggDefaultQuantity;
		eggProduction = 0;

		sit = false;
		henHouse = null;
		bouncing = false;

		flight = new Flight();
		hat = 0;

		anim = 0;
		a = (float) Math.random() * 360.0f;

		ai = null;
	}

	@Override
	public void execute(float secs) {
		// The cooldown only counts down while above 0.01, so it can stop slightly below zero;
		// shoot tests the same threshold.
		if (shootCooldown > 0.01f)
			shootCooldown -= secs;

		if (isDead()) {
			// Only a positive timer counts down. A negative value from die stays dead until
			// revive(sec) sets a timer, and once the timer crosses zero revive() respawns the
			// chicken.
			if (dead > 0) {
				dead -= secs;
				if (dead <= 0) {
					updateModelMatrix();
					revive();
				}
			}
			return;
		}

		// While held, the chicken follows the claw, any bounce is cancelled and it plays a
		// struggling animation.
		if (bound != null) {
			x = bound.x;
			y = bound.y;
			z = bound.z;

			anim = anim + (secs * 6.0f);
			bouncing = false;
			bounceOwner = null;
			lastWeapon = null;
			speed[0] = speed[1] = speed[2] = 0.0f;

			if (anim < 0.0f)
				anim = 0.0f;
			// When anim passes 1 it wraps, and a new target pose is drawn; the loop rerolls until
			// it differs from the previous target, so the blend never stands still.
			if (anim > 1.0f) {
				while (anim > 1)
					anim -= 1.0f;
				final int images[] = { 15, 18, 19, 20 };
				model1 = model2;
				do {
					model2 = images[(int) Math.floor(Math.random() * images.length)];
				} while (model2 == model1);
			}
			phase = anim - (float) Math.floor(anim);
			updateModelMatrix();
		} else
		if (bouncing) {
			// Bouncing is ballistic motion with gravity 9.81 and a tumble that advances ba by as
			// each second.
			x += speed[0] * secs;
			y += speed[1] * secs;
			z += speed[2] * secs;
			speed[1] -= 9.81f * secs;

			ba += as * secs;

			// Leaving the terrain kills the chicken and credits the hit to the farmer and weapon
			// that launched it.
			if (!isInside(game.terrain)) {
				die(-speed[0] * 0.2f, 0.3f, -speed[2] * 0.2f, false);
				game.chickenIsHit(this, bounceOwner, lastWeapon);
				return;
			}

			checkCollisions();

			// On ground contact the vertical speed reverses at half strength, horizontal speed
			// drops to 60% and spin to 65%. For example landings at -6, -3 and -1.5 rebound at 3,
			// 1.5 and 0.75, and the bounce ends at the last one because it is under 0.9.
			if ((speed[1] < 0.0f) && (y < game.terrain.getHeight(x, z))) {
				speed[1] *= -0.5f;
				speed[0] *= 0.6f;
				speed[2] *= 0.6f;
				as *= 0.65f;

				y = game.terrain.getHeight(x, z);
				game.playSound3D(game.resources.SOUND_FORK_ID, this, 2, 0.65f, 0.8f + (float) Math.random() * 0.4f);
				if (game.player == this) {
					// Vibration grows with rebound speed, capped so the total stays within 3 to
					// 43; a rebound of 3 gives i = 12 and vibrate(15).
					int i = (int) (speed[1] * 4.0f);
					if (i > 40)
						i = 40;
					game.vibrate(3 + i);
				}


				// A golf shot is scored only when its bounce ends, on ground or in water.
				if (speed[1] < 0.9f) {
					if (lastWeapon == WeaponType.WEAPON_GOLFCLUB)
						golfEnd();

					bouncing = false;
					bounceOwner = null;
					lastWeapon = null;
					speed[0] = speed[1] = speed[2] = 0.0f;
				}
			}

			// Falling below the water surface ends the bounce with a splash and switches to
			// swimming.
			if ((speed[1] < 0) && (y < swimOffset)) {
				if (Config.waterEffects) {
					Blood b = game.newObject(Blood.class);
					b.initializeWaterBig(x, y + 0.1f, z, speed[0] * 0.2f, -speed[1] * 0.4f, speed[2] * 0.2f);
					// The particle is advanced by 0.1 s before it is added.
					b.execute(0.1f);
					game.addParticle(b);
				}

				if (lastWeapon == WeaponType.WEAPON_GOLFCLUB)
					golfEnd();

				swimming = true;
				bouncing = false;
				bounceOwner = null;
				lastWeapon = null;

				y = swimOffset;
				speed[0] = speed[1] = speed[2] = 0.0f;

				// The index is 3 plus 0 or 1, choosing one of the two splash sounds at indices 3
				// and 4.
				game.playSound3D(game.resources.SOUND_WATER_SPLASH_ID[3+(int)(2*Math.random())], x, y, z, 3, 1.0f, 0.9f + (float) Math.random() * 0.2f);
			}

			anim += (secs * 6.0f);
			if (anim >= 1.0f) {
				// Wraps in steps of 0.99 until below 0.99, so anim 1.05 becomes 0.06; phase then
				// uses anim directly.
				while (anim >= 0.99f)
					anim -= 0.99f;
				final int images[] = { 15, 18, 19, 20 };
				model1 = model2;
				do {
					model2 = images[(int) Math.floor(Math.random() * images.length)];
				} while (model2 == model1);
			}

			if (anim < 0)
				anim = 0;
			phase = anim;
			updateModelMatrix();
		} else {
			// The brain, if one is set, runs before the movement below.
			if (ai != null)
				ai.think(secs);

			if (isFlying()) {
				flight.execute(secs);
				int previousModel = model1;
				// The flight cycle maps anim modulo 3 onto models 38 to 40. For anim 4.7, model1
				// is 39, model2 is 40 and phase is 0.7; the throw sound plays each time the cycle
				// returns to 38.
				model1 = (int) (anim - 3.0f * (float) Math.floor(anim / 3.0)) + 38;
				model2 = (model1 - 38 + 1) % 3 + 38;
				phase = anim - (float) Math.floor(anim);
				if (model1 == 38 && model1 != previousModel)
					game.playSound(game.resources.SOUND_THROW_ID, 3, 0.35f, 0.65f + (float) Math.random() * 0.25f);

				// check for impact
				if (y > 40.0f) {
					// Impact checks run in order: above height 40 the chicken dies burning, which
					// also unlocks an achievement for the player; then leaving the terrain,
					// landing in water, and hitting the ground.
					die(0.0f, 0.0f, 0.0f, true);
					game.chickenIsHit(this, null, WeaponType.WEAPON_CHICKEN_CRASH);
					if (game.player == this)
						Achievement.FLY_TOO_HIGH.unlock(game.ui);
				} else if (!isInside(game.terrain)) {
					die(-speed[0] * 0.3f, 0.4f, -speed[2] * 0.3f, Math.random() < 0.4);
					game.chickenIsHit(this, null, WeaponType.WEAPON_CHICKEN_CRASH);
				} else if (y < swimOffset) {
					Blood b = game.newObject(Blood.class);
					b.initializeWaterBig(x, y + 0.1f, z, speed[0] * 0.25f, -speed[1] * 0.4f, speed[2] * 0.25f);
					b.execute(0.1f);
					game.addParticle(b);

					flight.stop(false);
					swimming = true;

					y = swimOffset;
					speed[0] = speed[1] = speed[2] = 0.0f;

					game.playSound3D(game.resources.SOUND_WATER_SPLASH_ID[3+(int)(2*Math.random())], x, y, z, 3, 1.0f, 0.9f + (float) Math.random() * 0.2f);
				} else if (y < game.terrain.getHeight(x, z)) {
					// The dot product of the velocity with the vector that getHeight fills in
					// decides the outcome: below -3.5 the chicken dies, between -3.5 and -1 it
					// crash-bounces with doubled vertical speed, and otherwise it lands.
					float vec[] = new float[3];

					game.terrain.getHeight(x, z, vec);
					float impact = MatrixUtils.dotProduct(speed, 0, vec, 0);

					Log.d(tag, "impact: " + impact);
					if (impact < -3.5f) {
						die(-speed[0] * 0.3f, 0.4f, -speed[2] * 0.3f, Math.random() < 0.4);
						game.chickenIsHit(this, null, WeaponType.WEAPON_CHICKEN_CRASH);
					} else if (impact < -1.0f) {
						flight.stop(true);
						speed[0] *= 0.7f;
						speed[1] *= 2.0f;
						speed[2] *= 0.7f;
					} else {
						flight.stop(false);
					}
				}

				// Returns early because Flight has already set the position, so the terrain snap
				// below must not run.
				checkCollisions();
				return;
			}

			// Parsed as (moving and not sitting) or swimming, so a swimming chicken animates even
			// without input.
			if (((zspeed != 0) || (xspeed != 0)) && (!sit) || swimming) {
				if (swimming)
					anim += secs * 4.8f;

				if (!swimming)
					anim = anim + (secs * zspeed * game.config.chickenSpeed);

				// Moves along (sin a, cos a) for zspeed and along (cos a, -sin a) for xspeed,
				// scaled by 0.13 and chickenSpeed. With a = 90, zspeed = 1, secs = 1 and
				// chickenSpeed 1, x grows by 0.13.
				float s = (float) Math.sin(a * Math.PI / 180.0);
				float c = (float) Math.cos(a * Math.PI / 180.0);
				float scale = secs * 0.13f * game.config.chickenSpeed;
				x += (s * zspeed + c * xspeed) * scale;
				z += (c * zspeed - s * xspeed) * scale;
				// Walking cycles models 0 to 3: anim 5.3 gives model1 1, model2 2 and phase 0.3.
				model1 = (int) (anim - 4.0f * (float) Math.floor(anim / 4.0));
				model2 = (model1 + 1) % 4;
				phase = anim - (float) Math.floor(anim);
			} else {
				// Sitting lays eggs faster or slower depending on whether a hen house is set. At
				// most one egg is added per frame, and at the cap of 100 the new egg is dropped
				// without calling eggLayed.
				if (sit) {
					model1 = model2 = 23;
					if (henHouse == null)
						eggProduction += (secs * character.eggProduction * game.config.chickenSpeed);
					else
						eggProduction += (secs * character.eggProductionHenHouse * game.config.chickenSpeed);

					if (eggProduction > 1.0f) {
						eggProduction -= 1;
						eggs++;
						if (eggs > 100) {
							eggs = 100;
						} else
							eggLayed();
					}
				} else {
					model1 = model2 = 15;
				}
				phase = 0;
			}

			checkCollisions();

			// Leaving the hen house clears it; checkCollisions sets it again on entry.
			if (henHouse != null)
				if (!isInside(henHouse))
					henHouse = null;

			// After pushing out of terrain obstacles, ground below swimOffset means swimming, with
			// a bob of 0.05 amplitude driven by anim.
			resolveCollision(game.terrain);
			float h = game.terrain.getHeight(x, z);
			swimming = (h < swimOffset);
			if (swimming)
				y = swimOffset + (float) Math.sin(anim * 0.5f) * 0.05f;
			else
				y = h;
			updateModelMatrix();
		}
	}

	/**
	 * Scans every game object by index each call. A chicken is pushed aside and dies if this
	 * chicken is bouncing or flying, and a flying chicken dies with it and stops the scan.
	 * Harvesters use the inner tube when player is set and the outer tube otherwise. Hen houses,
	 * trees and farmers act as solid obstacles that kill a bouncing or flying chicken, and items
	 * are collected and removed.
	 */
	private void checkCollisions() {
		int i;

		for (i = 0; i < game.objects.size(); i++) {
			Object o = game.objects.get(i);
			if (o == this) continue;
			if (o instanceof Chicken) {
				Chicken c = (Chicken) o;
				if (!isInside(c)) continue;
				if (c.isDead()) continue;

				c.resolveCollision(this);

				if (bouncing || flight.flying) {
					c.die(speed[0] * 0.3f, speed[1] * 0.3f, speed[2] * 0.3f, false);
					game.chickenIsHit(c, bounceOwner, lastWeapon);
				}
				if (flight.flying) {
					die(speed[0] * 0.3f, speed[1] * 0.3f, speed[2] * 0.3f, false);
					game.chickenIsHit(this, null, WeaponType.WEAPON_CHICKEN_CRASH);
					return;
				}
			} else if (o instanceof Harvester) {
				Harvester h = (Harvester)o;
				BoundingTube tube = h.inner;
				if (h.player == null)
					tube = h.outer;
				if (!isInside(tube)) continue;

				resolveCollision(tube);
				if (bouncing || flight.flying) {
					die(-speed[0] * 0.3f, 0.4f, -speed[2] * 0.3f, false);
					game.chickenIsHit(this, bounceOwner, lastWeapon);
				}
			} else if (o instanceof HenHouse) {
				if (!o.isInside(this)) continue;
				if (o == this.henHouse)
					continue;

				// A chicken whose top is below 0.85 above the hen house base enters it; otherwise
				// the house blocks it.
				if ((y + height) < (o.y + 0.85)) {
					/* low enough to enter the henhouse */
					henHouse = (HenHouse) o;
				} else {
					resolveCollision(o);
					if (bouncing || flight.flying) {
						die(-speed[0] * 0.3f, 0.4f, -speed[2] * 0.3f, false);
						game.chickenIsHit(this, bounceOwner, lastWeapon);
					}
				}
			} else if (o instanceof Tree) {
				if (o.isInside(this)) {
					resolveCollision(o);
					if (bouncing || flight.flying) {
						die(-speed[0] * 0.3f, 0.4f, -speed[2] * 0.3f, false);
						game.chickenIsHit(this, bounceOwner, lastWeapon);
						if ((bounceOwner == game.player) && (lastWeapon == WeaponType.WEAPON_GOLFCLUB))
							Achievement.GOLF_CHICKEN_AT_TREE.unlock(game.ui);
					}
				}
			} else if (o instanceof Item) {
				Item t = (Item) o;
				if (!o.isInside(this)) continue;
				if (!t.isReady()) continue;
				if (collectItem(t))
					o.remove();
			} else if (o instanceof Farmer) {
				Farmer f = (Farmer) o;
				// Farmers in a vehicle, dead farmers and the farmer who launched this chicken are
				// skipped.
				if (f.vehicle != null) continue;

				if (f.isDead()) continue;
				if (!isInside(f)) continue;
				if (o == bounceOwner) continue;
				resolveCollision(o);
				if (bouncing || flight.flying) {
					die(-speed[0] * 0.3f, 0.4f, -speed[2] * 0.3f, false);
					game.chickenIsHit(this, null, WeaponType.WEAPON_CHICKEN_KAMIKAZE);
					// The farmer takes 20 damage, counted as a chicken bounce while bouncing and
					// as kamikaze otherwise.
					game.farmerIsHit(f, this, bouncing ? WeaponType.WEAPON_CHICKEN_BOUNCE : WeaponType.WEAPON_CHICKEN_KAMIKAZE, 20.0f);
				}
			}
		}
	}

	/**
	 * Does nothing here; subclasses can override it.
	 */
	public void hasHit(Farmer farmer) {
	}

	/**
	 * Being grabbed cancels any bounce and flight and shows a struggling pose.
	 */
	public void bind(Gardenclaw c) {
		bound = c;
		bouncing = false;
		speed[0] = speed[1] = speed[2] = 0.0f;
		flight.stop(false);
		model1 = 15;
		model2 = 18;
	}

	public boolean isDead() {
		// Any nonzero timer counts as dead, including the pending revive countdown.
		return (dead != 0.0f);
	}

	protected void updateModelMatrix() {
		// Skipped while flying because render uses flight.matrix, and the bound case is rebuilt in
		// render from the claw.
		if (isFlying()) return;
		synchronized (mModelMatrix) {
			if (bound == null) {
				mModelMatrix.clear();
				mModelMatrix.translate(x, y, z);
				if (bouncing) {
					// The tumble rotates by ba about the random axis around a pivot 0.25 above the
					// feet.
					mModelMatrix.translate(0, 0.25f, 0).pushAndRotate(ba, ax, ay, az).translate(0, -0.25f, 0);
				} else if (swimming) {
					mModelMatrix.pushAndRotate((float) Math.sin(anim * 0.21f) * 7.0f + (float) Math.cos(anim * 0.2f) * 5.0f, 1, 0, 0);
					mModelMatrix.pushAndRotate((float) Math.cos(anim * 0.33f) * 7.0f + (float) Math.sin(anim * 0.43f) * 5.0f, 0, 0, 1);
				} else
					game.terrain.alignToTerrain(mModelMatrix.m, mModelMatrix.position, x, z);
				// Heading is applied last, so it sits innermost after the terrain or tumble
				// rotation.
				mModelMatrix.pushAndRotate(a, 0, 1, 0);
			}
		}
	}

	@Override
	public void render(final float[] PV) {
		if (isRemoving || isDead()) return;
		if (!isVisible(PV)) return;

		game.resources.modelShader.activate();
		synchronized (mModelMatrix) {
			Gardenclaw b = bound;

			if (isFlying()) {
				ModelShader.setModelMatrix(flight.matrix);
			} else if (b != null) {
				mModelMatrix.clear();
				b.calculatePosition(mModelMatrix.m, mModelMatrix.position);
				b.getMatrix(mModelMatrix.m, mModelMatrix.position);
				mModelMatrix.translate(0, -0.2f, 0).activate();
			} else
				mModelMatrix.activate();

			Models.draws(model1, model2, phase);
			// The hat transform is pushed on the stack and popped after drawing, which restores
			// the body matrix; the hat model is Hat.getHatIndex(hat) plus 29.
			if (hat > 0) {
				mModelMatrix.translate(-0.255f, 0.175f, 0.001f).pushAndRotate(-90.0f,0,1,0).scale(0.28f, 0.28f, 0.28f).activate();
				Models.draw(Hat.getHatIndex(hat) + 30 - 1);
				mModelMatrix.pop();
			}
		}
	}

	/**
	 * Returns false here, so the chicken collects nothing unless a subclass overrides it.
	 */
	public boolean collectItem(final Item t) {
		return false;
	}

	public void die(float dx, float dy, float dz, boolean fire) {
		// Sounds and particles follow the Config flags; a burning gib with fire is only used when
		// fire is requested, fire is enabled and flowerMode is off, and plain gibs are used
		// otherwise.
		if (!Config.flowerMode) {
			if (Config.blood)
				game.playSound3D(game.resources.SOUND_SPLAT_ID, this, 2, 0.7f, 0.7f + (float) Math.random() * 0.4f);
			if (Config.gibs)
				game.playSound3D(game.resources.SOUND_BODYSPLAT_ID, this, 2, 1.0f, 0.8f + (float) Math.random() * 0.4f);
			if (Config.feathers)
				game.playSound3D(game.resources.SOUND_FLOWER1_ID, this, 2, 1.0f, 0.8f + (float) Math.random() * 0.4f);
			game.censorBeep(0.4f);
		} else {
			if (Config.blood)
				game.playSound3D(game.resources.SOUND_FLOWER1_ID, this, 2, 1.0f, 0.8f + (float) Math.random() * 0.4f);
			if (Config.gibs)
				game.playSound3D(game.resources.SOUND_BODYSPLAT_ID, this, 2, 1.0f, 0.8f + (float) Math.random() * 0.4f);
		}

		if (Config.blood) {
			Blood blood = game.newObject(Blood.class);
			blood.initialize(x, y + 0.4f, z, dx, dy, dz);
			game.addParticle(blood);
		}

		if (Config.feathers) {
			Feather f = game.newObject(Feather.class);
			f.initialize(x, y + 0.25f, z, dx, dy, dz, 1.0f);
			game.addParticle(f);
		}

		if (fire && Config.fire && !Config.flowerMode) {
			if (Config.gibs) {
				FireGib gib = game.newObject(FireGib.class);
				gib.initialize(x, y, z, dx, dy, dz);
				game.addParticle(gib);
				Fire f = game.newObject(Fire.class);
				f.initialize(gib);
				game.addParticle(f);
			}
		} else if (Config.gibs) {
			Gibs gibs = game.newObject(Gibs.class);
			gibs.initialize(x, y, z, dx, dy, dz);
			game.addParticle(gibs);
		}

		if (bouncing && (lastWeapon == WeaponType.WEAPON_GOLFCLUB))
			golfEnd();
		// Sets the negative dead value, so the chicken stays dead until revive(sec), and releases
		// the claw on both sides.
		dead = -1.0f;
		if (bound != null)
			bound.bound = null;
		bound = null;
		bouncing = false;
		flight.stop(false);
	}

	/**
	 * Schedules a respawn after sec seconds, counted down in execute. A value of 0 makes the
	 * chicken alive at once without repositioning it, and a negative value keeps it dead.
	 */
	public void revive(float sec) {
		dead = sec;
		speed[0] = speed[1] = speed[2] = 0.0f;
	}

	/**
	 * Respawns at a random position with the default egg count, a reset brain and a 0.4 s throw
	 * cooldown.
	 */
	public void revive() {
		dead = 0;
		eggs = character.eggDefaultQuantity;
		if (ai != null)
			ai.reset();
		shootCooldown = 0.4f;
		game.randomizePosition(this);
		speed[0] = speed[1] = speed[2] = 0;
		updateModelMatrix();
	}

	public void shoot(float dir, float power) {
		if (shootCooldown > 0.01f) return;
		if (isDead()) return;

		// The cooldown is set before the bounce, sit and egg checks, so a failed throw still has
		// to wait; it is (eggThrowDelay + up to 0.1) / chickenSpeed.
		shootCooldown = (character.eggThrowDelay + (float) Math.random() * 0.1f) / game.config.chickenSpeed;
		if (bouncing || sit) return;

		if (eggs == 0 || (henHouse != null)) return;
		eggs--;

		Egg e = game.newObject(Egg.class);

		float s = (float) Math.sin(a * Math.PI / 180.0);
		float c = (float) Math.cos(a * Math.PI / 180.0);

		// The egg starts 0.4 along (-sin a, -cos a), the horizontal direction the throw speed
		// takes when cos(dir) is positive, and 0.4 up.
		float px = x - s * 0.4f;
		float py = y + 0.4f;
		float pz = z - c * 0.4f;

		if (isFlying()) {
			float f = 0.23f;
			// In flight, eggs alternate 0.23 to each side depending on whether the remaining count
			// is odd.
			if (eggs % 2 != 0) f = -0.23f;
			px -= c * f;
			pz += f * s;
		}

		// The chicken's own walking velocity in world terms, using the same formula as movement;
		// lz is added to the x component and lx to the z component, so the egg inherits the
		// chicken's motion.
		float lz = (zspeed * s + xspeed * c) * 0.13f * game.config.chickenSpeed;
		float lx = (zspeed * c - xspeed * s) * 0.13f * game.config.chickenSpeed;

		e.initialize(px, py, pz, character.eggDamage * game.config.eggDamage, this);
		// dir splits power into a horizontal part, power times cos(dir), and a vertical part,
		// power times sin(dir); dir = 0 throws flat.
		e.setSpeed(-(float) Math.cos(dir) * (power * s) + lz, (float) Math.sin(dir) * power, -(float) Math.cos(dir) * (power * c) + lx);
		game.addObject(e);
		game.playSound3D(game.resources.SOUND_THROW_ID, this, 1, 0.45f, 1.0f);

		if (isFlying())
			shootCooldown *= 0.4f;
	}

	/**
	 * Adds to the current velocity instead of replacing it, starts the bounce, records the launch
	 * point and picks a random tumble axis with a spin of 210 to 295 degrees per second in either
	 * direction.
	 */
	public void setSpeed(float x, float y, float z, Farmer bounceOwner, WeaponType weapon) {
		bouncing = true;
		this.bounceOwner = bounceOwner;
		swimming = false;
		flight.stop(false);
		lastWeapon = weapon;
		launchX = this.x;
		launchY = this.y;
		launchZ = this.z;
		speed[0] += x;
		speed[1] += y;
		speed[2] += z;
		ax = (float) Math.random() * 2.0f - 1.0f;
		ay = (float) Math.random() * 2.0f - 1.0f;
		az = (float) Math.random() * 0.6f + 0.08f;
		if (Math.random() < 0.5)
			az = -az;
		as = (float) Math.random() * 85.0f + 210.0f;
		if (Math.random() < 0.5)
			as = -as;
		ba = 0.0f;

		model1 = 15;
		model2 = 18;
	}

	public void golfEnd() {
		float dx = x - launchX;
		float dy = y - launchY;
		float dz = z - launchZ;

		// Straight-line distance from launch: launched at (0,0,0) and ended at (3,0,4) gives 5.
		float range = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

		game.golfScore(bounceOwner, range);
	}

	public void eggLayed() {
	}

	public final boolean isFlying() {
		return flight.flying;
	}

	class Flight {
		/**
		 * World transform of the flying chicken, used for drawing and as the source of its
		 * position. tmp holds two 4x4 matrices at offsets 0 and 16, and tmpv holds scratch
		 * vectors.
		 */
		private final float matrix[] = new float[16];
		private final float tmp[] = new float[32];
		private final float tmpv[] = new float[16];
		private final float power = 105.0f;
		private float yaw, pitch, roll;
		private float throttle = 0.0f;
		private boolean flying = false;
		private boolean locked = false;

		Flight() {
			Matrix.setIdentityM(matrix, 0);
		}

		void start(float initialThrust) {
			// Ignored while already flying. The start velocity (0, 1.5, -1.5) is rotated by
			// heading a and pitch -ax, the chicken is raised 0.4, and yaw takes over the heading.
			if (flying) return;

			float startSpeed[] = {
					0, 1.5f, -1.5f, 0
			};

			roll = pitch = yaw = 0.0f;
			throttle = initialThrust;
			lastWeapon = WeaponType.WEAPON_CHICKEN_CRASH;
			y += 0.4f;

			Matrix.setIdentityM(tmp, 16);
			Matrix.rotateM(tmp, 16, a, 0, 1, 0);
			Matrix.rotateM(tmp, 16, -ax, 1, 0, 0); // incl. extra pitch
			Matrix.multiplyMV(speed, 0, tmp, 16, startSpeed, 0);

			swimming = false;
			ay = a;
			az = 0.0f;

			updateMatrix(0);
			flying = true;
		}

		void stop(boolean crash) {
			// Reads the new heading from the flight matrix: its z axis, with translation cleared,
			// gives a = atan2(x, z) in degrees. A crash turns into a bounce that keeps the current
			// speed, while a normal stop zeroes the velocity.
			if (!flying) return;
			flying = false;
			xspeed = zspeed = 0;
			matrix[12] = matrix[13] = matrix[14] = 0.0f;
			matrix[15] = 1.0f;

			float vn[] = {0, 0, 0, 0, 0, 0, 1, 0};
			Matrix.multiplyMV(vn, 0, matrix, 0, vn, 4);
			a = (float) (Math.atan2(vn[0], vn[2]) * 180.0 / Math.PI);

			if (crash) {
				bouncing = true;
				lastWeapon = WeaponType.WEAPON_CHICKEN_BOUNCE;
				bounceOwner = null;

				ay = (float) Math.random() * 2.0f - 1.0f;
				az = (float) Math.random() * 0.6f + 0.08f;
				if (Math.random() < 0.5)
					az = -az;
				as = (float) Math.random() * 85.0f + 210.0f;
				if (Math.random() < 0.5)
					as = -as;
				ba = 0.0f;

				model1 = 15;
				model2 = 18;
			} else {
				speed[2] = speed[1] = speed[0] = 0;
				model1 = 15;
				model2 = 18;
				az = 0.0f;
			}
		}

		void addYaw(float f) {
			// Pilot inputs in degrees per second; executeSimple adds pitch to ax and yaw to ay,
			// scaled by secs.
			yaw += f;
		}

		void addPitch(float f) {
			pitch += f;
		}

		void addRoll(float f) {
			roll += f;
		}

		void setYaw(float f) {
			yaw = f;
		}

		void setPitch(float f) {
			pitch = f;
		}

		public void lock() {
			// While locked, the inputs keep their value instead of decaying.
			locked = true;
		}

		private void updateMatrix(float secs) {
			// Builds the rotation from ay, -ax and -az, with roll scaled by 1.3, as a quaternion
			// into tmp at 16, and a translation to the position plus speed times secs into tmp at
			// 0. matrix = T * R, so its translation is the next position.
			float yaw    = ay * (float) Math.PI / 180.0f;
			float pitch  = -ax * (float) Math.PI / 180.0f;
			float roll   = -az * (float) Math.PI / 180.0f;
			roll *= 1.3f;
			Log.d(tag, String.format("yaw=%.2f, pitch=%.2f, roll=%.2f", yaw, pitch, roll));

			MatrixUtils.setYawPitchRoll(tmpv, 0, yaw, pitch, roll);
			MatrixUtils.setRotateQuaternionM(tmp, 16, tmpv, 0);
			Matrix.setIdentityM(tmp, 0);
			Matrix.translateM(tmp, 0, x, y, z);
			Matrix.translateM(tmp, 0, speed[0] * secs, speed[1] * secs, speed[2] * secs);

			Matrix.multiplyMM(matrix, 0, tmp, 0, tmp, 16);
		}

		private void executeSimple(float secs) {
			anim = anim + (secs * (throttle + 3.0f) * 0.5f);

			{
				// Horizontal speed keeps 0.25 to the power secs and vertical speed 0.95 to the
				// power secs; at secs 0.5 horizontal speed halves.
				float damping = (float) Math.pow(0.25f, secs);
				float gravity = (float) Math.pow(0.95f, secs);
				speed[0] *= damping;
				speed[1] *= gravity;
				speed[2] *= damping;
			}

			for (int i = 0; i < 16; i++)
				tmp[i] = matrix[i];
			tmp[14] = 0;
			tmp[13] = 0;
			tmp[12] = 0;
			// Inverting the rotation-only copy in tmp at 0 turns world velocity into the chicken's
			// local frame, giving xspeed sideways and zspeed along local z.
			Matrix.invertM(tmp, 16, tmp, 0);

			MatrixUtils.setV(tmpv, 0, speed[0], speed[1], speed[2], 0.0f);
			Matrix.multiplyMV(tmpv, 4, tmp, 16, tmpv, 0);

			xspeed = tmpv[4];
			zspeed = tmpv[6];

			// Roll decays and leans against sideways slip.
			az *= 0.6f;
			az += -tmpv[4] * 9.0f * 0.4f;

			tmpv[0] = 0;
			// Lift scales with MatrixUtils.sqrtaf of the local z speed, and thrust along local -z
			// is about 0.91 times throttle, since power is 105.
			tmpv[1] = -3.5f * MatrixUtils.sqrtaf(tmpv[6]);
			// gain affected by throttle
			tmpv[2] = -throttle * ((power / 130.0f) + 0.1f);
			// The velocity component along local up, scaled by 1.5, is subtracted from the lift.
			tmpv[3] = 0;
			MatrixUtils.setV(tmpv, 4, 0, 1.5f, 0, 0);
			Matrix.multiplyMV(tmpv, 8, tmp, 0, tmpv, 4);
			tmpv[1] -= MatrixUtils.dotProduct(speed, 0, tmpv, 8);
			// gravity & acceleration
			Matrix.multiplyMV(tmpv, 4, tmp, 0, tmpv, 0);

			// After the local force is rotated to world, gravity 8.5 is subtracted and the
			// velocity integrated over secs.
			tmpv[5] -= 8.5f;
			speed[0] += tmpv[4] * secs;
			speed[1] += tmpv[5] * secs;
			speed[2] += tmpv[6] * secs;

			tmpv[5] *= 0.5f;
			{
				// Half of the vertical force, taken back into the local frame, pitches ax at 0.15
				// per unit, converted from radians to degrees.
				Matrix.multiplyMV(tmpv, 0, tmp, 16, tmpv, 4);
				ax += MatrixUtils.sqrtaf(tmpv[1]) * 0.15f * secs * 180.0f / (float) Math.PI;
			}

			ax += -pitch * secs;
			ay += yaw * secs;

			{
				float damping = (float) Math.pow(0.25f, secs);
				// Pitch decays as 0.0625 to the power secs, the square of the 0.25 damping.
				ax *= damping * damping;
			}

			updateMatrix(secs);

			// The position comes back from the translation that updateMatrix advanced by speed
			// times secs, and the heading follows yaw.
			x = matrix[12];
			y = matrix[13];
			z = matrix[14];

			a = ay;

			if (!locked) {
				float damping = (float) Math.pow(0.25f, secs);
				yaw *= damping;
				pitch *= damping;
				roll *= damping;
			}
		}

		void execute(float secs) {
			executeSimple(secs);
		}

		void unlock() {
			locked = false;
		}

		void unlockIfZero() {
			// Unlocks only when every input has returned exactly to zero.
			if (yaw == 0 && roll == 0 && pitch == 0)
				unlock();
		}
	}

}
