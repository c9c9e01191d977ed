/*
 * Holds an ordered list of child views plus at most one stacked sub window, and passes the
 * per-frame execute, render, touch, back and key calls on to them. While a sub window is set, it
 * gets input first and the group dims itself through the alpha getter. Key focus lives in
 * focusedView, whose setter swaps FocusRenderer and DefaultRenderer so the focused view draws
 * differently, and moveFocus picks the next focusable view by geometry. Most child loops take the
 * children lock only to fetch one index at a time, so the list can change between steps and the
 * lock is not held while a child runs.
 */
package de.fenverio.ct.ui

import android.opengl.GLES20
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.fenverio.ct.ui.animation.WindowShowAnimation
import de.fenverio.ct.ui.renderer.DefaultRenderer
import de.fenverio.ct.ui.renderer.FocusRenderer
import de.fenverio.ct.util.MatrixStack

/**
 * A ViewGroup can have children
 */
open class ViewGroup : View() {

    /**
     * Assigning the same view again does nothing; otherwise the old view gets onFocus(false) and a
     * new DefaultRenderer, and the new view gets onFocus(true) and a FocusRenderer, replacing
     * whatever renderer it had. Assigning null only unfocuses the old view.
     */
    protected var focusedView: View? = null
        set(focus) {
            if (focus === field) return
            field?.onFocus(false)
            field?.renderer = DefaultRenderer()
            field = focus
            field?.onFocus(true)
            field?.renderer = FocusRenderer()
        }

    /**
     * Volatile because execute, render and the alpha getter read it without taking the object
     * lock.
     */
    @Volatile
    // only one subview at a time
    private var _subWindow: Window? = null

    @JvmField
    val children = mutableListOf<View>()

    var clipping = false

    /**
     * Adding a view that is already a child is ignored; setting parent makes the child's absoluteX
     * and absoluteY include this group's offset.
     */
    fun addView(child: View) {
        synchronized(children) {
            if (!children.contains(child)) {
                child.parent = this
                children.add(child)
            }
        }
    }

    /**
     * A null before puts the child at the front, so it is drawn first and hit-tested first; a
     * non-null before must already be a child, and the new view takes its index, pushing before
     * back one slot.
     */
    fun insertView(child: View, before: View?) {
        synchronized(children) {
            if (!children.contains(child)) {
                child.parent = this
                if (before == null)
                    children.add(0, child)
                else
                    children.add(children.indexOf(before), child)
            }
        }
    }

    /**
     * Unlike showWindow, this swaps the window directly, with no show animation and no onShow
     * call; null simply removes the current sub window.
     */
    @Synchronized
    fun setSubWindow(subWindow: Window?) {
        _subWindow = subWindow
        subWindow?.also {
            it.parent = this
            it.onFocus()
        }
    }

    /**
     * Recursively shows a new sub window.
     *
     * @param subWindow
     */
    protected open fun showWindow(subWindow: Window?) {
        if (subWindow == null) {
            setSubWindow(null)
            return
        }

        // Windows stack as a chain, so a new window is handed down to the deepest existing sub
        // window.
        if (_subWindow != null) {
            _subWindow?.showWindow(subWindow)
            return
        }

        synchronized(this) {
            subWindow.parent = this
            // The current focus is shown as unfocused but focusedView is kept, so onFocus() can
            // restore it once the window is gone; the new window's first focusable view is
            // preselected only when this group had a focus.
            focusedView?.let { focus ->
                focus.onFocus(false)
                focusedView?.renderer = DefaultRenderer()

                val list = subWindow.focusableViews
                if (subWindow.focusedView == null && !list.isEmpty()) {
                    subWindow.focusedView = list[0]
                }
            }
            subWindow.onFocus()
            subWindow.setAnimation(WindowShowAnimation())
            subWindow.onShow()
            // Published last, so execute, render and input only reach the window after its
            // animation and onShow have started.
            _subWindow = subWindow
        }
    }

    fun getSubWindow(): Window? = _subWindow

