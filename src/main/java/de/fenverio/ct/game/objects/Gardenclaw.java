/*
 * A pronged weapon that a farmer carries and can throw. While held, phase drives a stab: 0 to 0.5
 * thrusts down and 0.5 to 1 swings back, and the first chicken touched is impaled. shootDown and
 * shootUp begin and release the stab. detach(true) launches it under gravity, and it bounces off
 * terrain, map edges, trees, hen houses, harvesters and farmers, killing any impaled chicken at
 * each bounce. execute and render both lock the instance, because they share the position, phase
 * and bound state.
 */
package de.fenverio.ct.game.objects;

import android.opengl.Matrix;
import android.util.Log;

import de.fenverio.ct.achievement.Achievement;
import de.fenverio.ct.config.Config;
import de.fenverio.ct.config.WeaponType;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.collision.BoundingTube;
import de.fenverio.ct.game.objects.chicken.Chicken;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.jni.Models;
import de.fenverio.ct.shader.ModelShader;
import de.fenverio.ctdemo.R;

public class Gardenclaw extends Object implements Weapon {
	private static final String tag = "Gardenclaw";
	
	/* axis */
	private float yaw, pitch;
	/* state vars */
	public Chicken bound;
	public Farmer player;
	
	private float velocityX, velocityY, velocityZ;

	private float tipX, tipY, tipZ;
	
	private boolean flying;
	private float[] mModelMatrix = new float[16];
	/**
	 * Game time of the last detach. A thrown detach subtracts 1, so canAttach's 1.5 s wait shrinks
	 * to 0.5 s.
	 */
	private float detachedAt = 0.0f;
	
	private float arrowAnim = 0.0f;
	
	private float[] tmpMatrix = new float[16];
	
	/**
	 * False while fire is held. This pins phase at 0.5 and makes a finished stab restart from 0.
	 */
	private boolean released = true;
	/**
	 * 1.0 means idle; any lower value is a stab in progress.
	 */
	private float phase = 1.0f;
	
	public Gardenclaw(Game g, float x, float z) {
		super(g);
		setSize(0.25f, 1.8f);
		this.x = x;
		this.z = z;
		this.y = g.terrain.getHeight(x, z);
	}
	
	public Gardenclaw(Game g) {
		this(g, 0, 0);
		g.randomizePosition(this);
	}
	
	@Override
	public synchronized void attach(Farmer player) {
		released = true;
		phase = 1.0f;
		
		this.player = player;
		
		calculatePosition(tmpMatrix, 0);
	}
	
	private void startThrow() {
		game.vibrate(11);
		game.playSound(game.resources.SOUND_THROW_ID, 5, 1.0f, 1.0f);
		
		calculatePosition(tmpMatrix, 0);
		
		/* new velocity vectors */
		velocityX = -(float) Math.sin(yaw * Math.PI / 180.0) * (float) Math.cos(-player.ax * Math.PI / 180);
		velocityY = (float) Math.sin(-player.ax * Math.PI / 180.0);
		velocityZ = -(float) Math.cos(yaw * Math.PI / 180.0) * (float) Math.cos(-player.ax * Math.PI / 180.0);
		
		velocityX *= 6.5f;
		velocityY *= 6.5f;
		velocityZ *= 6.5f;
		
		/* inherit the players velocity */
		velocityX += (float) Math.sin((90+player.ay)/180.0f * Math.PI) * player.sx + (float) Math.sin(player.ay/180.0f * Math.PI) * player.sz;
		velocityY += 0.2f;
		velocityZ += (float) Math.cos((90+player.ay)/180.0f * Math.PI) * player.sx + (float) Math.cos(player.ay/180.0f * Math.PI) * player.sz;
		
		flying = true;
	}
	
