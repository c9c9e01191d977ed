/*
 * Shows a short centered text that drifts and fades over 2.2 seconds of accumulated frame time,
 * then detaches itself from its parent view. Every setText call recenters the view and restarts
 * the animation, so the constructors' setText call also sets the start point.
 */
package de.fenverio.ct.game.hud

import de.fenverio.ct.ui.TextView
import de.fenverio.ct.ui.UI
import de.fenverio.ct.ui.primitives.TextObject

/* centered text that drifts upwards, fades out and then removes itself from its parent */
class AttachedFadeTextView : TextView {
    private var anim = 0f
    private var starty = 0f

    constructor(ui: UI, text: String, size: Float) : super(ui, size) {
        setAlignment(TextObject.Alignment.ALIGN_CENTER)
        setText(text)
        setColor(1f, 1f, 1f, 1f)
        setShadow(true)
    }

    constructor(ui: UI, resId: Int, size: Float) : this(ui, ui.context.getString(resId), size)

    override fun setText(text: String?) {
        super.setText(text)
        setPosition((UI.width - width) * 0.5f, (UI.height - this.height) * 0.3f)
        starty = y
        anim = 0f
    }

    override fun execute(delta: Float) {
        super.execute(delta)
        anim += delta

        // The offset grows with the square of elapsed time, so at anim 2.2 the view is 60 units
        // from starty toward smaller y.
        y = starty - anim * anim / 2.2f / 2.2f * 60.0f
        val alpha_max = 0.9f
        // Alpha holds at 0.9 for the first 1.1 seconds, then falls linearly to 0 at 2.2; for
        // example, anim 1.65 gives 0.45.
        this.alpha = if (anim > 1.1f) alpha_max * 1.0f - ((anim - 1.1f) / 1.1f) * (alpha_max * 1.0f) else alpha_max * 1.0f

        if (anim > 2.2f) {
            parent?.removeView(this)
        }
    }

    companion object
}
