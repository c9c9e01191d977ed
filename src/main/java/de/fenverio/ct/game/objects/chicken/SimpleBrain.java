/*
 * Wanders at basespeed, turning in bursts. dir counts down toward zero, and its sign picks the
 * turn side.
 */
package de.fenverio.ct.game.objects.chicken;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.game.objects.Brain;

public class SimpleBrain implements Brain {
	public final Chicken chicken;
	
	/**
	 * dir is the remaining turn time with sign; rs is the turn rate.
	 */
	float dir, rs;

	public SimpleBrain(Chicken chicken) {
		this.chicken = chicken;
		this.dir = (float)Math.random() * 8;
		if (Math.random() < 0.5) this.dir = -dir;
		this.rs = (float)Math.random() * 50 + 10;
	}
	
	@Override
	public void reset() {
		
	}
	
	@Override
	public void think(float dt) {
		float s = chicken.character.basespeed;

		chicken.zspeed = -s;

		// When dir reaches about zero, a new burst of 3 to 8 starts.
		if (dir < 0.01f && dir > -0.01f) {
			dir = (float)Math.random() * 5 + 3;
			if (Math.random() < 0.5) dir = -dir; 
			this.rs = (float)Math.random() * 50 + 10;

			if (Config.sounds_chicken)
				if (Math.random() > 0.8f)
					chicken.game.playSound3D(chicken.game.resources.SOUND_CHICKEN1_ID, chicken, 2, 0.8f, 0.75f + 0.4f * (float) Math.random());

		} else if (dir > 0) {
			dir -= dt;
			if (dir < 0) dir = 0;
		} else {
			dir += dt;
			if (dir > 0) dir = 0;
		}

		float rs_sin = rs * dt;

		// Within π/2 of the end, the rate is scaled by 1−cos(dir) so the turn eases out. For
		// example, dir = π/3 gives 0.5.
		if (Math.abs(dir) < Math.PI/2)
			rs_sin *= 1 + Math.sin(dir - Math.PI/2);

		if (dir > 0)
			chicken.a += rs_sin;
		if (dir < 0)
			chicken.a -= rs_sin;
	}
}
