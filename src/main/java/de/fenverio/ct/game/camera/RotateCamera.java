/*
 * Orbit camera that circles a center point at a fixed distance, adding speed times delta to the
 * yaw each tick, and builds a look-at view from that spherical position. setNext stores a
 * countdown that executeCamera lowers while it is non-negative, and getNext switches to the
 * follow-up camera once it drops below zero. Without setNext, next is this camera and the
 * countdown starts at 0, so getNext keeps returning the same camera.
 */
package de.fenverio.ct.game.camera;

import android.opengl.Matrix;

import de.fenverio.ct.game.collision.BoundingTube;
import de.fenverio.ct.game.objects.terrain.Terrain;
import de.fenverio.ct.util.MatrixStack;

public class RotateCamera implements Camera {

	float ax, ay;	// angle
	float cx, cy, cz;	// center pos
	float distance;
	float speed;
	Terrain terrain;
	
	float when;
	Camera next;
	
	public RotateCamera(Terrain terrain, float cx, float cy, float cz, float pitch, float yaw, float distance, float speed) {
		this.terrain = terrain;
		this.cx = cx;
		this.cy = cy;
		this.cz = cz;
		this.distance = distance;
		this.speed = speed;
		this.ax = pitch; this.ay = yaw;
		this.next = this;
	}

	public RotateCamera(Terrain terrain, BoundingTube bt, float pitch, float yaw, float distance, float speed) {
		// Targets the point 70% of the tube's height above its base.
		this(terrain, bt.x, bt.y + bt.height * 0.7f, bt.z, pitch, yaw, distance, speed);
	}
	
	public void getViewMatrix(MatrixStack dst) {
		float camx = cx + (float)(Math.cos(ax) * Math.sin(ay)) * distance;
		float camy = cy + (float)(Math.sin(ax)) * distance;
		float camz = cz + (float)(Math.cos(ax) * Math.cos(ay)) * distance;
		
		// Keeps the eye at least 0.2 above both the terrain under it and absolute height zero.
		if (camy < terrain.getHeight(camx, camz) + 0.2f) camy = terrain.getHeight(camx, camz) + 0.2f;
		if (camy < 0.2f) camy = 0.2f;
		Matrix.setLookAtM(dst.m, dst.position, camx, camy, camz, cx, cy, cz, 0.0f, 1.0f, 0.0f);
	}

	public void executeCamera(float delta) {
		ay += speed * delta;
		if (when >= 0) when -= delta;
	}

	public Camera setNext(Camera c, float duration) {
		when = duration;
		next = c;
		return this;
	}
	
	public Camera getNext() {
		if (when < 0)
			return next;
		return this;
	}

	@Override
	public float getWorldSpeed() {
		return 1.0f;
	}
}
