/*
 * Resizes a view by a scale factor around a fixed anchor point, given as fractions of its bounds.
 * onStart records the starting size and the anchor in parent coordinates. Each frame resizes the
 * view from those values and then repositions it so the anchor stays fixed.
 */
package de.fenverio.ct.ui.animation

import de.fenverio.ct.ui.View

class ViewScaleAnimation(
        private val from: Float,
        private val to: Float,
        private val xcenter: Float,
        private val ycenter: Float
) : Animation() {

    private var width = 0f
    private var height = 0f
    private var cx = 0f
    private var cy = 0f

    override fun cancel(view: View) {
        // Cancelling restores the recorded starting size, not the target scale.
        applyScale(view, 1f)
    }

    override fun onStart(view: View) {
        super.onStart(view)

        width = view.width
        height = view.height
        cx = view.x + width * xcenter
        cy = view.y + height * ycenter
    }

    override fun apply(view: View, phase: Float) {
        applyScale(view, from + phase * (to - from))
    }

    private fun applyScale(view: View, scale: Float) {
        view.setSize(width * scale, height * scale)
        // Example: x 0, width 100, xcenter 0.5 gives an anchor at 50; at scale 2 the width is 200
        // and x becomes -50.
        view.setPosition(cx - view.width * xcenter, cy - view.height * ycenter)
    }
}
