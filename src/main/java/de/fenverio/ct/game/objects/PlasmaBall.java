/*
 * Simulates one pooled plasma projectile. It flies under reduced gravity. It ends in a water
 * splash, or in an explosion when it meets the terrain, the terrain's edge or an object. The
 * explosion grows a blast sphere that kills or pushes chickens, and then the ball removes itself.
 * The field exploding also serves as the phase flag: -1 in flight, 0 to 1 during the blast, with
 * -0.5 as the split point in execute, render and render_pass2. initialize must run before the ball
 * is added, because it resets that flag.
 */
package de.fenverio.ct.game.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import de.fenverio.ct.achievement.Achievement;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.game.collision.BoundingTube;
import de.fenverio.ct.game.objects.chicken.Chicken;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.jni.Models;
import de.fenverio.ct.pool.Poolable;
import de.fenverio.ct.shader.ModelShader;

public class PlasmaBall extends Object implements Poolable {
	float sx, sy, sz, rx, ry, rz;
	/**
	 * Phase and progress value: -1 in flight, rising from 0 to 1 once explode has run. getRadius
	 * and both render passes scale from it.
	 */
	float exploding;
	/**
	 * Set by apply when any live chicken lies inside the blast, and cleared in explode so each
	 * blast is judged on its own.
	 */
	boolean hasHit;
	Farmer farmer;
	/**
	 * True when the blast started within 0.5 above the terrain, so render_pass2 aligns the blast
	 * model to the ground.
	 */
	boolean align;

	float mModelMatrix[] = new float[16];
	
	public PlasmaBall() {
		setSize(0.25f, 0.4f);
	}
	
	public void initialize(Farmer farmer, float x, float y, float z, float sx, float sy, float sz)
	{
		this.farmer = farmer;
		this.x = x;
		this.y = y;
		this.z = z;
		this.sx = sx;
		this.sy = sy;
		this.sz = sz;
		
		exploding = -1.0f;
		align = false;
	}		
	
	@Override
	public void execute(float elapsed) {
		if (exploding > -0.5f) {
			// Progress rises at 10.23 / (1.4 + 0.7 * plasmaRadiusSmall) per second, so with
			// plasmaRadiusSmall 1 the blast lasts 2.1 / 10.23, about 0.2 s.
			exploding += elapsed / (1.4f + game.config.plasmaRadiusSmall * 0.7f) * 10.23f;
			// The final step clamps to 1, so apply runs once at the full radius before the miss
			// check and the removal.
			if (exploding > 1.0f) {
				exploding = 1f;
				apply(elapsed);
				if (!hasHit) {
					game.scores.setAccuracy(WeaponType.WEAPON_PLASMACANNON, 0.0f);			
					Config.scores.setAccuracy(WeaponType.WEAPON_PLASMACANNON, 0.0f);
				}
				remove();
			} else {
				apply(elapsed);
			}
			return ;
		}
		
		// Position advances with the old velocity, then gravity at 0.7 of 9.81 lowers sy.
		x += sx*elapsed;
		y += sy*elapsed;
		z += sz*elapsed;
		
		sy -= 9.81f*0.7f*elapsed;
		
		// Leaving the terrain also counts as an impact, so getHeight is only queried for points
		// inside it.
		if (isInside(game.terrain)){
			if (y < game.terrain.getHeight(x,z) + 0.2f) {
				explode();
				return;
			}
		} else {
			explode();
			return;
		}
		
		// below water level
		if (y < -0.15f) {
			// Water below -0.15 ends the ball without a blast: a splash particle, a zero accuracy
			// entry and one of two splash sounds, index 3 or 4.
			Blood b = game.newObject(Blood.class);
			b.initializeWaterBig(x, 0, z, sx*0.2f, 2.5f, sz*0.2f);
			b.execute(0.1f);		
			game.addParticle(b);

			game.scores.setAccuracy(WeaponType.WEAPON_PLASMACANNON, 0.0f);			
			Config.scores.setAccuracy(WeaponType.WEAPON_PLASMACANNON, 0.0f);
			
			game.playSound3D(game.resources.SOUND_WATER_SPLASH_ID[3+(int)(Math.random()*2)], x, y, z, 3, 1.0f, (float) Math.random()*0.2f + 0.9f);

			remove();
			return;
		}
		
		// The first hit in list order wins, and each kind of object has its own test radius. Dead
		// chickens and dead farmers are skipped, and the farmer who fired never triggers the ball.
		for (int i=0;i<game.objects.size();i++) {
			BoundingTube obj = game.objects.get(i);
			if (obj instanceof Chicken) {
				Chicken c = (Chicken) obj;
				if (c.isDead())
					continue;
				
				if (c.isInside(x, y, z, 0.6f)) {
					explode();
					return;
				}
			} else if (obj instanceof Harvester) {
				Harvester h = (Harvester) obj;
				
				if (h.inner.isInside(x, y, z, 0.4f)) {
					explode();
					return;
				}
			} else if (obj instanceof HenHouse) {
				HenHouse h = (HenHouse) obj;
				
				if (h.isInside(x, y, z, 0.8f)) {
					explode();
					return;
				}
			} else if (obj instanceof Tree) {
				Tree t = (Tree) obj;
				if (t.isInside(x, y, z, 0.8f)) {
					explode();
					
					// set tree into fire
					t.startBurning(y);
					return;
				}
			} else if (obj instanceof Farmer && obj != farmer) {
				Farmer f = (Farmer) obj;
				if (!f.isDead()) {
					if (f.isInside(x, y, z, 0.7f)) {
						explode();
						return;
					}
				}
			}
		}
	}
	
