/*
 * Draws one textured quad scaled to the view's width and height, tinted by an RGB color, with
 * opacity kept in the inherited alpha. The UV constructors and setUV rewrite the quad's texture
 * region.
 */
package de.fenverio.ct.ui

import de.fenverio.ct.ui.primitives.Image
import de.fenverio.ct.util.MatrixStack

open class ImageView(type: Int) : View() {
    private val image: Image = Image(type)
    private val color: FloatArray

    init {
        this.color = floatArrayOf(1f, 1f, 1f, 1f)
    }

    constructor(w: Float, h: Float, type: Int) : this(type) {
        width = w
        height = h
    }

    constructor(u: Float, v: Float, uvWidth: Float, uvHeight: Float, type: Int) : this(type) {
        setUV(u, v, uvWidth, uvHeight)
    }

    constructor(w: Float, h: Float, u: Float, v: Float, uvWidth: Float, uvHeight: Float, type: Int) : this(u, v, uvWidth, uvHeight, type) {
        width = w
        height = h
    }

    fun setUV(u: Float, v: Float, uvWidth: Float, uvHeight: Float) {
        image.updateVertexBuffer(u, v, uvWidth, uvHeight)
    }

    fun setColor(r: Float, g: Float, b: Float, a: Float) {
        color[0] = r
        color[1] = g
        color[2] = b
        alpha = a
    }

    fun setColor(c: FloatArray) {
        setColor(c[0], c[1], c[2], c[3])
    }

    override fun render(modelMatrix: MatrixStack, alpha: Float) {
        // Skips nearly invisible draws: own alpha .1 times parent .15 gives .015, which is below
        // .02.
        if (this.alpha * alpha < 0.02f)
            return

        // Scales the passed matrix in place, without push or pop.
        modelMatrix.scale(width, height, 1f).activate()
        image.render(color, this.alpha * alpha)
    }
}
