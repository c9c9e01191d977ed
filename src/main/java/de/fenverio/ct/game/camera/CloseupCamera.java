/*
 * Fixed camera that looks at a bounding tube from an eye placed at a given angle and distance
 * around it, sitting just above the terrain. It stays active until setNext supplies a follow-up
 * camera and a duration. After that, executeCamera accumulates time and getNext hands over once
 * elapsed exceeds that duration.
 */
package de.fenverio.ct.game.camera;

import android.opengl.Matrix;

import de.fenverio.ct.game.Game;
import de.fenverio.ct.game.collision.BoundingTube;
import de.fenverio.ct.game.objects.Harvester;
import de.fenverio.ct.util.MatrixStack;

public class CloseupCamera implements Camera {
	Game game;
	BoundingTube center;
	
	float ex,ey,ez;  	// eye pos
	float duration, elapsed;
	float yoffset;
	Camera next;
	
	private final float mViewMatrix[] = new float[16];

	public CloseupCamera(Game game, BoundingTube target, float angle, float distance) {
		this.game = game;
		elapsed = 0;
		center = target;
		// Aims at the tube's mid-height rather than its base.
		yoffset = target.height / 2.0f;
		
		setEyePosition(angle, distance);
	}
	
	public CloseupCamera(Game game, Harvester harvester) {
		// Converts the harvester angle from degrees to radians and places the eye 5.5 units away,
		// offset by 0.8 pi from that heading.
		this(game, harvester.outer, harvester.getAngle() / 180.f * (float) Math.PI - (float) Math.PI * 0.8f, 5.5f);
	}
	
	void setEyePosition(float angle, float distance) {
		ex = center.x + distance * (float)Math.sin(angle);
		ez = center.z + distance * (float)Math.cos(angle);
		// The eye height comes from the ground under the eye itself, not under the target.
		ey = game.terrain.getHeight(ex, ez) + 0.25f;

	}
	
	public Camera setNext(Camera cam, float duration) {
		this.duration = duration;
		this.next = cam;
		return this;
	}
	
	public void getViewMatrix(MatrixStack dst) {
		Matrix.setLookAtM(dst.m, dst.position, ex, ey, ez, center.x, center.y + yoffset, center.z, 0.0f, 1.0f, 0.0f);
	}

	public void executeCamera(float delta) {
		// Without a follow-up camera time never advances, so getNext keeps returning this camera.
		if (next != null) {
			elapsed+=delta;
		}
	}

	public Camera getNext() {
		if (elapsed > duration)
			return next;
		return this;
	}

	@Override
	public float getWorldSpeed() {
		return 1.0f;
	}
}
