/*
 * Draws a view with its own cleared matrix stack at full alpha, ignoring the incoming stack; its
 * callback uploads each matrix to the shader.
 */
package de.fenverio.ct.ui.renderer

import de.fenverio.ct.ui.View
import de.fenverio.ct.ui.shader.UIShader
import de.fenverio.ct.util.MatrixStack

class WindowRenderer : View.Renderer {
    private val myMatrixStack = MatrixStack {
        UIShader.setModelMatrix(m, position)
    }

    override fun render(view: View, modelMatrix: MatrixStack, alpha: Float) {
        myMatrixStack.clear().translate(view.x, view.y, 0f)
        view.render(myMatrixStack, 1f)
        // Checks that the view's pushes and pops balanced.
        myMatrixStack.assertEmpty()
    }
}
