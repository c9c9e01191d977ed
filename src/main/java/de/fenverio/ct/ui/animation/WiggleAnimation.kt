/*
 * Shakes a view along one axis for 0.3 s around the coordinate it had at start; cancelling puts it
 * back there.
 */
package de.fenverio.ct.ui.animation

import de.fenverio.ct.ui.View
import kotlin.math.sin

class WiggleAnimation(private val horizontal: Boolean) : Animation() {
    private var original = 0f

    init {
        setDuration(0.3f)
    }

    override fun onStart(view: View) {
        super.onStart(view)

        original = if (horizontal) view.x else view.y
    }

    override fun cancel(view: View) {
        if (horizontal)
            view.setPosition(original, view.y)
        else
            view.setPosition(view.x, original)
    }

    override fun apply(view: View, phase: Float) {
        // The offset is sin(3π·phase)·2·(2.5 − phase): one and a half waves, with the peak size
        // shrinking from 5 to 3. At phase 1 the sine is 0, so the view ends where it started.
        val add = sin(phase * Math.PI * 3).toFloat() * 2f * (2.5f - phase)
        if (horizontal)
            view.setPosition(original + add, view.y)
        else
            view.setPosition(view.x, original + add)
    }
}
