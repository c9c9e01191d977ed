/*
 * A cosine phase curve: position 0 and 1 give 1, and position 0.5 gives 0.
 */
package de.fenverio.ct.ui.animation;

public class CosInterpolator implements Interpolator {

	@Override
	public float getPhase(float position) {
		return (float) Math.cos(position * Math.PI * 2) * 0.5f + 0.5f;
	}
}
