/*
 * Draws a view tilted by a wobble that fades over time, with time advanced through execute.
 */
package de.fenverio.ct.ui.renderer

import de.fenverio.ct.ui.View
import de.fenverio.ct.util.MatrixStack
import kotlin.math.pow
import kotlin.math.sin

class FocusRenderer : View.Renderer {
    private var elapsed = 0f

    override fun execute(delta: Float) {
        elapsed += delta
    }

    override fun render(view: View, modelMatrix: MatrixStack, alpha: Float) {
        modelMatrix.translate(view.x, view.y, 0f)

        // The angle starts at 0, and its amplitude 20*(0.6^t+0.1) falls from 22 toward 2. The
        // rotation is about the view's center.
        val angle = sin((elapsed * 20f).pow(0.7f)) * 20f * (0.6f.pow(elapsed) + 0.1f)
        modelMatrix
            .translate(view.width * 0.5f, view.height * 0.5f, 0f)
            .rotate(angle, 0.8f, 0.2f, 0f)
            .translate(view.width * -0.5f, view.height * -0.5f, 0f)

        view.render(modelMatrix, alpha)
    }
}
