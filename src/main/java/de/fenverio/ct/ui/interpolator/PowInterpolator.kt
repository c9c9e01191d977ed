package de.fenverio.ct.ui.interpolator

import kotlin.math.pow

class PowInterpolator(private val exponent: Float) : Interpolator {
    override fun getPhase(t: Float): Float {
        // Exponent 2 gives 0.25 at t=0.5: starts slow and speeds up towards 1.
        return t.pow(exponent)
    }
}
