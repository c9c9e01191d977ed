/*
 * Shows a 48x48 waiting indicator: a tinted image that pulses in scale between 1.0 and 1.3, with
 * the please_wait string beneath it. The image is sized before the text is placed, because the
 * text's y depends on the image's bottom edge.
 */
package de.fenverio.ct.menu.leaderboard

import de.fenverio.ct.ui.ImageView
import de.fenverio.ct.ui.TextView
import de.fenverio.ct.ui.UI
import de.fenverio.ct.ui.ViewGroup
import de.fenverio.ct.ui.animation.ViewScaleAnimation
import de.fenverio.ct.ui.interpolator.CosInterpolator
import de.fenverio.ctdemo.R

class ProgressSpinner(ui: UI) : ViewGroup() {
    private val image: ImageView
    private val text: TextView

    companion object {}

    init {
        setSize(48f, 48f)

        image = ImageView(20f / 32f, 8f / 32f, 4f / 32f, 4f / 32f, 1)
        image.setColor(0.9f, 0.8f, 0.2f, 1f)
        image.setSize(width, height)
        addView(image)

        text = TextView(ui, 19f)
        text.setText(R.string.please_wait)
        // Centres the text horizontally and puts it 6 units below the image's bottom edge.
        text.setPosition((width - text.width) * 0.5f, image.y + image.height + 6f)
        addView(text)

        image.setAnimation(ViewScaleAnimation(1.0f, 1.3f, 0.5f, 0.5f)
                .setDuration(1.1f)
                .setRepeat(true)
                .setInterpolator(CosInterpolator()))
    }
}
