/*
 * Maps an animation position to a phase, and clamp limits a value to 0..1.
 */
package de.fenverio.ct.ui.animation;

public interface Interpolator {

	public float getPhase(float position);

	static float clamp(float f) {
		return Math.max(0, Math.min(1, f));
	}
}
