/*
 * Drives a chicken that picks a target among player-driven harvesters and living farmers not in a
 * vehicle, then flees from it, hides, approaches it or throws eggs at it, depending on distance,
 * egg count and whether the chicken sits or swims. Every frame think runs; once per
 * character.tickTime it refreshes target and henHouse through updateInventory and then lets
 * updateStrategy set the sit flag and a goX/goZ waypoint. While a waypoint is active the chicken
 * only steers toward it. Otherwise the target logic runs, and with no target it falls back to
 * SimpleBrain's wandering. A honking harvester's squared distance counts at 0.4 times its value,
 * so it is noticed and fled from earlier.
 */
package de.fenverio.ct.game.objects.chicken;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.collision.BoundingTube;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.HenHouse;
import de.fenverio.ct.game.objects.Object;
import de.fenverio.ct.game.objects.farmer.Farmer;

public class EnhancedBrain extends SimpleBrain {
	protected Game game;
	protected Character character;
	protected HenHouse henHouse;
	protected Object target;

	/**
	 * Waypoint in world x/z. think follows it only while both values are positive, so -1 (or the
	 * initial 0) disables it.
	 */
	float goX, goZ;

	public EnhancedBrain(Chicken chicken) {
		super(chicken);
		game = chicken.game;
		character = chicken.character;
		target = null;
		// A random start phase spreads the chickens' decision ticks across different frames.
		elapsed = (float) Math.random() * character.tickTime;
	}

	/**
	 * The target angle is first shifted by whole turns of 360 toward chicken.a so that the turn
	 * takes the short way: angle 350 with a = 10 becomes -10. Then a moves by
	 * omega*chickenSpeed*dt toward it, and a downward step stops at angle. Returns the remaining
	 * gap in degrees.
	 */
	protected final float rotateToAngle(float angle, float dt) {
		while (angle > chicken.a && Math.abs(angle-360 - chicken.a) < Math.abs(angle - chicken.a))
			angle -= 360;

		while (angle < chicken.a && Math.abs(angle+360 - chicken.a) < Math.abs(angle - chicken.a))
			angle += 360;

		if (angle > chicken.a)
			chicken.a += dt * character.omega * game.config.chickenSpeed;

		if (angle < chicken.a) {
			chicken.a -= dt * character.omega * game.config.chickenSpeed;
			if (angle > chicken.a)
				chicken.a = angle;
		}

		return Math.abs(chicken.a - angle);
	}

	/**
	 * The atan2 arguments are reversed relative to rotateTo, giving the heading 180 degrees from
	 * the one rotateTo computes for the same point.
	 */
	protected final float rotateAway(BoundingTube a, float dt) {
		return rotateToAngle((float)Math.atan2(a.x - chicken.x, a.z - chicken.z) * 180 / (float)Math.PI, dt);
	}

	protected final float rotateTo(float x, float z, float dt) {
		return rotateToAngle((float)Math.atan2(chicken.x - x, chicken.z - z) * 180 / (float)Math.PI, dt);		
	}

	protected final float rotateTo(BoundingTube a, float dt) {
		return rotateTo(a.x, a.z, dt);
	}

	// calculates the y for the distance d at the angle 'angle' for the object to hit
	private final float getThrowY(float d, float angle, float v) {
		// The angle here is in radians, unlike the degrees used by rotateToAngle.
		final float s = (float) Math.sin(angle);
		final float c = (float) Math.cos(angle);
		final float vy = v * s + 0.4f;

		final float vnull2 = v * c * v * c + vy * vy;
		final float g = 8.0f;

		// Height equals tan·d, minus the gravity drop g·d²/(2·vnull2·c²), plus 0.4·d divided by
		// sqrt(vnull2)·c.
		return ((s / c) * d) - ((g * d * d) / (2 * vnull2 * c * c)) + (0.4f * d) / ((float) Math.sqrt(vnull2) * c);
	}

