/*
 * Fades a view's alpha linearly between two values; cancelling jumps straight to the final alpha.
 */
package de.fenverio.ct.ui.animation

import de.fenverio.ct.ui.View

class AlphaAnimation(private val from: Float, private val to: Float) : Animation() {

    override fun apply(view: View, phase: Float) {
        view.alpha = from + phase * (to - from)
    }

    override fun cancel(view: View) {
        apply(view, interpolator.getPhase(1f))
    }
}