	private void apply(float elapsed)
	{
		// The radius grows linearly from 0.05 to 1.0 times plasmaRadiusBig as exploding goes from
		// 0 to 1.
		float r = getRadius();
		for (int i=0;i<game.objects.size();i++) {
			if (!(game.objects.get(i) instanceof Chicken))
				continue;

			Chicken c = (Chicken) game.objects.get(i);
			if (c.isDead())
				continue;
			
			if (c.getDistance2(x, y, z) >= r*r) 
				continue;
		
			if (c.henHouse != null)
				continue;
	
			// Any chicken reached counts as a hit, even one that is only pushed. Chickens with a
			// hen house set are ignored entirely.
			hasHit = true;
			// While the radius is still below plasmaRadiusSmall the blast kills. Later, larger
			// radii only push chickens that are not bound.
			if (r < game.config.plasmaRadiusSmall) {
				if (c.bound != null) {
					Achievement.BURN_CHICKEN_ON_GARDENCLAW.unlock(game.ui);
				}
				c.die(sx*0.25f, 0.4f, sz*0.25f, true);
				game.chickenIsHit(c, farmer, WeaponType.WEAPON_PLASMACANNON);
			} else {
				if (c.bound != null)
					continue;
				
				/* CHICKEN GETS BUMPED AWAY DUE TO DISTANCE! */
				if (!c.bouncing) {
					game.scores.setAccuracy(WeaponType.WEAPON_PLASMACANNON, 0.85f);			
					Config.scores.setAccuracy(WeaponType.WEAPON_PLASMACANNON, 0.85f);
				}
				float dx = c.x - x;
				float dy = c.y - y;
				float dz = c.z - z;
				
				// The vertical offset is damped so the push stays mostly horizontal, and dr is
				// floored at the chicken radius.
				dy *= 0.65f;
			
				float dr = (float) Math.sqrt(dx * dx + dz * dz + dy * dy);

				if (dr < c.radius) dr = c.radius;
								
				float max = game.config.plasmaRadiusBig;
				float s = max / game.config.plasmaRadiusSmall;
				
				// Force shrinks with distance. For example, with plasmaRadiusBig 3,
				// plasmaRadiusSmall 1, chicken radius 0.5 and dr 2, force is 2 and speed is (sqrt
				// 2 / 3 + 0.1) * 3, about 1.71.
				float force = max + c.radius - dr + 0.5f;

				if (force < 0) continue;
								
				if (dr == 0.0f) {
					throw new RuntimeException("d == 0.0f");
				}
				
				float speed = (float) (Math.sqrt(force) / s + 0.1f);
				
				speed *= game.config.plasmaRadiusBig;
				// A chicken already bouncing gets the push scaled by 9 * elapsed, since apply runs
				// on every frame of the blast.
				if (c.bouncing)
					speed *= 9.0f * elapsed;
				
				// The upward share is |dy/dr| / 1.6 + 0.2 of speed, so even a level push lifts the
				// chicken.
				c.setSpeed(dx/dr*speed, (Math.abs(dy/dr)/1.6f + 0.2f)*speed, speed*(dz/dr), farmer, WeaponType.WEAPON_PLASMACANNON);
			}
		}	
	}
	
