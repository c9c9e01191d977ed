/*
 * Maps t to 0.5·cos(2πt)+0.5, so t=0 gives 1, t=0.5 gives 0 and t=1 gives 1.
 */
package de.fenverio.ct.ui.interpolator

import kotlin.math.cos

class CosInterpolator : Interpolator {
    override fun getPhase(t: Float): Float {
        return 0.5f * cos(Math.PI * t * 2.0).toFloat() + 0.5f
    }
}
