/*
 * Moves the shared model matrix to the view's position, then lets the view draw itself.
 */
package de.fenverio.ct.ui.renderer

import de.fenverio.ct.ui.View
import de.fenverio.ct.util.MatrixStack

class DefaultRenderer : View.Renderer {
    override fun render(view: View, modelMatrix: MatrixStack, alpha: Float) {
        modelMatrix.translate(view.x, view.y, 0f)
        view.render(modelMatrix, alpha)
    }
}
