/*
 * Lays out multi-line text as textured quads, one per non-space glyph, and draws them with the UI
 * shader. setText splits the string into lines, sizes the shared index buffer and a direct vertex
 * buffer, then calls updateVertexBuffer. That method measures lines in units of one line height
 * and writes x, y, z, u, v for each vertex. render then points the shader attributes at that
 * buffer and draws the counted indices.
 */
package de.fenverio.ct.ui.primitives

import android.opengl.GLES20
import android.opengl.GLES20.glUniform1f
import android.opengl.GLES20.glUniform1i
import android.opengl.GLES20.glUniform4fv
import android.opengl.GLES20.glVertexAttribPointer
import de.fenverio.ct.ui.shader.UIShader.Companion.mColor
import de.fenverio.ct.ui.shader.UIShader.Companion.mIsText
import de.fenverio.ct.ui.shader.UIShader.Companion.mPosition
import de.fenverio.ct.ui.shader.UIShader.Companion.mTextCoord
import de.fenverio.ct.ui.shader.UIShader.Companion.mTexture1
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class TextObject(
    private val manager: TextManager,
    private var alignment: Alignment
) {
    enum class Alignment {
        ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT
    }

    @JvmField
    var width = 0f
    @JvmField
    var height = 0f

    private var vertexBuffer: FloatBuffer? = null
    private var indices: Int = 0
    private var text: Array<String> = emptyArray()
    private var widths = FloatArray(0)

    @Synchronized
    fun setText(text: String) {
        this.text = text.split("\n").toTypedArray()
        if (widths.size < this.text.size)
            widths = FloatArray(this.text.size)
        // Upper bound of one 6-index quad per character, newlines and spaces included;
        // updateVertexBuffer later lowers it to the glyphs actually emitted.
        indices = text.length * 6

        manager.ibo?.requestSize(indices)

        // Each character needs 4 vertices of 5 floats, so 20 floats. Growth adds room for 5 extra
        // characters: 10 characters give (10+5)*80 = 1200 bytes, which is 300 floats.
        if (vertexBuffer == null || vertexBuffer!!.limit() < text.length * 5 * 4) {
            val bb = ByteBuffer.allocateDirect((text.length + 5) * 5 * 4 * 4)
            bb.order(ByteOrder.nativeOrder())
            vertexBuffer = bb.asFloatBuffer()
        }
        updateVertexBuffer()
    }

    /* change the alignment */
    fun setAlignment(alignment: Alignment) {
        // Only stored; the layout changes on the next updateVertexBuffer or setText.
        this.alignment = alignment
    }

    @Synchronized
    fun updateVertexBuffer() {
        val vb = vertexBuffer ?: return
        vb.position(0)

        width = 0.0f
        // Centered and right layouts need every line's width before placing glyphs, so they
        // measure in a first pass.
        if (alignment != Alignment.ALIGN_LEFT) {
            for (i in text.indices) {
                val s = text[i]
                var w = 0.0f
                for (j in s.indices) {
                    val c = s[j]
                    val factor = if (c.isLowerCase()) 0.75f else 1.0f
                    val texChar = manager.getGlyph(c)
                    w += 1.0f * texChar.width / texChar.height * factor
                }

                widths[i] = w
                if (w > width) width = w
            }
        }

        indices = 0
        var currentY = 0.0f
        var currentX = 0.0f
        for (i in text.indices) {
            currentX = when (alignment) {
                Alignment.ALIGN_LEFT -> 0.0f
                Alignment.ALIGN_CENTER -> (width - widths[i]) * 0.5f
                Alignment.ALIGN_RIGHT -> width - widths[i]
            }

            val s = text[i]
            for (j in s.indices) {
                val c = s[j]
                val factor = if (c.isLowerCase()) 0.75f else 1.0f
                val texChar = manager.getGlyph(c)

                val w = 1.0f * texChar.width / texChar.height * factor
                if (c != ' ') {
                    // Scaled lowercase glyphs are raised by a quarter of their baseline value; for
                    // other glyphs factor is 1, so the offset is 0.
                    val yOffset = 1.0f * texChar.baseline * (1.0f - factor)
                    val xOffset = 1.0f * texChar.xOffset / texChar.height * factor

                    // Corners go bottom-left, bottom-right, top-left, top-right, with v2 at the
                    // bottom and v1 at the top.
                    addVertex(vb, currentX + xOffset, currentY + yOffset, texChar.u1, texChar.v2)
                    addVertex(vb, currentX + w + xOffset, currentY + yOffset, texChar.u2, texChar.v2)
                    addVertex(vb, currentX + xOffset, currentY + 1.0f * factor + yOffset, texChar.u1, texChar.v1)
                    addVertex(vb, currentX + w + xOffset, currentY + 1.0f * factor + yOffset, texChar.u2, texChar.v1)

                    indices += 6
                }
                currentX += w
            }
            // Left-aligned text is as wide as its longest line.
            if (alignment == Alignment.ALIGN_LEFT && currentX > width) width = currentX
            currentY += if (text[i].isNotEmpty()) 1.0f else 0.5f
        }
        height = currentY
    }

    fun getText(): String {
        // Throws for any line count but one, including text never set; setText("") yields one
        // empty line.
        if (text.size != 1) throw IllegalStateException("TextObject.getText only supports single line text")
        return text[0]
    }

    private fun addVertex(buffer: FloatBuffer, x: Float, y: Float, u: Float, v: Float) {
        buffer.put(floatArrayOf(x, y, 0.0f, u, v))
    }

    @Synchronized
    fun render(color: FloatArray, alpha: Float) {
        if (indices == 0) return
        val vb = vertexBuffer ?: return
        val ibo = manager.ibo ?: return

        // Overwrites alpha in the caller's array, and the sampler reads texture unit 0 while text
        // is drawn.
        color[3] = alpha
        glUniform1i(mTexture1, 0)
        glUniform1f(mIsText, 1.0f)
        glUniform4fv(mColor, 1, color, 0)

        // Both attributes read one interleaved buffer with a 20-byte stride; texture coordinates
        // start 3 floats in.
        vb.position(0)
        glVertexAttribPointer(mPosition, 3, GLES20.GL_FLOAT, false, 5 * 4, vb)

        vb.position(3)
        glVertexAttribPointer(mTextCoord, 2, GLES20.GL_FLOAT, false, 5 * 4, vb)

        ibo.bind()
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices, GLES20.GL_UNSIGNED_SHORT, 0)
        // Reset so later UI draws are not shaded as text.
        glUniform1f(mIsText, 0.0f)

        ibo.unbind()
    }
}