	protected void shoot(BoundingTube a) {
		float d = (float)Math.sqrt((chicken.x - a.x) * (chicken.x - a.x) +
				(chicken.z - a.z) * (chicken.z - a.z));

		float dy = a.y - chicken.y + 0.35f;

		// V is random in [eggThrowSpeed, eggThrowSpeed + 1).
		float V = character.eggThrowSpeed + (float) Math.random() * 1.0f;

		// If no angle lands within 3.5 of dy, uy keeps its default of π/4 (45 degrees).
		float best = 3.5f;
		float uy = 0.7853982f;

		// pick the launch angle whose height at distance d comes closest to dy
		for (float u = -0.8f; u < Math.PI / 2.0f; u += 0.1f) {
			// u steps by 0.1 from -0.8 to just below π/2, which is about 24 trial angles.
			float y = getThrowY(d, u, V) - dy;

			if (Math.abs(y) < best) {
				best = Math.abs(y);
				uy = u;
			}
		}

		// add some cheating factor, but not too much
		chicken.shoot(uy + 0.05f + (float)Math.random() * 0.15f, V);
	}

	/**
	 * Each coordinate falls between 0.125 and 0.875 of the terrain size, so it stays positive on a
	 * positive-sized terrain and activates the waypoint. Returns this for chaining.
	 */
	EnhancedBrain goToRandomPosition(float speed) {
		this.goX = (0.125f + (float)Math.random() * 0.75f) * game.terrain.width;
		this.goZ = (0.125f + (float)Math.random() * 0.75f) * game.terrain.height;
		chicken.zspeed = -speed;
		return this;
	}

	public EnhancedBrain goToRandomPosition() {
		return goToRandomPosition(character.attackspeed);
	}

	/**
	 * Offsets lie within ±maxDistance/2 of where. A result at or below 0 leaves the waypoint
	 * inactive in think.
	 */
	public void goTo(BoundingTube where, float speed, float maxDistance) {
		chicken.zspeed = -speed;
		this.goX = where.x + maxDistance * (float) (Math.random()-0.5);
		this.goZ = where.z + maxDistance * (float) (Math.random()-0.5);
	}

	/**
	 * chicken.henHouse is the chicken's own house; this.henHouse is the nearest one in sight. A
	 * walking chicken without eggs sits if its own house is within 2.75 units (compared squared).
	 * Otherwise it heads to the seen house, at escape speed while a target is tracked.
	 */
	public void updateStrategy() {
		if (chicken.eggs == 0 && !chicken.sit) {
			// close to a house? sit down!
			if (chicken.henHouse != null && chicken.henHouse.getDistance2(chicken) < 2.75f*2.75f) {
				chicken.sit = true;
				return;
			}

			if (this.henHouse != null) {
				goTo(this.henHouse, target == null ? character.basespeed : character.escapespeed, 6);
			}
		}


		if (chicken.sit && chicken.eggs >= character.eggsWanted) {
			chicken.sit = false;
			goToRandomPosition(character.basespeed);
		}

		if (!chicken.sit) {
			// A chicken with a house and more than one egg goes to a random spot at attack speed.
			// One without a house drops the waypoint so that think reaches the attack logic.
			if (target != null && chicken.eggs > 1) {
				if (chicken.henHouse != null) {
					goToRandomPosition(character.attackspeed);
				} else {
					// disable go to
					goX = -1;
					goZ = -1;
				}
			}
		}
	}

	/**
	 * With no candidate, target is cleared. Otherwise the nearest is taken with chance seeChance,
	 * or always if it is a honking harvester. On a failed roll the previous target stays.
	 */
	public void updateInventory() {
		Object nearest = findClosestTarget();

		if (nearest == null)
			target = null;
		else if (Math.random() < character.seeChance)
			target = nearest;
		else if (nearest instanceof Harvester) {
			if (((Harvester)nearest).isHonking())
				target = nearest;
		}

		henHouse = findClosestHenHouse();
	}

	float elapsed;

