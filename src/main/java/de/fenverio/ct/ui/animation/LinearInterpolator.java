/*
 * Identity interpolation, where the phase equals the position and is not clamped.
 */
package de.fenverio.ct.ui.animation;

public class LinearInterpolator implements Interpolator {

	@Override
	public float getPhase(float position) {
		return position;
	}

}
