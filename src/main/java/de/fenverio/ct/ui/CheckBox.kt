/*
 * A toggle button drawn as a square background whose side is its height, with the label to its
 * right. Checking shows the image with UV region (.25, .25, .125, .125) and unchecking hides it.
 * Setting text resizes the control to fit the square plus the label.
 */
package de.fenverio.ct.ui

import de.fenverio.ct.ui.primitives.TextObject
import de.fenverio.ctdemo.R

class CheckBox : ToggleButton {
    /**
     * Height defaults to width + 8, so the two-argument form gives 20.3 + 8 = 28.3.
     */
    constructor(ui: UI, width: Float, type: Int) : this(ui, width, width + 8, type)

    constructor(ui: UI, width: Float, height: Float, type: Int) : super(ui, width, type) {
        textView.setAlignment(TextObject.Alignment.ALIGN_LEFT)
        setImage(ImageView(64f, 64f, 1))
        setChecked(false)
        imageView!!.setColor(ui.getColor(R.color.checkbox_check_color))

        this.height = height
    }

    constructor(ui: UI, type: Int) : this(ui, 20.3f, type)

    override fun updateBackgroundVertexBuffer() {
        background.updateVertexBuffer(height, height, Button.textureU, Button.textureV, textureOffset)
    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        // Guards calls made before setImage has supplied the image.
        if (imageView == null)
            return
        if (isChecked) {
            imageView!!.setUV(0.25f, 0.25f, 0.125f, 0.125f)
            imageView!!.visible = true
        } else {
            imageView!!.visible = false
        }
    }

    override fun updateTextPosition() {
        val x = height + 3f + if (pressed) .5f else 0f
        // Centres the label vertically: height 28.3 and text height 20 give 14.15 - 10 - 2 = 2.15,
        // plus 1 while pressed.
        val y = height * .5f - textView.height * .5f - 2f + if (pressed) 1f else 0f
        textView.setPosition(x, y)
        textView.setShadow(!pressed && enabled)

        imageView?.setPosition(if (pressed) .5f else 0f, if (pressed) 1f else 0f)
        imageView?.setSize(height, height)
    }

    override fun setText(resId: Int) {
        super.setText(resId)
        // Width is 10 + square side + label width, e.g. 10 + 28.3 + 60 = 98.3.
        setWidth(10f + height + textView.width)
    }

    override fun setText(text: String) {
        super.setText(text)
        setWidth(10f + height + textView.width)
    }

    override fun onButtonPressed() {
        super.onButtonPressed()
        ui.playSound(ui.SOUND_BUTTON_CHECKED, .8f)
    }
}
