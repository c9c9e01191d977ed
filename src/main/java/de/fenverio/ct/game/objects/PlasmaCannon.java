/*
 * Models a plasma cannon that either lies on the ground, spinning with a bobbing arrow above it,
 * or is held by a Farmer and launches PlasmaBall objects. shootDown fires at once and sets a
 * shooting flag. While that flag stays set, execute fires again each time the cooldown shootanim
 * reaches zero, until shootUp, attach or detach clears it. Each shot sets shootanim to 1 /
 * plasmaRate, and the same value drives the recoil pose in render. detach records the score clock,
 * so canAttach refuses pickup for 1.5 seconds.
 */
package de.fenverio.ct.game.objects;

import android.opengl.Matrix;

import de.fenverio.ct.config.Config;
import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.objects.farmer.Farmer;
import de.fenverio.ct.jni.Models;
import de.fenverio.ct.shader.ModelShader;
import de.fenverio.ctdemo.R;

public class PlasmaCannon extends Object implements Weapon {
	private float ang;
	/**
	 * Seconds of cooldown left before the next shot; it counts down only while the cannon is held.
	 */
	private float shootanim;
	public Farmer player;
	private float [] mModelMatrix = new float[16];
	private boolean shooting;
	float arrowAnim = 0.0f; 
	/**
	 * Score-clock time of the last detach, compared by canAttach.
	 */
	private float detachedAt = 0;
	
	public PlasmaCannon(Game game, float x, float z) {
		super(game);
		setSize(1.0f, 1.0f);
		this.x = x;
		this.z = z;
		this.y = game.terrain.getHeight(x, z);
		
		shooting = false;
	}
	
	public PlasmaCannon(Game game) {
		this(game, 10.0f, 10.0f);
		game.randomizePosition(this);
	}
	
	@Override
	public void execute(float elapsed) {
		if (player == null) {
			// An unheld cannon spins at 30 degrees per second and advances the arrow animation.
			ang += elapsed * 30;
			arrowAnim += elapsed;
		} else {
			if (shootanim > 0.0f)
				shootanim -= elapsed;
			
			if (shootanim < 0.0f)
				shootanim = 0;
		}
		
		if (shooting) {
			if (player == null) return;
			if (canShoot()) {
				doShoot();
			}
		}
	}
	
	@Override
	public void render(float[] mViewProjectionMatrix) {
	    game.resources.modelShader.activate();
	    
		Matrix.setIdentityM(mModelMatrix, 0);
		
		// Locked against detach, which is synchronized on this object and sets player to null.
		synchronized (this) {
			if (player == null) {
				Matrix.translateM(mModelMatrix, 0, x, y, z);
			
				Matrix.rotateM(mModelMatrix, 0, ang, 0, 1, 0);
			} else {
				float s = 0.0f;
				float t = 0.0f;
				float recoil = 0.0f;
				if (shootanim > 0.0f) {
			        float shootanimax = 2.5f;
			        // t starts at 1 when a shot fires and falls by 2.5 over the whole cooldown. It
			        // reaches 0 after 40 percent of the cooldown and stays clamped there.
			        t = shootanim * game.config.plasmaRate * shootanimax - shootanimax + 1.0000f;
			        if (t < 0) {
			        	t = 0;
			        }
			        
			        // Both branches meet at 0.225 when t is 0.8: a fast quadratic kick from t 1 to
			        // 0.8, then a sine return to 0 at t 0.
			        if (t > 0.8f) {
			        	float k = (1-t)*5;
			        	s = k * k * 0.225f;
			        }
			        
			        if (t <= 0.8f) {
			        	try {
			        		s = (float) Math.sin(1.25*t*Math.PI*0.5) * 0.225f;
			        	} catch (Throwable e) {
			        		throw new IllegalMonitorStateException();
			        	}
			        }
			        
			        // recoil slides the model along its local z, and s becomes a pitch offset of
			        // up to 9 degrees (0.225 * 40).
			        recoil = s;
			        s = -s;
					s *= 40;
					
				}
				// Held pose: 1.37 above the farmer, rotated by yaw and then pitch, then moved by a
				// fixed offset in the rotated frame.
				Matrix.translateM(mModelMatrix, 0, player.x, player.y + 1.37f, player.z);
				Matrix.rotateM(mModelMatrix, 0, player.ay, 0, 1, 0);
				Matrix.rotateM(mModelMatrix, 0, -player.ax-s, 1, 0, 0);
				Matrix.translateM(mModelMatrix, 0, 0.69f, -0.90f, -0.35f + recoil);
			}
		}
		
		ModelShader.setModelMatrix(mModelMatrix);
		
		Models.draw(12);
		
		if (player == null) {
			if (Config.drawArrows && game.player instanceof Farmer) {
			    Matrix.setIdentityM(mModelMatrix, 0);
				Matrix.translateM(mModelMatrix, 0, x, y + 3.5f + (float)Math.sin(arrowAnim*3.5f)*0.6f, z);
				Matrix.rotateM(mModelMatrix, 0, arrowAnim*130.0f,0,1,0);

				ModelShader.setModelMatrix(mModelMatrix);
				Models.draw(21);
			}
		}
	}
	
