/*
 * Moves a view by an offset that runs from (fromX, fromY) to (toX, toY), relative to where the
 * view was at start.
 */
package de.fenverio.ct.ui.animation

import de.fenverio.ct.ui.View

class TranslateAnimation(private val fromX: Float, private val toX: Float, private val fromY: Float, private val toY: Float) : Animation() {
    private var y = 0f
    private var x = 0f

    override fun onStart(view: View) {
        // The base position is captured once here, so the offsets don't build up from frame to
        // frame.
        x = view.x
        y = view.y
        super.onStart(view)
    }

    override fun apply(view: View, phase: Float) {
        view.setPosition(x + fromX + phase * (toX - fromX), y + fromY + phase * (toY - fromY))
    }

    override fun cancel(view: View) {
        // Cancelling puts the view at the interpolated end offset.
        apply(view, interpolator.getPhase(1f))
    }
}
