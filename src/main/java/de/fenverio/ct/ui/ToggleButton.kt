/*
 * Draws a button with a checked and an unchecked state. Each state has its own background colour,
 * label opacity and texture region for an optional image. setChecked is the only path that
 * switches state: it reapplies the colour, label alpha and image region, then rebuilds the
 * background vertices. The setColor and setImage overloads only store values and repaint the state
 * currently shown.
 */
package de.fenverio.ct.ui

import de.fenverio.ctdemo.R

open class ToggleButton : Button {
	/**
	 * Colour arrays from UI.getColor hold red, green, blue and alpha; only the first three are
	 * used, and setColor overwrites them in place.
	 */
	private val checkedColor = ui.getColor(R.color.toggle_button_checked)
	private var checkedU = 0f
	private var checkedV = 0f
	private val uncheckedColor = ui.getColor(R.color.toggle_button_unchecked)
	private var uncheckedU = 0f
	private var uncheckedV = 0f
	private var uvWidth = 0f
	private var uvHeight = 0f
	/**
	 * Starts true so that the constructor's setChecked(false) gets past the early-return check and
	 * actually applies the unchecked look.
	 */
	private var checked = true

	@JvmOverloads
	constructor(ui: UI, size: Float, id: Int = 0) : super(ui, size, id) {
		setChecked(false)
	}

	constructor(ui: UI, id: Int) : this(ui, 20f, id)

	fun setImage(u1: Float, v1: Float, u2: Float, v2: Float, uw: Float, vh: Float): ImageView {
		checkedU = u1
		checkedV = v1
		uncheckedU = u2
		uncheckedV = v2
		this.uvWidth = uw
		this.uvHeight = vh
		val h = textView.height
		// square image: the smaller of the button width and the height left beside the label
		var imgh = width
		if (imgh >= height - h) {
			imgh = height - h
		}
		// Leaves a margin; e.g. width 60, height 80 and label height 30 give min(60, 50) - 8 = 42.
		imgh -= 8f
		setImage(ImageView(imgh, imgh, +1))
		updateImage()
		return imageView
	}

	fun setImage(u: Float, v: Float, uvWidth: Float, uvHeight: Float): ImageView {
		return setImage(u, v, u, v, uvWidth, uvHeight)
	}

	fun setImage(u: Int, v: Int, uvWidth: Int, uvHeight: Int): ImageView {
		// Integer coordinates count eighths of the texture, so u = 2 becomes 0.25.
		return setImage(u * 0.125f, v * 0.125f, uvWidth * 0.125f, uvHeight * 0.125f)
	}

	private fun updateImage() {
		if (checked) {
			imageView?.setUV(checkedU, checkedV, uvWidth, uvHeight)
		} else {
			imageView?.setUV(uncheckedU, uncheckedV, uvWidth, uvHeight)
		}
	}

	open fun setChecked(checked: Boolean) {
		if (this.checked == checked) return
		this.checked = checked
		if (checked) {
			super.setColor(checkedColor[0], checkedColor[1], checkedColor[2])
			textView.alpha = 1.0f
		} else {
			super.setColor(uncheckedColor[0], uncheckedColor[1], uncheckedColor[2])
			textView.alpha = 0.75f
		}
		updateImage()
		updateBackgroundVertexBuffer()
	}

	override fun setColor(red: Float, green: Float, blue: Float) {
		checkedColor[0] = red
		checkedColor[1] = green
		checkedColor[2] = blue
		// The derived unchecked colour is a darker shade: a full channel of 1.0 becomes 0.65, and
		// 0 becomes 0.05.
		uncheckedColor[0] = 0.05f + red * 0.6f
		uncheckedColor[1] = 0.05f + green * 0.6f
		uncheckedColor[2] = 0.05f + blue * 0.6f
		val c = if (checked) checkedColor else uncheckedColor
		super.setColor(c[0], c[1], c[2])
	}

	override fun setColor(color: FloatArray) {
		setColor(color[0], color[1], color[2])
	}

	fun setColor(color1: FloatArray, color2: FloatArray) {
		setColor(color1[0], color1[1], color1[2], color2[0], color2[1], color2[2])
	}

	fun setColor(cr: Float, cg: Float, cb: Float, ur: Float, ug: Float, ub: Float) {
		checkedColor[0] = cr
		checkedColor[1] = cg
		checkedColor[2] = cb
		uncheckedColor[0] = ur
		uncheckedColor[1] = ug
		uncheckedColor[2] = ub
		if (isChecked) {
			super.setColor(checkedColor[0], checkedColor[1], checkedColor[2])
		} else {
			super.setColor(uncheckedColor[0], uncheckedColor[1], uncheckedColor[2])
		}
	}

	val isChecked: Boolean
		get() = checked

	fun toggle(): Boolean {
		setChecked(!checked)
		return checked
	}
}
