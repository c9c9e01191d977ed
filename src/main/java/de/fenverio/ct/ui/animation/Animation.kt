/*
 * The base for time-driven view animations. execute() adds frame time and fires the listener once
 * the animation is done. apply(view) turns the elapsed time into a phase from 0 to 1, optionally
 * reversed and then interpolated, and hands it to the subclass's apply(view, phase). Subclasses
 * record the view's starting state in onStart, which also resets the elapsed time, so onStart has
 * to run before the first apply.
 */
package de.fenverio.ct.ui.animation

import de.fenverio.ct.ui.View
import de.fenverio.ct.ui.interpolator.Interpolator
import de.fenverio.ct.ui.interpolator.LinearInterpolator

abstract class Animation {
    fun interface OnAnimationListener {
        fun onAnimationFinish()
    }

    var next: Animation? = null
    var elapsed : Float = 0f
        private set
    private var repeat : Boolean = false
    protected var reverse : Boolean = false
        private set

    protected var interpolator : Interpolator = LinearInterpolator()
        private set

    private var duration : Float = 1.0f
    private var listener: OnAnimationListener? = null

    fun setInterpolator(interpolator: Interpolator): Animation {
        this.interpolator = interpolator
        return this
    }

    fun setRepeat(repeat: Boolean): Animation {
        this.repeat = repeat
        return this
    }

    fun setReverse(reverse: Boolean): Animation {
        this.reverse = reverse
        return this
    }

    fun setOnAnimationListener(listener: OnAnimationListener): Animation {
        this.listener = listener
        return this
    }

    open val isDone: Boolean
        get() = !repeat && elapsed >= duration

    fun setDuration(duration: Float): Animation {
        this.duration = duration
        return this
    }

    /** Called on start of the animation. */
    open fun onStart(view: View) {
        elapsed = 0f
    }

    open fun reset() {
        elapsed = 0f
    }

    /** Advance the animation by the given time. */
    open fun execute(timeElapsed: Float) {
        elapsed += timeElapsed
        if (repeat) {
            // Wraps elapsed time for a looping animation: with duration 1 and elapsed 2.3, it
            // becomes 0.3. An elapsed time exactly equal to the duration is kept as is.
            while (elapsed > duration)
                elapsed -= duration
        }

        if (isDone) {
            // Once a non-repeating animation is done, each further execute call fires the listener
            // again.
            listener?.onAnimationFinish()
        }
    }

    /** Apply the phase of the animation. */
    open fun apply(view: View) {
        var phase = elapsed / duration
        if (phase > 1f) phase = 1f

        // Example: duration 0.19 and elapsed 0.095 gives phase 0.5; with reverse at elapsed 0.19
        // the raw phase is 0.
        applyRaw(view, if (reverse) 1 - phase else phase)
    }

    open fun applyRaw(view: View, phase: Float) {
        // The phase is clamped before interpolation, so direct applyRaw calls outside 0 to 1 also
        // stay in range.
        apply(view, interpolator.getPhase(phase.coerceIn(0f, 1f)))
    }

    protected abstract fun apply(view: View, phase: Float)

    abstract fun cancel(view: View)
}
