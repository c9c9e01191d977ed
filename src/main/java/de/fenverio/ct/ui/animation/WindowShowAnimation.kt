/*
 * Fades a view in over 0.16 s while it bobs vertically around the y it had at start. The alpha
 * equals the interpolated phase.
 */
package de.fenverio.ct.ui.animation

import de.fenverio.ct.ui.View

open class WindowShowAnimation : Animation() {
    private var y = 0f

    init {
        setDuration(0.16f)
    }

    override fun onStart(view: View) {
        y = view.y
        super.onStart(view)
    }

    override fun apply(view: View, phase: Float) {
        view.alpha = phase
        // The vertical offset is sin(2π·phase)·9·(1.1 − phase): at phase 0.25 the view sits 7.65
        // above its start, and at phases 0, 0.5 and 1 it is back at the start.
        view.setPosition(view.x, y - Math.sin((phase * Math.PI.toFloat() * 2).toDouble()).toFloat() * 9f * (1.1f - phase))
    }

    override fun cancel(view: View) {
        // A reversed (hide) animation ends at phase 0.
        apply(view, interpolator.getPhase(if (reverse) 0f else 1f))
    }
}