	@Override
	public synchronized void detach(boolean thrown) {
		detachedAt = game.scores.elapsed;
		
		if (thrown)
			detachedAt -= 1;
		
		released = true;
		
		if (thrown) {
			startThrow();
			return;
		}
		
		// A drop without a throw resets the pose and kills any carried chicken in place with zero
		// velocity, still crediting the hit.
		phase = 1.0f;
		yaw = pitch = 0;
		
		if (bound != null) {
			Chicken chicken = bound;
			chicken.die(0, 0, 0, false);
			game.chickenIsHit(chicken, player, WeaponType.WEAPON_GARDENCLAW);
			bound = null;
		}
		player = null;
	}
	
	@Override
	public boolean canAttach() {
		return game.scores.elapsed - detachedAt > 1.5f && !(flying) && player == null;
	}
	
	/**
	 * Runs on every bounce, so an impaled chicken dies with the claw's current velocity.
	 */
	private void splatForked() {
		if (bound != null) {
			Chicken chicken = bound;
			chicken.die(velocityX, velocityY, velocityZ, false);
			game.chickenIsHit(chicken, player, WeaponType.WEAPON_GARDENCLAW);
			bound = null;					
		}		
	}
	
	@Override
	public void execute(float time) {
		synchronized (this) {
			arrowAnim += time;
			
			if (flying) {
				/* detect splashing into water - the splash is placed flat on the water surface */
				if (y > 0 && y + velocityY * time < 0) {
					Blood splash = game.newObject(Blood.class);
					splash.initializeWaterBig(x, 0, z, velocityX, 0.3f, velocityZ);
					game.addParticle(splash);
					game.playSound3D(game.resources.SOUND_WATER_SPLASH_ID[4], this, 5, 1.0f, 1.0f);							
				}
				if (tipY > -0.0f && tipY + velocityY * time < 0) {
					Blood splash = game.newObject(Blood.class);
					splash.initializeWaterBig(tipX, 0, tipZ, velocityX, 0.4f, velocityZ);
					game.addParticle(splash);
					
					game.playSound3D(game.resources.SOUND_WATER_SPLASH_ID[3], this, 5, 1.0f, 1.0f);							
				}					
				
				x += velocityX * time;
				y += velocityY * time;
				z += velocityZ * time;
				
				Matrix.setIdentityM(tmpMatrix, 0);
				Matrix.translateM(tmpMatrix, 0, x, y, z);
				Matrix.rotateM(tmpMatrix, 0, yaw, 0, 1, 0);
				Matrix.rotateM(tmpMatrix, 0, pitch, 1, 0, 0);
				Matrix.rotateM(tmpMatrix, 0, getZRotation(), 0, 1, 0);
				// The tip lies 1.35 units along the rotated shaft and is recomputed each step for
				// the splash, ground and bounce checks.
				Matrix.translateM(tmpMatrix, 0, 0, 1.35f, -0.0f);
				tipX = tmpMatrix[12];
				tipY = tmpMatrix[13];
				tipZ = tmpMatrix[14];

				// At a map edge the claw is clamped 0.3 inside and that axis is reflected at 40%,
				// so a velocityX of -5 becomes 2.
				if (x < 0.3f) {
					x = 0.3f;
					velocityX *= -0.4f;
					splatForked();
					game.playSound3D(game.resources.SOUND_HIT_METAL_ID, this, 5, 1.0f, 1.0f);
				}
				if (z < 0.3f) {
					z = 0.3f;
					velocityZ *= -0.4f;
					splatForked();
					game.playSound3D(game.resources.SOUND_HIT_METAL_ID, this, 5, 1.0f, 1.0f);								
				}
				if (x > game.terrain.width-0.3f) {
					x = game.terrain.width - 0.3f;
					velocityX *= -0.4f;
					splatForked();
					game.playSound3D(game.resources.SOUND_HIT_METAL_ID, this, 5, 1.0f, 1.0f);								
				}
				if (z > game.terrain.width-0.3f) {
					z = game.terrain.width - 0.3f;
					velocityZ *= -0.4f;
					splatForked();
					game.playSound3D(game.resources.SOUND_HIT_METAL_ID, this, 5, 1.0f, 1.0f);											
				}
				
				velocityY += -9.81f * time;
				
				// If the handle is below ground, its depth is used; otherwise the tip's. Both are
				// lifted by the same h so the shaft keeps its shape.
				if (y < game.terrain.getHeight(x, z) || tipY < game.terrain.getHeight(tipX, tipZ)) {
					float h = y < game.terrain.getHeight(x, z) ? game.terrain.getHeight(x, z) - y :
																	game.terrain.getHeight(tipX, tipZ) - tipY;
					/* handle or tip under ground, lift it up to the surface */
					y += h;
					tipY += h;
					
					game.playSound3D(game.resources.SOUND_HIT_GRASS_ID, this, 5, 1.0f, 1.0f);
					
					/* bounce */
					velocityY = -velocityY * 0.45f;
					velocityX *= 0.4f; velocityZ *= 0.4f;
					splatForked();
					
					// For example, velocityY -8 rebounds to 3.6 and keeps flying, while -2
					// rebounds to 0.9 and the claw comes to rest. Clearing player then lets
					// canAttach succeed once the wait is over.
					if (velocityY < 1.0f) {
						y = game.terrain.getHeight(x, z);
						velocityZ = velocityX = velocityY = 0;
						player = null;
						flying = false;
						yaw = 0;
						pitch = 0;
						return;
					}
				}
				
				detectCollisions();
			} else {
				if (player == null)
					return;
				
				if (phase >= 1.0f)
					return;
				// The thrust advances at 0.8 per second, about 0.625 s to reach 0.5. Passing 0.5
				// with nothing impaled records an accuracy of 0, a miss.
				if (phase < 0.5f) {
					phase += time * 0.8f;
					if (!released && phase >= 0.5f)
						phase = 0.5f;
					if (phase > 0.5f && bound == null) {
						game.scores.setAccuracy(WeaponType.WEAPON_GARDENCLAW, 0);
						Config.scores.setAccuracy(WeaponType.WEAPON_GARDENCLAW, 0);
					}
				} else if (released || phase > 0.5f) {
					phase += time * 1.0f;
					if (phase > 1.0f) {
						phase = 1.0f;
						// If fire is still held, the stab loops back to 0 for another thrust.
						if (!released)
							phase = 0.0f;
					}
				}

				// Past 0.75 a carried chicken is flung off with 55% of the player's world
				// velocity.
				if (bound != null && phase > 0.75f) {
					/* calculate the linear velocity of the player and
					 * copy it to the bound chicken
					 */
					float ax = (float) Math.sin((90+player.ay)/180.0f * Math.PI) * player.sx + (float) Math.sin(player.ay/180.0f * Math.PI) * player.sz;
					float az = (float) Math.cos((90+player.ay)/180.0f * Math.PI) * player.sx + (float) Math.cos(player.ay/180.0f * Math.PI) * player.sz;

					Chicken chicken = bound;
					chicken.die(ax*0.55f, 0, az*0.55f, false);
					game.chickenIsHit(chicken, player, WeaponType.WEAPON_GARDENCLAW);
					bound = null;
				}
				
				calculatePosition(tmpMatrix, 0);

				// Hits count only during the first quarter of the stab and only while nothing is
				// impaled.
				if (phase > 0.25f)
					return;
				if (bound != null)
					return;
				
				detectCollisions();
			}
		}
	}
	
