/*
 * Drives a computer-controlled farmer one frame at a time from think. With no weapon and no
 * vehicle it walks toward the closest attachable one; otherwise it hands the frame to the control
 * method for its harvester or weapon type. Each control method first calls the timed updateTarget,
 * which keeps a chicken target and two countdowns across frames: fixTimeout re-picks the nearest
 * chicken, and giveupTimeout forces a switch to a different one. The control methods then turn the
 * farmer or harvester toward the target, set speed, acceleration or pitch, and fire once the
 * squared distance is inside that weapon's range.
 */
package de.fenverio.ct.game.objects.farmer;

import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.collision.BoundingTube;
import de.fenverio.ct.game.objects.Brain;
import de.fenverio.ct.game.objects.Gardenclaw;
import de.fenverio.ct.game.objects.Golfclub;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.PlasmaCannon;
import de.fenverio.ct.game.objects.Vehicle;
import de.fenverio.ct.game.objects.Weapon;
import de.fenverio.ct.game.objects.chicken.Chicken;

/**
 * Default {@link Farmer} brain, which can drive a harvester and
 * use a plasma cannon, gardenclaw or golfclub.
 */
public class DefaultFarmerBrain implements Brain
{
	/**
	 * Current harvester steering, moved toward the wanted value by at most 130 per second so the
	 * wheel turns gradually.
	 */
	float steering;
	Chicken target;
	/**
	 * Countdown in seconds; when it drops below zero a different chicken is chosen and both
	 * countdowns restart.
	 */
	float giveupTimeout;
	/**
	 * Countdown in seconds; when it drops below zero while a target is held, the nearest chicken
	 * is chosen again.
	 */
	float fixTimeout;
	Farmer farmer;
	Game game;

	/**
	 * Walking speed of the farmer, taken from the game config.
	 */
	final float walking_speed;

	public DefaultFarmerBrain(Game game, Farmer farmer) {
		this.giveupTimeout = 0;
		this.fixTimeout = 0;
		this.farmer = farmer;
		this.game = game;
		walking_speed = game.config.playerWalkingSpeed;
	}

	@Override
	public void reset() {
		target = null;
		steering = 0;
	}

	/**
	 * Find the nearest available chicken as new target,
	 * skipping the given one.
	 */
	void updateTarget(Chicken no) {
		target = null;
		float mind = 0f;

		int n = game.objects.size();

		for (int i = 0; i < n; i++) {
			de.fenverio.ct.game.objects.Object obj = game.objects.get(i);

			if (!(obj instanceof Chicken))
				continue;
			Chicken chicken = (Chicken) obj;
			if (chicken == no)
				continue;
			if (chicken.isDead())
				continue;
			if (chicken.henHouse != null)
				continue;

			// Swimming chickens are ignored 70% of the time, so they are picked less often but not
			// never.
			if (chicken.swimming && Math.random() < 0.7f)
				continue;

			if (chicken.isFlying() && chicken.y - farmer.y > 1.5f)
				continue;

			// When a chicken is excluded, each candidate is skipped with 70% chance, so the
			// replacement is random rather than the next nearest; if all are skipped the target
			// stays null.
			if (no != null && Math.random() < 0.7f)
				continue;

			float d = obj.getDistance2(farmer);
			// Distances are squared; the target == null test lets the first candidate win even
			// though mind starts at 0.
			if (d < mind || target == null) {
				target = chicken;
				mind = d;
			}
		}
	}

	void updateTarget(float deltaTime, float fixtime, float giveuptime) {
		// Countdowns only decrease while non-negative, so they stop just below zero until reset.
		if (fixTimeout >= 0)
			fixTimeout -= deltaTime;

		if (giveupTimeout >= 0)
			giveupTimeout -= deltaTime;

		if (target != null) {
			if (target.isDead() || target.isRemoving || target.henHouse != null)
				target = null;

			// This runs even when the target was dropped above, so an expired fixTimeout also
			// replaces a dead target with the nearest chicken.
			if (fixTimeout < 0) {
				updateTarget(null);
				fixTimeout = fixtime;
			}
		}

		if (target == null || giveupTimeout < 0) {
			// A null target means no chicken is excluded and there is no random skip; otherwise
			// the current target is avoided.
			updateTarget(target);
			giveupTimeout = giveuptime;
			fixTimeout = fixtime;
		}
	}

