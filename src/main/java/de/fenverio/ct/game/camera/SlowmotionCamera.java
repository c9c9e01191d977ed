/*
 * Close-up camera that also slows the world. Once it has a follow-up of at least one time unit,
 * world speed ramps down to 0.08 over 0.3 units, holds there, and ramps back up before the switch.
 * Meanwhile the eye orbits a ground point captured at construction, rising and turning at a rate
 * that eases in after the first ramp and eases out during the last.
 */
package de.fenverio.ct.game.camera;

import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.game.objects.chicken.Chicken;

public class SlowmotionCamera extends CloseupCamera {
	private float hx, hz;
	private final float distance;
	private float angle;
	
	public SlowmotionCamera(Game game, Harvester harvester) {
		// Super places the eye one unit away, but executeCamera recomputes it at this distance
		// around the saved harvester position.
		super(game, harvester.outer, harvester.getAngle() / 180.f * (float) Math.PI - (float) Math.PI * 0.8f, 1);
		this.distance = 5.5f;
		this.angle = harvester.getAngle() / 180.f * (float) Math.PI - (float) Math.PI * 0.8f;
		this.hx = harvester.x;
		this.hz = harvester.z;
		this.yoffset = 0.0f;
	}
	
	public SlowmotionCamera(Game game, Chicken chicken) {
		super(game, chicken, 0, 1);
		this.distance = 2.5f;
		this.angle = 0;
		this.hx = chicken.x;
		this.hz = chicken.z;
		this.yoffset = chicken.height;
	}
	
	@Override
	public float getWorldSpeed() {
		final float t = 0.3f;	// ramp time into and out of slow motion

		if (duration < 1) return 1.0f;
		if (elapsed < t) return 1 - elapsed / t * 0.92f;
		// Example: duration 2 and elapsed 1.85 give 1 - 0.15 * 0.92 / 0.3 = 0.54, which reaches 1
		// at the end.
		if (elapsed > duration - t) return 1 - (duration - elapsed) * 0.92f / t;
		return 0.08f;
	}

	@Override
	public synchronized void executeCamera(float delta) {
		super.executeCamera(delta);

		final float t = 0.3f;	// ramp time into and out of slow motion
		float speed = 0;
		
		if (duration < 1) {
			return;
		}
		if (elapsed < t) {
			speed = 0;
		} else {
			// Motion speed rises from 0 to 1 between t and 2t, then falls back to 0 over the last
			// t before the duration ends.
			if (elapsed < 2*t) speed = (elapsed - t) / t; else speed = 1;
			if (elapsed > duration - t) speed = (duration - elapsed) / t;		
		}

		ex = hx + this.distance * (float)Math.sin(angle);
		ez = hz + this.distance * (float)Math.cos(angle);
		ey += speed * 0.5f * delta;
		final float h = game.terrain.getHeight(ex, ez);
		if (ey < h + 0.25f) ey = h + 0.25f;
		angle += speed * 0.6f * delta;


		// The look target slowly rises along with the eye while the camera is moving.
		yoffset += speed * delta * 0.1f;
	}
}