	/**
	 * Scans every game object. A living chicken within 0.5 of the handle, outside a hen house and
	 * not bound elsewhere, is impaled if the claw is empty; otherwise it is smashed with the
	 * claw's velocity. While flying, trees, hen houses, harvester outer tubes and living farmers
	 * other than the thrower deflect the claw. A farmer struck while a chicken is on the prongs
	 * takes farmerIsHit with 25.
	 */
	void detectCollisions() {
		for (int i=0;i<game.objects.size();i++) {
			Object o = game.objects.get(i);
			if (o instanceof Chicken) {
				Chicken c = (Chicken) o;
				
				if (!c.isDead() && c.isInside(x, y, z, 0.5f) && c.henHouse == null) {
					if (c.bound != null)
						continue;
					
					if (bound != null) {
						// second chicken detected.. smash
						c.die(velocityX, velocityY, velocityZ, false);
						game.chickenIsHit(c, player, WeaponType.WEAPON_GARDENCLAW);												
					}
					else {
						bound = c;
						c.bind(this);
						game.playSound3D(game.resources.SOUND_CHICKEN2_ID, c, 3, 0.9f, 1.0f);
						game.playSound3D(game.resources.SOUND_FORK_ID, c, 4, 0.9f, 1.0f);
						if (!flying && player == game.player) {
							game.vibrate(20);
						}
						if (c == game.player) 
							game.vibrate(15);
					}
				}
			}
			
			if (flying) {
				if (o instanceof Tree) {
					boolean bounce = false;
					// bound is read before checkBounce, because its splatForked call clears bound.
					Chicken b = bound;
					bounce |= checkBounce(o, x, y, z);
					bounce |= checkBounce(o, tipX, tipY, tipZ);
					if (bounce && b != null && player == game.player)
						Achievement.THROW_CHICKEN_AT_TREE.unlock(game.ui);
				}
				
				if (o instanceof HenHouse) {
					checkBounce(o, x, y, z);
					checkBounce(o, tipX, tipY, tipZ);
				}
				
				if (o instanceof Harvester) {
					Harvester h = (Harvester) o;
					checkBounce(h.outer, x, y, z);
					checkBounce(h.outer, tipX, tipY, tipZ);
				}
				
				if (o instanceof Farmer) {
					Farmer f = (Farmer) o;
					if (f.isDead())
						continue;
					if (o == player)
						continue;
					Chicken b = bound;
					if (checkBounce(o, x, y, z)) {
						if (b != null)
							game.farmerIsHit(f, b, WeaponType.WEAPON_GARDENCLAW, 25);
					}
				}
				
			}
		}
	}
	