	protected final float rotateTo(float x, float z, float rate) {
		float angle = (float) Math.atan2(farmer.x - x, farmer.z - z) * 180f / (float) Math.PI;
		// Shifts the angle by whole turns to the value nearest the current heading, e.g. angle 170
		// with ay -170 becomes -190, leaving a 20 degree gap instead of 340.
		while (angle > farmer.ay) {
			if (Math.abs((angle - 360f) - farmer.ay) >= Math.abs(angle - farmer.ay))
				break;
			angle -= 360f;
		}
		while (angle < farmer.ay) {
			if (Math.abs((angle + 360f) - farmer.ay) >= Math.abs(angle - farmer.ay))
				break;
			angle += 360f;
		}

		// Turns by rate*180 degrees; callers pass deltaTime, giving 180 degrees per second.
		if (angle > farmer.ay)
			farmer.ay += rate * 180.0f;

		if (angle < farmer.ay) {
			farmer.ay += -rate * 180.0f;
			if (angle > farmer.ay)
				farmer.ay = angle;
		}
		return Math.abs(farmer.ay - angle);
	}

	final float rotateTo(BoundingTube tube, float rate) {
		return rotateTo(tube.x, tube.z, rate);
	}

	void controlHarvester(Harvester harvester, float deltaTime) {
		updateTarget(deltaTime, 5.0f, 8.5f);

		if (target == null) {
			harvester.setSteering(0);
			return;
		}

		float angle = (float) Math.atan2(harvester.x - target.x, harvester.z - target.z) * 180f / (float) Math.PI;
		while (angle > harvester.ay) {
			if (Math.abs((angle - 360f) - harvester.ay) >= Math.abs(angle - harvester.ay))
				break;
			angle -= 360f;
		}
		while (angle < harvester.ay) {
			if (Math.abs((angle + 360f) - harvester.ay) >= Math.abs(angle - harvester.ay))
				break;
			angle += 360f;
		}

		// Four units of steering per degree of error, capped at ±65, e.g. a 10 degree error gives
		// 40.
		float steer = (harvester.ay - angle) * 4.0f;
		if (steer > 65.0f)
			steer = 65.0f;
		if (steer < -65.0f)
			steer = -65.0f;
		float acc_c = 1.0f;

		float r = Math.abs(harvester.ay - angle);
		// If the chicken is behind (over 90 degrees off) and more than 4.5 s have passed since the
		// last switch (giveup time 8.5), go straight when close (squared distance under 55) or
		// slow to 30% acceleration.
		if (r > 90 && giveupTimeout < 4.0f) {
			if (harvester.getDistance2(target) < 55.0f)
				steer = 0;
			else
				acc_c = 0.3f;
		}
		if (steering > steer) {
			steering -= deltaTime * 130;
			if (steering < steer)
				steering = steer;
		} else if (steering < steer) {
			steering += deltaTime * 130;
			if (steering > steer)
				steering = steer;
		}

		harvester.setAcceleration(game.config.harvesterAcceleration * acc_c);
		harvester.setSteering(steering);
	}

	void controlPlasmaCannon(PlasmaCannon cannon, float deltaTime) {
		updateTarget(deltaTime, 3.0f, 12.0f);

		if (target == null) {
			farmer.setSpeed(0, 0);
			return;
		} else {
			// Walks at 80% of the normal walking speed while aiming the cannon.
			farmer.setSpeed(0, -walking_speed * 0.8f);
		}

		rotateTo(target, deltaTime);
		// set pitch
		float d2 = target.getDistance2(farmer);

		float y1 = farmer.y + 0.7f * farmer.height;

		// Pitch from a point at 70% of the farmer's height to the middle of the chicken's height,
		// then lowered by 0.012 degrees per squared metre, e.g. 1.2 degrees at 10 m.
		float angle = (float) Math.atan2(y1 - target.y - 0.5f * target.height, Math.sqrt(d2)) * 180f / (float) Math.PI;
		farmer.ax = angle - 0.012f * d2;

		// only shoot if within 25m
		if (d2 > 25f * 25f)
			return;

		if (cannon.canShoot())
			cannon.shootDown();
	}

