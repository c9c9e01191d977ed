package de.fenverio.ct.ui

import android.view.KeyEvent
import androidx.annotation.CallSuper
import de.fenverio.ct.executable.Executable
import de.fenverio.ct.ui.animation.Animation
import de.fenverio.ct.ui.renderer.DefaultRenderer
import de.fenverio.ct.util.MatrixStack

/**
 * Base of the UI tree; the fields below are public and read directly by ViewGroup and the
 * renderers, without synchronization.
 */
abstract class View protected constructor() : Executable {

    @JvmField
    var x = 0F
    @JvmField
    var y = 0F
    @JvmField
    var width = 0F
    @JvmField
    var height = 0F

    var tag: Any? = null
    @JvmField
    var parent: ViewGroup? = null
    var id = 0

    open var visible = true
    open var alpha = 1f
        set(value) {
            // Out-of-range values are clamped, e.g. 1.4 becomes 1 and -0.2 becomes 0.
            field = value.coerceIn(0f, 1f)
        }

    private var _animation: Animation? = null

    @JvmField
    var renderer: Renderer = DefaultRenderer()

    interface Renderer {
        fun execute(time: Float) {
        }

        fun render(view: View, modelMatrix: MatrixStack, alpha: Float)
    }

    open fun setPosition(x: Float, y: Float): View {
        this.x = x
        this.y = y
        return this
    }

    open fun setSize(width: Float, height: Float): View {
        this.width = width
        this.height = height
        return this
    }

    open fun setWidth(width: Float): View {
        this.width = width
        return this
    }

    open fun setHeight(height: Float): View {
        this.height = height
        return this
    }

    /**
     * Animation values are applied before the renderer runs, so the renderer sees this frame's
     * animated state.
     */
    override fun execute(time: Float) {
        executeAnimation(time)

        renderer.execute(time)
    }

    /**
     * Serialized with setAnimation and clearAnimation, so the current animation cannot be swapped
     * mid-step.
     */
    @Synchronized
    private fun executeAnimation(time: Float) {
        // Hidden views do not advance; their animation stays paused until they are visible again.
        if (!visible) return

        val animation = _animation ?: return

        // Apply follows the step, so the final values are written on the frame the animation ends.
        // A finished animation is replaced by its next, started first, or by null.
        animation.execute(time)
        // apply animation parameters
        animation.apply(this)

        // check if the animation is now completed
        if (animation.isDone) {
            // sub-animation?
            _animation = animation.next?.also {
                it.onStart(this)
            }
        }
    }

    /**
     * Returns the x position in absolute screen coordinate space.
     * This assumes the current parent's scale is 1.f
     */
    open val absoluteX: Float
        get() = x + (parent?.absoluteX ?: 0f)

    /**
     * Returns the y position in absolute screen coordinate space.
     * This assumes the current parent's scale is 1.f
     */
    open val absoluteY: Float
        get() = y + (parent?.absoluteY ?: 0f)

    /**
     * Checks if the {x, y} coordinate is within this view
     */
    fun isInside(x: Float, y: Float): Boolean {
        // Compares against x and y, not absoluteX, so the point must be in the parent's
        // coordinates. Edges count: x 10 with width 20 accepts 10 to 30.
        return x >= this.x && y >= this.y && x <= (this.x + width) && y <= (this.y + height)
    }

    @Synchronized
    fun setAnimation(animation: Animation) {
        // A running animation keeps going; the new one becomes its next, replacing any animation
        // already chained there.
        if (_animation != null) {
            _animation?.let {
                // chain the animation to the previous one
                it.next = animation
            }
        } else {
            animation.onStart(this)
            _animation = animation
        }
    }

    fun getAnimation(): Animation? = _animation

    @Synchronized
    @Suppress("unused")
    fun clearAnimation() {
        // Only the current animation is cancelled; anything chained after it is dropped without
        // onStart.
        _animation?.cancel(this)
        _animation = null
    }

    /**
     * Renders the view at the current coordinate system.
     *
     * Note: alpha is the giving alpha value as last, but subclasses
     * are responsible to apply the instance alpha on their own.
     */
    @CallSuper
    open fun render(modelMatrix: MatrixStack, alpha: Float) {
    }

    /**
     * Resets the touch state and cancels an ongoing action
     */
    @CallSuper
    open fun resetTouch() {
    }

    /**
     * Returns true if this view currently is in focus or it's focusable.
     *
     * @return true if the view can gain focus due to a touch event
     */
    @CallSuper
    open fun canFocus(): Boolean {
        return false
    }

    /**
     * If the view is focused, then onFocus(false) is called. If new focus != null and this == focus, then onFocus(true)
     * is called.
     */
    @CallSuper
    open fun onFocus(focused: Boolean) {
    }

    @CallSuper
    open fun handleTouchEvent(action: Int, pointerId: Int, x: Float, y: Float): Boolean {
        return false
    }

    @CallSuper
    open fun onBackPressed(): Boolean {
        return false
    }

    @CallSuper
    open fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean {
        return false
    }

    @CallSuper
    open fun onKeyUp(keyCode: Int, keyEvent: KeyEvent): Boolean {
        return false
    }

    fun interface OnViewClickListener {
        fun onViewClicked(v: View)
    }
}