	/**
	 * If the point is within 0.2 of the tube, the claw is pushed out horizontally to radius + 0.3
	 * from the tube axis. For example, radius 0.5 and dx 0.4 give a push of -0.4, moving the point
	 * from 0.4 to 0.8 away.
	 */
	private boolean checkBounce(BoundingTube tube, float ax, float ay, float az) {
		if (!tube.isInside(ax, ay, az, 0.2f))
			return false;
		
		game.playSound3D(game.resources.SOUND_HIT_METAL_ID, this, 5, 1.0f, 1.0f);
		
		float dx = tube.x - ax;
		float dz = tube.z - az;
		
		float d = (float) Math.sqrt(dx*dx + dz*dz);
		
		// A point exactly on the axis has no direction, so it is shifted by the radius instead of
		// dividing by d.
		if (dx == 0 && dz == 0) {
			x += tube.radius;
			tipX += tube.radius;
		} else {
			/* push out of the tube */
			float pushX = dx - (tube.radius+0.3f)/d * dx;
			float pushZ = dz - (tube.radius+0.3f)/d * dz;
			
			x += pushX; z += pushZ;
			tipX += pushX; tipZ += pushZ;
		}
		
		/* reflect the velocity on the tube's surface */
		float r = (velocityX * dx)/d + (velocityZ * dz)/d;
		
		velocityX -= dx * r / d * 1.8f;
		velocityZ -= r * dz / d * 1.8f;
		
		splatForked();
		
		return true;
	}
	
	/**
	 * 15 degrees except during the swing back, which follows a sine. For example, phase 0.75 gives
	 * p 0.5, and -180 × 0.707 + 15 is about -112 degrees.
	 */
	private float getZRotation() {
		if (phase <= 0.5f || phase >= 1.0f)
			return 15.0f;
		double p = (phase-0.5f)/0.5f;
		return -180 * (float) Math.sin(p * Math.PI * 0.5f) + 15.0f;		
	}

