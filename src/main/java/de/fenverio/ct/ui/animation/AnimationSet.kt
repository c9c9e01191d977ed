package de.fenverio.ct.ui.animation

import de.fenverio.ct.ui.View

/**
 * Runs its children in parallel on the same view and is done when all of them are done. Its own
 * elapsed counts the time since start or reset, and its listener fires once the children are done.
 */
class AnimationSet : Animation() {
    private val animations = mutableListOf<Animation>()

    fun add(vararg animation: Animation) {
        animations.addAll(animation)
    }

    override val isDone: Boolean
        get() = animations.all { it.isDone }

    override fun onStart(view: View) {
        super.onStart(view)
        animations.forEach { it.onStart(view) }
    }

    override fun reset() {
        super.reset()
        animations.forEach { it.reset() }
    }

    override fun execute(timeElapsed: Float) {
        // Children step first, so the set's listener sees their new state.
        animations.forEach { it.execute(timeElapsed) }
        super.execute(timeElapsed)
    }

    override fun apply(view: View) {
        animations.forEach { it.apply(view) }
    }

    override fun apply(view: View, phase: Float) {
        animations.forEach { it.applyRaw(view, phase) }
    }

    override fun cancel(view: View) {
        animations.forEach { it.cancel(view) }
    }
}