	void explode()
	{
		// The blast centre is frozen here. render_pass2 draws from rx, ry, rz, and x, y, z no
		// longer move once exploding leaves -1.
		rx = x;
		ry = y;
		rz = z;
		
		if (y < game.terrain.getHeight(rx, rz) + 0.5f)
			align = true;
		else
			align = false;
		
		hasHit = false;
		
		exploding = 0.0f;
		
		game.playSound3D(game.resources.SOUND_PLASMAEXPLODE_ID, x, y, z, 3, 0.9f, 1.0f);
	}

	void drawBall() {
		Matrix.setIdentityM(mModelMatrix, 0);
        Matrix.translateM(mModelMatrix, 0, x, y, z);
		
		if (exploding > 0) {
			// The ball swells during the blast by an amount tied to how far plasmaRadiusSmall
			// exceeds 0.297. The second draw argument is 1 - 4 * exploding squared, reaching 0 at
			// exploding 0.5, which is where render_pass2 stops drawing it.
			float e = exploding * 1.8f * (game.config.plasmaRadiusSmall - 0.297f) / 0.297f;
			Matrix.scaleM(mModelMatrix, 0, 1+e, 1+e*0.8f, 1+e);
		}
		ModelShader.setModelMatrix(mModelMatrix);
		Models.draw(14, exploding > 0 ? 1f - 2*exploding*exploding*2 : 1f);
	}

	@Override
	public void render(float[] mViewProjectionMatrix) {
		// Drawn here only in flight; during the blast render_pass2 draws the ball instead.
		if (exploding < -0.5f) {
		    game.resources.modelShader.activate();
			drawBall();
		}
	}

	final float getRadius()
	{
		return (0.05f+0.95f*exploding)*game.config.plasmaRadiusBig;
	}
	
	@Override
	public void render_pass2(float[] mViewProjectionMatrix) {
		if (exploding > -0.5f) {
		    game.resources.modelShader.activate();
		    // Blending is turned on and depth writes off for the translucent blast; both are
		    // restored at the end.
		    GLES20.glEnable(GLES20.GL_BLEND);
		    GLES20.glDepthMask(false);

		    Matrix.setIdentityM(mModelMatrix, 0);
	        Matrix.translateM(mModelMatrix, 0, rx, ry, rz);

	        if (align)
				game.terrain.alignToTerrain(mModelMatrix, 0, rx, rz);
			
			// The horizontal scale follows 0.9 of the blast radius and the height grows from 1 to
			// 1.7. The second draw argument falls from 0.5 to 0.
			Matrix.scaleM(mModelMatrix, 0, getRadius()*0.9f, 1+0.7f*exploding, getRadius()*0.9f);
			ModelShader.setModelMatrix(mModelMatrix);
			Models.draw(29, 0.5f-exploding*exploding*0.5f);

			if (exploding < 0.5f)
				drawBall();

			GLES20.glDepthMask(true);
	        GLES20.glDisable(GLES20.GL_BLEND);
		}
	}

}