    /**
     * x and y are direction signs. Candidates must lie wholly past the focused view on both edges
     * of the moving axis, and the squared distance is used. Example moving right: focus at x 0,
     * width 100; a candidate at x 150, same row, gives dx 100-150 = -50, dy 0, d 2500. One 40
     * lower gives dy -40*1.5 = -60, d 6100, so the first wins.
     */
    protected fun moveFocus(x: Int, y: Int) {
        val list = focusableViews

        var bestDistance = 20000f
        var bestView: View? = null

        val focus = focusedView

        // With no focused view the search starts from a zero-sized point at the origin.
        val fx = focus?.absoluteX ?: 0f
        val fy = focus?.absoluteY ?: 0f
        val fw = focus?.width ?: 0f
        val fh = focus?.height ?: 0f

        for (view in list) {
            val vx = view.absoluteX
            val vy = view.absoluteY
            val vw = view.width
            val vh = view.height

            // ignore views that don't follow in the current direction
            if (x < 0 && vx >= fx || x < 0 && vx + vw >= fx + fw) continue
            if (x > 0 && vx <= fx || x > 0 && vx + vw <= fx + fw) continue
            if (y < 0 && vy >= fy || y < 0 && vy + vh >= fy + fh) continue
            if (y > 0 && vy <= fy || y > 0 && vy + vh <= fy + fh) continue

            var dx = fx - vx
            var dy = fy + fh * 0.5f - (vy + 0.5f * vh)

            if (x > 0) dx = fx + fw - vx
            if (x < 0) dx = fx - (vx + vw)
            if (y > 0) dy = fy + fh - vy
            if (y < 0) dy = fy - (vy + vh)

            // Scaling the offset across the moving axis by 1.5 favours views aligned with the
            // current one.
            if (x == 0) dx *= 1.5f // prefer same line
            if (y == 0) dy *= 1.5f // prefer same line

            // pythagoras
            val d = dx * dx + dy * dy
            if (bestView == null || d < bestDistance) {
                bestView = view
                bestDistance = d
            }
        }

        // With no candidate in that direction the focus stays where it is.
        if (bestView == null) return

        focusedView = bestView
    }

    /**
     * A missing child is logged and reported to Crashlytics instead of throwing; its parent is
     * cleared in either case.
     */
    fun removeView(child: View) {
        synchronized(children) {
            if (!children.remove(child)) {
                Log.w(ViewGroup.tag, "child view not found in viewgroup")
                FirebaseCrashlytics.getInstance().recordException(IllegalStateException("child View not found in ViewGroup"))
            }
            child.parent = null
        }
    }

    fun removeAllViews() {
        synchronized(children) {
            for (v in children) {
                v.parent = null
            }
            children.clear()
        }
    }

    /**
     * Runs this view's own animation and renderer first, then each child by index, then the sub
     * window. Because the lock is held only per lookup, a child removed during the loop can shift
     * the list and cause one child to be skipped for this frame.
     */
    override fun execute(time: Float) {
        super.execute(time)

        var i = 0
        while (true) {
            val child = synchronized(children) { if (i >= children.size) null else children[i++] }
                ?: break
            child.execute(time)
        }

        _subWindow?.execute(time)
    }

    /**
     * When a subWindow is in front, we render everything with less alpha
     */
    override var alpha: Float
        get() {
            // Example: a fully shown window (alpha 1) gives 1 - 0.35 = 0.65, and one fading in at
            // alpha 0.5 gives 0.825; with a nested sub window the factor is fixed at 0.65. The
            // factor is multiplied by this view's own alpha.
            val subWindow = _subWindow ?: return super.alpha

            var alpha = 1.0f - subWindow.alpha * 0.35f
            if (subWindow.getSubWindow() != null)
                alpha = 0.65f

            return super.alpha * alpha
        }
        set(value) {
            super.alpha = value
        }

    override fun render(modelMatrix: MatrixStack, alpha: Float) {
        val childAlpha = alpha * this.alpha

        /* set the scissor to the absolute coordinates */
        if (clipping) {
            // glScissor counts y from the bottom, so the top edge is flipped with UI.height -
            // absoluteY - height, and dividing by UI.scaleX and UI.scaleY converts UI units to GL
            // window coordinates.
            GLES20.glScissor(
                    (absoluteX / UI.scaleX).toInt(), ((UI.height - absoluteY - height) / UI.scaleY).toInt(),
                    (width / UI.scaleX).toInt(), (height / UI.scaleY).toInt()
            )
            GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        }

        var i = 0
        while (true) {
            val child = synchronized(children) { if (i >= children.size) null else children[i] } ?: break
            i++
            if (child.visible) {
                // Push and pop keep one child's matrix changes from leaking into its siblings.
                modelMatrix.push()
                child.renderer.render(child, modelMatrix, childAlpha)
                modelMatrix.pop()
            }
        }

        // Scissoring ends before the sub window, so the window is not clipped; it is drawn last at
        // alpha 1, on top of the dimmed children.
        if (clipping) {
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
        }

        _subWindow?.let {
            it.renderer.render(it, modelMatrix, 1f)
        }
    }