	@Override
	public void think(float dt) {
		elapsed += dt;

		if (elapsed > character.tickTime) {
			updateInventory();
			updateStrategy();

			// elapsed is reset to 0 rather than reduced by tickTime, so any overshoot is
			// discarded.
			elapsed = 0;
		}

		// go to position!
		if (goX > 0 && goZ > 0) {
			rotateTo(goX, goZ, dt);

			// Arrival means a squared distance under 0.45. Calling updateStrategy again at once
			// can set a new waypoint in the same frame.
			if (((goX - chicken.x) * (goX - chicken.x) + (goZ - chicken.z) * (goZ - chicken.z)) < 0.45f) {
				goX = -1;
				goZ = -1;
				updateStrategy();
			}

			return;
		}

		if (target == null) {
			super.think(dt);
			return;
		}

		BoundingTube closer = target;
		boolean honking = false;

		if (target instanceof Harvester) {
			closer = ((Harvester) closer).outer;
			honking = ((Harvester)target).isHonking();
		}

		// close is a squared distance. For a harvester it is measured to its outer tube.
		float close = chicken.getDistance2(closer) * (honking ? 0.4f : 1);

		if (close > this.character.seeDistance2) {
			// nothing is here to shoot at
			goToRandomPosition(character.basespeed);
			if (chicken.eggs < 4)
				chicken.sit = true;

			if (Config.sounds_chicken && Math.random() > 0.85f)
				chicken.game.playSound3D(chicken.game.resources.SOUND_CHICKEN1_ID, chicken, 2, 0.8f, 0.75f + 0.4f * (float) Math.random());	
			return;
		}

		// Fleeing applies only to chickens without a house. A honking target makes both turning
		// and speed 1.65 times faster.
		if (close < sqr(character.minTargetDistance + closer.radius * 1.3f) && chicken.henHouse == null) {
			// object is too close
			chicken.sit = false;

			float s = -character.escapespeed;
			if (honking)
				s *= 1.65f;

			// While the chicken faces more than 130 degrees off the away heading, it moves at only
			// 20% speed.
			if (rotateAway(closer, dt * (honking ? 1.65f : 1)) > 130) {
				chicken.zspeed = s * 0.2f;
			} else {
				// The comparison makes the sound play only when fleeing starts, not on every
				// frame.
				if (chicken.zspeed != s) {
					chicken.zspeed = s;

					if (Config.sounds_chicken && Math.random() > 0.75)
						chicken.game.playSound3D(chicken.game.resources.SOUND_CHICKEN2_ID, chicken, 2, 0.7f, 0.75f + 0.4f * (float) Math.random());
				}
			}

			return;
		}

		if (chicken.eggs == 0 && !chicken.sit) {
			// we have no eggs: hide
			chicken.zspeed = -character.escapespeed;
			// Far enough away, the chicken sits to hide unless it is swimming. When closer, it
			// keeps turning away at escape speed.
			if (close > character.minSitDistance2) {
				if (chicken.swimming)
					super.think(dt);
				else
					chicken.sit = true;
			} else {
				rotateAway(closer, dt);
			}
			return;
		}

		if (chicken.sit)
			return;

		if (close > character.maxAttackDistance2) {
			// need to get closer
			chicken.zspeed = -character.attackspeed;
			rotateTo(closer, dt);
			return;
		}

		// we are swimming, use escape strategy
		if (chicken.swimming) {
			super.think(dt);
			return;
		}

		// if we have a henhouse, we are fine
		if (chicken.henHouse != null)
			return;

		// The chicken stops and throws only when the cooldown is nearly zero, it faces within 30
		// degrees of the target and it has eggs.
		float gap = rotateTo(closer, dt);

		chicken.zspeed = 0;
		if (chicken.shootCooldown < 0.01f && gap < 30 && chicken.eggs > 0)
			shoot(closer);
	}

	private static float sqr(float x) {
		return x * x;
	}

	/**
	 * Starting at seeDistance2 excludes anything at or beyond sight range. On equal distances the
	 * object found first wins.
	 */
	HenHouse findClosestHenHouse() {
		float nearest = character.seeDistance2;
		HenHouse ret = null;
		for (int i = 0; i < game.objects.size(); i++) {
			Object o = game.objects.get(i);
			if (!(o instanceof HenHouse))
				continue;
			HenHouse n = (HenHouse)o;
			float d = n.getDistance2(chicken);
			if (d < nearest) {
				ret = n;
				nearest = d;
			}
		}

		return ret;
	}

	/**
	 * Only harvesters with a player and farmers that are neither in a vehicle nor dead qualify.
	 */
	Object findClosestTarget() {
		float nearest = character.seeDistance2;
		Object ret = null;

		for (int i = 0; i < game.objects.size(); i++) {
			Object o = game.objects.get(i);
			if ((o instanceof Harvester) && (((Harvester)o).player == null))
				continue;
			if ((o instanceof Farmer) && ((((Farmer)o).vehicle != null) || (((Farmer)o).isDead())))
				continue;

			if (!((o instanceof Harvester) || (o instanceof Farmer)))
				continue;

			float distance = o.getDistance2(chicken);
			if (o instanceof Harvester)
				if (((Harvester)o).isHonking())
					distance *= 0.4f;

			if (distance < nearest) {
				ret = o;
				nearest = distance;
			}
		}

		return ret;
	}
}