	public void getMatrix(float[] m, int offset) {
		float angle = getZRotation();
		
		Matrix.setIdentityM(m, offset);
		Matrix.translateM(m, offset, x, y, z);
		Matrix.rotateM(m, offset, yaw, 0, 1, 0);
		Matrix.rotateM(m, offset, pitch, 1, 0, 0);	
		Matrix.rotateM(m, offset, angle, 0, 1, 0);
	}

	/**
	 * Held pose: anchored 1.5 above player.y and turned by player.ay and player.ax. offsetY sinks
	 * linearly to -0.48 by phase 0.25, holds there, then rises back to 0 between 0.65 and 1; phase
	 * 0.1 gives -0.192 and phase 0.8 gives about -0.274. The result is written into yaw, pitch and
	 * x, y, z so that getMatrix and detectCollisions use it.
	 */
	public void calculatePosition(float[] m, int offset) {
		if (this.player == null)
			return;
		
		if (flying)
			return;

		float offsetY = 0.0f;
		if (phase < 1.0f) {
			offsetY = phase < 0.25f ? phase / 0.25f * -0.48f : -0.48f;
			if (phase > 0.65f)
				offsetY = (1.0f - phase) * -0.48f / 0.35f;
		}
		
		Matrix.setIdentityM(m, offset);
		Matrix.translateM(m, offset, player.x, player.y + 1.37f + 0.13f, player.z);
		Matrix.rotateM(m, offset, this.player.ay, 0, 1, 0);
		Matrix.rotateM(m, offset, -this.player.ax+70.0f, 1, 0, 0);
		Matrix.translateM(m, offset, 0.3f, offsetY + -0.79f, -0.0f);
		
		yaw = player.ay;
		pitch = -player.ax + 75.0f;

		this.x = m[offset + 12];
		this.y = m[offset + 13];
		this.z = m[offset + 14];
	}
	
	@Override
	public void render(float[] mVMatrix) {
		game.resources.modelShader.activate();
		
		synchronized (this) {
			if (player == null || flying == true) {
				/* no player attached or is flying */
				getMatrix(mModelMatrix, 0);
			} else {
				calculatePosition(mModelMatrix, 0);
				getMatrix(mModelMatrix, 0);
			}
		}
		
		ModelShader.setModelMatrix(mModelMatrix);
		Models.draw(11);
		
		// A claw lying free gets a marker arrow that bobs by up to 0.6 and spins at 130 degrees
		// per second.
		if (player == null && Config.drawArrows && (game.player instanceof Farmer)) {
			float bounce = 0.60f * (float) Math.sin(arrowAnim * 3.5f);
			
			Matrix.setIdentityM(mModelMatrix, 0);
			Matrix.translateM(mModelMatrix, 0, x, y+3.5f+bounce, z);
			Matrix.rotateM(mModelMatrix, 0, arrowAnim*130.0f, 0, 1, 0);
			ModelShader.setModelMatrix(mModelMatrix);
			Models.draw(21);
		}
	}
	
	@Override
	public void shootDown() {
		Log.d(tag, "shootDown, phase " + phase);
		// A stab starts only from idle. released false then holds it at the thrust until shootUp.
		if (phase >= 1.0f) {
			phase = 0.0f;
			game.playSound3D(game.resources.SOUND_THROW_ID, this, 4, 0.95f, 1.0f);
		}
		released = false;
	}

	@Override
	public void shootUp() {
		Log.d(tag, "shootUp, phase " + phase);
		released = true;
	}
	
	@Override
	public boolean isShooting() {
		// True only during the thrust half; idle at 1.0 reports false.
		return phase < 0.5f;
	}

	@Override
	public int getCrossHair() {
		return 0;
	}

	@Override
	public int getName() {
		return R.string.gardenclaw;
	}
}