    /**
     * Resets the sub window and every child, whether visible or not.
     */
    override fun resetTouch() {
        _subWindow?.resetTouch()

        run {
            var i = 0
            while (true) {
                val child =
                        synchronized(children) { if (i >= children.size) null else children[i] }
                                ?: break
                i++
                child.resetTouch()
            }
        }
    }

    /**
     * A visible sub window that is not being removed swallows every event. Otherwise any touch
     * clears key focus; up, pointer-up and move go to all visible children and the results are
     * ORed, while down, pointer-down and scroll stop at the first visible child that accepts.
     * Other actions return false.
     */
    @Synchronized
    override fun handleTouchEvent(action: Int, pointerId: Int, x: Float, y: Float): Boolean {
        val subWindow = _subWindow
        if (subWindow != null && subWindow.visible && !subWindow.isRemoving) {
            subWindow.handleTouchEvent(action, pointerId, x, y)
            // eat all input, if sub window is active
            return true
        }

        focusedView = null

        when (action) {
            MotionEvent.ACTION_OUTSIDE -> {
                // nothing
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_MOVE -> {
                var processed = false
                var i = 0
                while (true) {
                    val child =
                            synchronized(children) { if (i >= children.size) null else children[i] }
                                    ?: break
                    i++
                    if (child.visible)
                        processed = processed or child.handleTouchEvent(action, pointerId, x, y)
                }
                return processed
            }
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_SCROLL -> {
                // check if we hit a subview at that position
                var i = 0
                while (true) {
                    val child =
                            synchronized(children) { if (i >= children.size) null else children[i] }
                                    ?: break
                    i++
                    if (child.visible && child.handleTouchEvent(action, pointerId, x, y)) {
                        // do not pass input to other views, if one view has processed it
                        return true
                    }
                }
            }
            else -> return false
        }
        return false
    }

    /**
     * Children are asked in list order while the children lock is held, and here invisible
     * children are asked too.
     */
    @Synchronized
    override fun onBackPressed(): Boolean {
        val subWindow = _subWindow
        if (subWindow?.visible == true) {
            return subWindow.onBackPressed()
        }

        synchronized(children) {
            for (i in children.indices) {
                if (children[i].onBackPressed())
                    return true
            }
        }

        return false
    }

    /**
     * A visible sub window decides alone; otherwise visible children are asked in order until one
     * handles the key.
     */
    @Synchronized
    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean {
        val subWindow = _subWindow
        if (subWindow?.visible == true) {
            return subWindow.onKeyDown(keyCode, keyEvent)
        }

        var i = 0
        while (true) {
            val view = synchronized(children) { if (i >= children.size) null else children[i++] } ?: break
            if (view.visible) {
                if (view.onKeyDown(keyCode, keyEvent))
                    return true
            }
        }
        return false
    }

    @Synchronized
    override fun onKeyUp(keyCode: Int, keyEvent: KeyEvent): Boolean {
        val subWindow = _subWindow
        if (subWindow?.visible == true) {
            return subWindow.onKeyUp(keyCode, keyEvent)
        }

        var i = 0
        while (true) {
            val view = synchronized(children) { if (i >= children.size) null else children[i++] } ?: break
            if (view.visible) {
                if (view.onKeyUp(keyCode, keyEvent))
                    return true
            }
        }
        return false
    }

    /**
     * Must be called in managed focus lists such as moveFocus()
     */
    open fun onFocus() {
        // Reapplies focus to the remembered view, for example one kept while a sub window was
        // shown.
        focusedView?.onFocus(true)
        focusedView?.renderer = FocusRenderer()
    }

    /**
     * Find a subview below this viewgroup with the id , or null if not found.
     */
    @Suppress("UNCHECKED_CAST")
    open fun <T : View?> findViewById(id: Int): T? {
        var i = 0
        while (true) {
            val child = synchronized(children) { if (i >= children.size) null else children[i] }
                    ?: return null
            if (child.id == id)
                return child as T
            if (child is ViewGroup) {
                val v = child.findViewById<T>(id)
                if (v != null)
                    return v
            }
            i++
        }
    }

    /**
     * Recursively return a list of focusable Views (including ViewGroups!)
     */
    protected fun getFocusableViews(out: MutableList<View>): List<View> {
        synchronized(children) {
            for (child in children) {
                if (child.visible) {
                    if (child.canFocus())
                        out.add(child)
                    if (child is ViewGroup)
                        child.getFocusableViews(out)
                }
            }
        }
        return out
    }

    /**
     * Recursively return a list of focusable Views (including ViewGroups!)
     */
    protected val focusableViews: List<View>
        get() = getFocusableViews(mutableListOf())

    companion object {
        private val tag = ViewGroup::class.java.simpleName
    }
}