	void controlGardenclaw(Gardenclaw gclaw, float deltaTime) {
		updateTarget(deltaTime, 1.0f, 9.0f);

		if (target == null) {
			farmer.setSpeed(0, 0);
			return;
		}

		// A chicken with a non-null bound is dropped, and a new target is chosen on the next
		// frame.
		if (target.bound != null) {
			target = null;
			return;
		} else {
			farmer.setSpeed(0, -walking_speed);
		}

		rotateTo(target, deltaTime);

		// set pitch
		float d2 = target.getDistance2(farmer);

		farmer.ax = 35;

		// only shoot in area
		if (d2 > 3.4f)
			return;

		// don't shoot twice ;)
		if (!gclaw.isShooting()) {
			gclaw.shootDown();
			gclaw.shootUp();
		}
	}

	void controlGolfclub(Golfclub golfclub, float deltaTime) {
		updateTarget(deltaTime, 1.0f, 9.0f);

		if (target == null) {
			farmer.setSpeed(0, 0);
			return;
		}

		if (target.bound != null) {
			target = null;
			return;
		} else {
			farmer.setSpeed(0, -walking_speed);
		}

		rotateTo(target, deltaTime);

		// set pitch
		float d2 = target.getDistance2(farmer);

		farmer.ax = 15;

		// only shoot in area
		if (d2 > 7.5f)
			return;

		// don't shoot twice ;)
		if (golfclub.isShooting())
			return;

		golfclub.shootDown();

		// Below 2 m (squared 4) the swing is released at once; otherwise shootUp is not called in
		// this frame.
		if (d2 < 2.f * 2.0f)
			golfclub.shootUp();
	}

	@Override
	public void think(float deltaTime) {
		// While walking toward a weapon, none of the control methods below apply, because weapon
		// and vehicle are both still null.
		if (farmer.weapon == null && farmer.vehicle == null) {
			BoundingTube closest = findWeapon();
			if (closest == null) {
				farmer.setSpeed(0, 0);
				return;
			}
			farmer.setSpeed(0, -walking_speed);
			rotateTo(closest, deltaTime);
		}

		if (farmer.vehicle instanceof Harvester)
			controlHarvester((Harvester) farmer.vehicle, deltaTime);

		if (farmer.weapon instanceof PlasmaCannon)
			controlPlasmaCannon((PlasmaCannon) farmer.weapon, deltaTime);

		if (farmer.weapon instanceof Gardenclaw)
			controlGardenclaw((Gardenclaw) farmer.weapon, deltaTime);

		if (farmer.weapon instanceof Golfclub)
			controlGolfclub((Golfclub) farmer.weapon, deltaTime);

	}

	/**
	 * @return the nearest unused weapon or vehicle that can be attached, or null if there is none.
	 */
	public BoundingTube findWeapon() {
		float mindist = 0;
		BoundingTube nearest = null;

		for (int i = 0; i < game.objects.size(); i++) {
			BoundingTube tube = game.objects.get(i);

			if (!(tube instanceof Vehicle) && !(tube instanceof Weapon))
				continue;

			// An object that is both a Vehicle and a Weapon must pass both canAttach checks.
			if (tube instanceof Vehicle && !((Vehicle) tube).canAttach())
				continue;

			if (tube instanceof Weapon && !((Weapon) tube).canAttach())
				continue;

			float d = tube.getDistance2(farmer);
			if (d < mindist || nearest == null) {
				nearest = tube;
				mindist = d;
			}
		}

		return nearest;
	}
}
