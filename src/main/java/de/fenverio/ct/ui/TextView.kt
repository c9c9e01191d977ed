/*
 * A text label drawn from a TextObject scaled by size, optionally with a drop shadow; it becomes
 * clickable once a listener is set. A touch claims a single pointer, tracks whether that pointer
 * stays inside a padded hit box, and fires the listener on release. Focus sets the same pressed
 * flag, so a focused view draws without its shadow and Enter or Select clicks it.
 */
package de.fenverio.ct.ui

import android.view.KeyEvent
import android.view.MotionEvent
import de.fenverio.ct.ui.primitives.TextObject
import de.fenverio.ct.util.MatrixStack

open class TextView(private val ui: UI, private var size: Float) : View() {
    private val textObject: TextObject = ui.makeText()
    private val color: FloatArray
    private var onClickListener: View.OnViewClickListener? = null
    /**
     * -1 means no pointer is tracked, so only one pointer at a time can press the view.
     */
    private var pointerId = -1
    private var pressed: Boolean = false
    private var shadow: Boolean = false

    init {
        this.color = floatArrayOf(1f, 1f, 1f, 1f)
    }

    fun setAlignment(alignment: TextObject.Alignment?) {
        textObject.setAlignment(alignment!!)
    }

    fun setOnClickListener(onClickListener: View.OnViewClickListener?) {
        this.onClickListener = onClickListener
    }

    fun setShadow(b: Boolean) {
        shadow = b
    }

    override fun canFocus(): Boolean {
        return onClickListener != null
    }

    override fun onFocus(focused: Boolean) {
        pressed = focused
    }

    fun setText(resId: Int) {
        setText(ui.context.getString(resId))
    }

    fun getText(): String {
        return textObject.getText()
    }

    open fun setText(text: String?) {
        // A null text is shown as empty.
        textObject.setText(text ?: "")
        val size = size
        // View size is text extent times the scale, e.g. width 3.2 at size 17 gives 54.4.
        setSize(textObject.width * size, textObject.height * size)
    }

    fun setTextSize(size: Float) {
        this.size = size
        setSize(textObject.width * size, textObject.height * size)
    }

    fun setColor(r: Float, g: Float, b: Float, a: Float) {
        color[0] = r
        color[1] = g
        color[2] = b
        alpha = a
    }

    fun setColor(c: FloatArray) {
        color[0] = c[0]
        color[1] = c[1]
        color[2] = c[2]
        alpha = c[3]
    }

    override fun render(modelMatrix: MatrixStack, alpha: Float) {
        if (shadow && !pressed) {
            val size = size
            // Push and pop confine the (1.5, 1) offset to the shadow pass, so the main text draws
            // over it at the unshifted origin.
            modelMatrix.push().translate(1.5f, 1f, 0f).scale(size, size, 1f).activate()
            textObject.render(shadow_color, this.alpha * alpha)
            modelMatrix.pop()
        }

        val size = size
        modelMatrix.scale(size, size, 1f).activate()
        textObject.render(color, this.alpha * alpha)
    }

    override fun handleTouchEvent(action: Int, pid: Int, X: Float, Y: Float): Boolean {
        if (onClickListener == null)
            return false

        // Hit testing works in the parent's coordinates and uses the raw coordinates when there is
        // no parent.
        val aX = X - (parent?.absoluteX ?: 0f)
        val aY = Y - (parent?.absoluteY ?: 0f)
        // The hit box extends 15 units past each edge, e.g. x 100 and width 50 accept aX from 85
        // to 165.
        val over = aX >= x - 15 && aY >= y - 15 && aX <= x + width + 15 && aY <= y + height + 15

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            if (!over)
                return false
            if (pointerId != -1)
                return false
            pressed = true
            pointerId = pid
            return true
        }

        if (action == MotionEvent.ACTION_MOVE) {
            if (pointerId == -1) return false
            if (pointerId != pid) return false

            // Dragging outside clears the pressed look but keeps the pointer, so moving back
            // inside re-arms the click.
            val pressed = over
            if (this.pressed != pressed) {
                this.pressed = pressed
            }
            return true
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            if (pointerId != pid) return false

            pointerId = -1
            // Releasing outside the box frees the pointer without firing the listener.
            if (!pressed) return false

            onClickListener?.onViewClicked(this)
            pressed = false
            return true
        }

        return false
    }

    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT) &&
            pressed) {
            onClickListener?.onViewClicked(this)
            return true
        }
        return false
    }

    companion object {
        private val shadow_color = floatArrayOf(0f, 0f, 0f, 0f)
    }
}
