/*
 * A modal message box: a centred, shadowed message with an optional title and one or two buttons,
 * each of which closes the window. setMessage and setTitle set the text, and the button setters
 * add buttons at the bottom edge. Each of these calls updateSize, which grows the window around
 * the message, the title and the buttons and then re-centres the texts. Set the title before the
 * message, because the message's top is worked out from the title only inside setMessage.
 */
package de.fenverio.ct.menu

import androidx.annotation.StringRes
import de.fenverio.ct.ui.Button
import de.fenverio.ct.ui.TextView
import de.fenverio.ct.ui.UI
import de.fenverio.ct.ui.Window
import de.fenverio.ct.ui.primitives.TextObject
import de.fenverio.ctdemo.R

open class MessageWindow(ui: UI): Window(ui) {
    /**
     * Gap kept below the message and below the buttons. It is also read when the buttons are
     * placed.
     */
    private val margin = 15f
    private val message: TextView
    /**
     * button1 is the only button, or the cancel button in a pair. button2 is the OK button of a
     * pair. updateSize reads both fields to size the window.
     */
    private var button1: Button? = null
    private var button2: Button? = null

    init {
        setBackgroundColor(ui.getColor(R.color.message_window_warning_background))

        message = TextView(ui, 23f)
        message.setAlignment(TextObject.Alignment.ALIGN_CENTER)
        message.setShadow(true)
        addView(message)
    }

    fun setMessage(message: String) {
        val title = title
        this.message.setText(message)
        // The message starts 8 below the title's bottom edge, or at 18 when there is no title. The
        // x value of 19 is replaced when updateSize centres the message.
        val top = title?.let { it.y + it.height + 8f } ?: 18f
        this.message.setPosition(19f, top)
        updateSize()
    }

    fun setMessage(@StringRes resId: Int) {
        setMessage(ui.context.getString(resId))
    }

    public override fun setTitle(title: String): TextView {
        val t = super.setTitle(title)
        updateSize()
        return t
    }

    fun setOkButton(text: String) {
        // Takes the views of any earlier buttons out of the window before the new one is added.
        button1?.let { removeView(it) }
        button2?.let { removeView(it) }

        val button = Button(ui, 23)
        button.setColor(ui.getColor(R.color.message_window_dismiss_button))
        button.setOnButtonClickListener {
            close()
            ui.playSound(ui.SOUND_MENU_CLOSE, 0.2f)
        }
        addView(button)
        button.setText(text)
        button.setSize(150f, 44f)
        button1 = button

        // Resize first, because the button is placed using the new width and height: centred and
        // kept margin above the bottom edge.
        updateSize()
        button.setPosition((width - button.width) * 0.5f, height - margin - button.height)
    }

    fun setOkCancelButton(cancelText: String?, okText: String?, onOk: Button.OnButtonPressedListener) {
        button1?.let { removeView(it) }
        button2?.let { removeView(it) }

        val button1 = Button(ui, 23)
        button1.setColor(ui.getColor(R.color.message_window_dismiss_button))
        addView(button1)
        button1.setOnButtonClickListener {
            close()
            ui.playSound(ui.SOUND_MENU_CLOSE, 0.2f)
        }
        this.button1 = button1

        val button2 = Button(ui, 23)
        button2.setColor(ui.getColor(R.color.message_window_ok_button))
        addView(button2)
        button2.setOnButtonClickListener {
            close()
            ui.playSound(ui.SOUND_MENU_CLOSE, 0.2f)

            onOk.onButtonPressed(it)
        }
        this.button2 = button2

        button1.setText(cancelText)
        button1.setSize(140f, 44f)
        button2.setText(okText)
        button2.setSize(140f, 44f)

        updateSize()

        // The two 140-wide buttons sit on either side of the centre line, with a 10 px gap between
        // them. Both use button1's height for their vertical position.
        button1.setPosition(width * 0.5f - 5f - button1.width, height - margin - button1.height)
        button2.setPosition(width * 0.5f + 5f, height - margin - button1.height)
    }

    fun updateSize() {
        val message = message
        // Example: a message 300 wide at y 18 and 60 high gives w 300 and h 18 + 60 + 15 = 93.
        var w = message.width
        var h = message.y + message.height + margin

        val title = title
        val button1 = button1
        val button2 = button2

        // grow to fit the title and the buttons
        title?.let { if (it.width > w) w =  it.width }
        // With a 44-high OK button, h becomes 93 + 59 = 152. A pair of buttons needs a width of at
        // least 2 × 140 + 10 = 290.
        if (button1 != null) {
            h += button1.height + 15f
            if (w < button1.width + 10f) w = button1.width + 10f
            if (button2 != null && w < button1.width * 2 + 10f)
                w = button1.width * 2 + 10f
        }
        // Adds 38 of horizontal padding, so the example window is 338 × 152. setOkButton then
        // places its button at y 152 − 15 − 44 = 93.
        setSize(w + 38f, h)

        // center message and title horizontally
        message.setPosition((width - message.width) * 0.5f, message.y)
        title?.let {
            it.setPosition((width - it.width) * 0.5f, it.y)
        }
    }

    fun setOkButton(@StringRes resId: Int) {
        setOkButton(ui.context.getString(resId))
    }

    fun setOkCancelButton(@StringRes cancelId: Int, @StringRes okId: Int, onOk: Button.OnButtonPressedListener) {
        val cancel = ui.context.getString(cancelId)
        val ok = ui.context.getString(okId)
        setOkCancelButton(cancel, ok, onOk)
    }

    override fun onShow() {
        // Plays the alert sound at full volume whenever the window is shown.
        ui.playSound(ui.SOUND_MENU_ALERT, 1f)
    }
}
