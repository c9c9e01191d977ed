/*
 * Scales a TextView's text size around an anchor given as fractions of its bounds. onStart records
 * the current height as the base size and the anchor in parent coordinates. Each frame sets the
 * new size and then moves the view so the anchor stays put.
 */
package de.fenverio.ct.ui.animation

import de.fenverio.ct.ui.TextView
import de.fenverio.ct.ui.View

class TextScaleAnimation(private val from: Float, private val to: Float, private val xcenter: Float, private val ycenter: Float) : Animation() {
    private var size = 0f
    private var cx = 0f
    private var cy = 0f

    override fun cancel(view: View) {
        // Restores the original size (scale 1), not the target scale.
        applyScale(view as TextView, 1f)
    }

    override fun onStart(view: View) {
        super.onStart(view)

        size = (view as TextView).height
        cx = view.x + view.width * xcenter
        cy = view.y + view.height * ycenter
    }

    override fun apply(view: View, phase: Float) {
        applyScale(view as TextView, from + phase * (to - from))
    }

    private fun applyScale(view: TextView, scale: Float) {
        view.setTextSize(size * scale)
        // With xcenter 0.5, x 10 and width 100, the anchor is at 60; if the width grows to 140, x
        // becomes -10.
        view.setPosition(cx - view.width * xcenter, cy - view.height * ycenter)
    }
}
