/*
 * Draws a full-screen red flash: trigger sets alpha to 1, and each frame lowers it by 4 per
 * second, so it fades in about 0.25 seconds.
 */
package de.fenverio.ct.game.hud

import de.fenverio.ct.ui.ImageView
import de.fenverio.ct.ui.UI

class OuchImage : ImageView(UI.width, UI.height, 2) {
    init {
        setPosition((UI.width - width) * 0.5f, (UI.height - this.height) * 0.5f)
        setColor(1.0f, 0.15f, 0.0f, 0.0f)
        setUV(0.5f, 0.75f, 0.25f, 0.25f)
        alpha = 0.0f
    }

    override fun execute(delta: Float) {
        if (alpha > 0.0f) alpha -= 4.0f * delta
    }

    fun trigger() {
        this.alpha = 1.0f
    }
}
