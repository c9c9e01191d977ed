/*
 * Returns t unchanged as the phase, with no clamping or easing.
 */
package de.fenverio.ct.ui.interpolator

class LinearInterpolator : Interpolator {
    override fun getPhase(t: Float): Float {
        return t
    }
}