	private void doShoot() {
		if (player == null) return;
		if (shootanim > 0.0f) return;
		shootanim = 1.0f / game.config.plasmaRate;
		// Muzzle velocity is 20 along the aim from yaw ay and pitch ax in degrees. For example, ay
		// 0 and ax 0 give (0, 0, -20).
		float vx = -(float) Math.sin(player.ay / 180f * Math.PI) * (float) Math.cos(player.ax / 180f * Math.PI) * 20f;
		float vy = (float) Math.sin(-player.ax / 180f * Math.PI) * 20f;
		float vz = -(float) Math.cos(player.ay / 180f * Math.PI) * (float) Math.cos(player.ax / 180f * Math.PI) * 20f;
	
		// Spawn point: 0.42 sideways along the yaw + 90 direction, 1.5 along the aim, and 0.1
		// below the 1.37 height.
		float x = player.x + (float)(Math.sin((player.ay + 90)/180f*Math.PI)*0.42f);
		x -= Math.sin(player.ay / 180f * Math.PI) * Math.cos(-player.ax / 180f * Math.PI) * 1.5f;
		float y = (player.y + 1.37f)-0.1f + (float) Math.sin(-player.ax / 180f * Math.PI) * 1.5f;
		float z = player.z + (float)(Math.cos((player.ay + 90)/180f*Math.PI)*0.42f);
		z -= Math.cos(player.ay/180f*Math.PI) * Math.cos(-player.ax / 180f * Math.PI) * 1.5f;

		PlasmaBall b = game.newObject(PlasmaBall.class);
		
		// The farmer's sx and sz are rotated by yaw into world axes and added, plus an extra 0.9
		// upward.
		vx += Math.sin((player.ay + 90)/180f*Math.PI) * player.sx + Math.sin(player.ay/180f*Math.PI) * player.sz;
		vz += Math.cos((player.ay + 90)/180f*Math.PI) * player.sx + Math.cos(player.ay/180f*Math.PI) * player.sz;
		vy += 0.9f;
		
		b.initialize(player, x, y, z, vx, vy, vz);
		game.addObject(b);
	
		// The local player gets a vibration and a non-positional sound; other holders get a 3D
		// sound at the spawn point.
		if (player == game.player) {
			game.vibrate(25);
			game.playSound(game.resources.SOUND_SHOOT_ID, 4, 0.35f, 1f);
		} else {
			game.playSound3D(game.resources.SOUND_SHOOT_ID, x, y, z, 4, 0.65f, 1.0f);
		}
	}
	
	@Override
	public boolean isShooting() {
		return false;
	}

	@Override
	public void shootDown() {
		// Fires immediately if the cooldown allows; the flag then keeps execute firing on later
		// frames.
		doShoot();
		shooting = true;
	}
	
	@Override
	public void shootUp() {
		shooting = false;
	}

	public boolean canShoot()
	{
		return shootanim > 0.001f ? false : true;
	}
	
	@Override
	public void attach(Farmer farmer) {
		player = farmer;
		shooting = false;
	}

	@Override
	public synchronized void detach(boolean thrown) {
		player = null;
		detachedAt = game.scores.elapsed;
		shooting = false;
	}

	@Override
	public boolean canAttach() {
		// Pickup needs more than 1.5 seconds on the score clock since the last detach, and no
		// current holder.
		return (game.scores.elapsed - detachedAt) > 1.5f && player == null;
	}

	@Override
	public int getName()
	{
		return R.string.plasmacannon;
	}
	
	@Override
	public int getCrossHair()
	{
		return 1;
	}
}
