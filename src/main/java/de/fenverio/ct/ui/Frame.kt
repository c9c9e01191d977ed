/*
 * A view group that draws a tinted background behind its children. The background's texture
 * coordinates come from setUV, and its geometry is rebuilt in setSize from the size and those
 * coordinates.
 */
package de.fenverio.ct.ui

import de.fenverio.ct.ui.primitives.Background
import de.fenverio.ct.util.MatrixStack

open class Frame(size: Float) : ViewGroup() {
    private val background: Background
    private val color: FloatArray

    private val u = FloatArray(4)
    private val v = FloatArray(4)

    init {
        this.color = floatArrayOf(1f, 1f, 1f, 0f)

        this.background = Background(size, 1)
        setUV(0f, .125f)
    }

    /**
     * Builds four breakpoints per axis, offset by x and y, with the middle two equal. The defaults
     * (0, .125) give u 0, .0625, .0625, .125 and v .125, .1875, .1875, .25; they take effect at
     * the next setSize.
     */
    fun setUV(x: Float, y: Float) {
        u[0] = 0f; u[0] += x
        u[1] = .0625f; u[1] += x
        u[2] = .0625f; u[2] += x
        u[3] = .125f; u[3] += x

        v[0] = 0f; v[0] += y
        v[1] = .0625f; v[1] += y
        v[2] = .0625f; v[2] += y
        v[3] = .125f; v[3] += y
    }

    override fun render(modelMatrix: MatrixStack, alpha: Float) {
        modelMatrix.activate()
        // Opacity comes from this.alpha times the parent's alpha, and the children receive the
        // same product.
        background.render(color, this.alpha * alpha)

        super.render(modelMatrix, alpha * this.alpha)
    }

    fun setBackgroundColor(r: Float, g: Float, b: Float) {
        color[0] = r
        color[1] = g
        color[2] = b
    }

    fun setBackgroundColor(c: FloatArray) {
        setBackgroundColor(c[0], c[1], c[2])
    }

    override fun setSize(width: Float, height: Float): View {
        super.setSize(width, height)

        background.updateVertexBuffer(width, height, u, v, 0f)
        return this
    }
}
