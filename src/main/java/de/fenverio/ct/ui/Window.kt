/*
 * A centered, modal-style panel with a drop shadow, an optional centered title and a row of
 * title-bar buttons. Keys, the back button, touches outside its bounds and the close button all
 * lead to close(). close() starts a WindowHideAnimation, closes any sub window and refocuses the
 * parent at once. Only when the animation reports it has finished does onRemoved() hand this
 * window's sub window to the parent. Rendering multiplies the caller's alpha by the window's own
 * alpha, so a fade on the window also fades its children and shadow.
 */
package de.fenverio.ct.ui

import android.view.KeyEvent
import android.view.MotionEvent
import de.fenverio.ct.ui.animation.Animation
import de.fenverio.ct.ui.animation.WindowHideAnimation
import de.fenverio.ct.ui.primitives.TextObject
import de.fenverio.ct.ui.renderer.WindowRenderer
import de.fenverio.ct.util.MatrixStack
import de.fenverio.ctdemo.R

open class Window : Frame {
    @JvmField
    protected val ui: UI

    protected var title: TextView? = null
        private set

    /**
     * Drawn before the window itself: 3 units right and down, 3 units wider and 4 taller, so it
     * shows along the right and bottom edges.
     */
    private val shadow = Frame(22f)

    var isRemoving = false
        private set

    private var titleButtonOffset = 0f

    /**
     * The window's own x and y are returned as its absolute coordinates, so a parent's offset is
     * not added.
     */
    override val absoluteX: Float
        get() = x

    override val absoluteY: Float
        get() = y

    constructor(ui: UI, width: Float = 230f, height: Float = 150f) : super(18f) {
        this.ui = ui
        renderer = WindowRenderer()

        shadow.setBackgroundColor(0.1f, 0.1f, 0.1f)
        setSize(width, height)

        // The window starts fully transparent and stays invisible until something raises alpha.
        alpha = 0f
        titleButtonOffset = 0f
    }

    constructor(ui: UI) : this(ui, 230f, 150f)

    override fun setSize(width: Float, height: Float): Window {
        super.setSize(width, height)

        // Centers on screen, 7 units lower: a 230x150 window on an 800x480 screen goes to (285,
        // 172). The size check runs only after this position is set.
        setPosition((UI.width - width) * 0.5f, (UI.height - height) * 0.5f + 7f)
        if (width > UI.width || height > UI.height)
            throw RuntimeException("Window too large for screen: " + width + " x " + height +
                    " (screen " + UI.width + " x " + UI.height + ")")

        shadow.setSize(width + 3f, height + 4f)

        return this
    }

    override fun setPosition(x: Float, y: Float): View {
        super.setPosition(x, y)

        // Every move of the window moves the shadow too, which keeps the 3-unit offset.
        shadow.setPosition(x + 3f, y + 3f)
        return this
    }

    protected open fun setTitle(title: String): TextView {
        // The TextView is created and added only once; later calls just replace the text and
        // re-center it.
        var view = this.title
        if (view == null) {
            view = TextView(ui, 26f)
            view.setAlignment(TextObject.Alignment.ALIGN_CENTER)
            view.setShadow(true)
            addView(view)
            this.title = view
        }
        view.setText(title)
        // Centering happens after setText because the view's width depends on the new text.
        view.setPosition((width - view.width) / 2f, 8.5f)
        return view
    }

    open fun setTitle(resId: Int): TextView {
        return setTitle(ui.context.getString(resId))
    }

    protected fun newTitleButton(id: Int, focusable: Boolean, btnListener: Button.OnButtonPressedListener): Button {
        val newButton = object : Button(ui, 22f, id) {

            override fun canFocus(): Boolean {
                return focusable
            }
        }

        newButton.setSize(35f, 33f)
        // Buttons fill a row from x = -13, 38 apart (35 wide plus a 3-unit gap): the first sits at
        // -13, the second at 25, and so on.
        newButton.setPosition(-13 + titleButtonOffset, -15f)
        newButton.setOnButtonClickListener(btnListener)
        addView(newButton)

        titleButtonOffset = titleButtonOffset + 38

        return newButton
    }

    protected fun addCloseButton() {
        val button = newTitleButton(0, false, Button.OnButtonPressedListener { button ->
            close()
            ui.playSound(ui.SOUND_MENU_CLOSE, 0.2f)
        })
        // the close button sits in the top right corner and does not take a title button slot
        titleButtonOffset = titleButtonOffset - 38
        // Right-aligned: a 230-wide window puts the 35-wide button at x = 210, so it hangs 15
        // units past the right edge.
        button.setPosition(width + 15 - 35, -15f)
        button.setText("X")
        button.setColor(ui.getColor(R.color.window_close_button))
    }

    override fun render(modelMatrix: MatrixStack, alpha: Float) {
        // only render shadow slightly dimmer than window alpha
        shadow.render(modelMatrix, this.alpha * alpha * 0.35f)
        // Children get the product of both alphas, so a window at alpha 0.5 inside a 0.5 pass
        // draws at 0.25.
        super.render(modelMatrix, alpha * this.alpha)
    }

    open fun onRemoved() {
        // Runs when the hide animation finishes; the parent takes over this window's sub window.
        parent?.setSubWindow(getSubWindow())
    }

    @Synchronized
    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Children see the key first; only keys they leave unhandled move focus or close the
        // window.
        if (super.onKeyDown(keyCode, keyEvent)) return true

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> moveFocus(-1, 0)
            KeyEvent.KEYCODE_DPAD_RIGHT -> moveFocus(1, 0)
            KeyEvent.KEYCODE_DPAD_UP -> moveFocus(0, -1)
            KeyEvent.KEYCODE_DPAD_DOWN -> moveFocus(0, 1)

            KeyEvent.KEYCODE_ESCAPE -> {
                close()
                ui.playSound(ui.SOUND_MENU_CLOSE, 0.2f)
            }
            else -> return false
        }
        return true
    }

    override fun handleTouchEvent(action: Int, pointerId: Int, touchX: Float, touchY: Float): Boolean {
        if (super.handleTouchEvent(action, pointerId, touchX, touchY))
            return true

        if (action == MotionEvent.ACTION_DOWN) {
            // A touch-down outside the window's rectangle is consumed and, by default, closes the
            // window.
            if (touchX < x || touchX > x + width || touchY < y || touchY > y + height) {
                onTouchOutside()
                return true
            }
        }
        return false
    }

    open fun close() {
        // Repeated close requests while the hide animation runs start no second animation and play
        // no second sound.
        if (isRemoving) return
        isRemoving = true

        val animation: Animation = WindowHideAnimation()
        animation.setOnAnimationListener { onRemoved() }
        setAnimation(animation)

        // The sub window and the parent's focus are handled right away, not when the animation
        // ends.
        getSubWindow()?.close()

        parent?.onFocus()
    }

    override fun onBackPressed(): Boolean {
        if (super.onBackPressed()) return true
        // While already closing, returning false leaves the back press for the caller.
        if (isRemoving) return false

        close()
        ui.playSound(ui.SOUND_MENU_CLOSE, 0.2f)
        return true
    }

    open fun onTouchOutside() {
        close()
        ui.playSound(ui.SOUND_MENU_CLOSE, 0.2f)
    }

    open fun onMenuButtonPressed(): Boolean {
        // Without a sub window this yields false.
        return getSubWindow()?.onMenuButtonPressed() == true
    }

    open fun onShow() {
        ui.playSound(ui.SOUND_MENU_OPEN, 0.2f)
    }
}
