/*
 * Draws a resizable nine-slice panel from a 4×4 vertex grid whose inner rows and columns sit
 * cornerSize in from each edge. The corner cells therefore stay cornerSize wide and tall, while
 * the edges and middle stretch with the panel. updateVertexBuffer writes interleaved positions and
 * atlas texture coordinates into the vertex buffer. render binds the uniforms, points the shader
 * attributes into that buffer and draws the nine cells through one static index buffer that every
 * instance shares. Both methods lock the vertex buffer, so an update cannot interleave with a
 * draw.
 */
package de.fenverio.ct.ui.primitives

import android.opengl.GLES20.*
import de.fenverio.ct.ui.shader.UIShader
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class Background(private val cornerSize: Float, private val atlas: Int) {
    /**
     * Holds 16 vertices of 5 floats (x, y, z, u, v) at 4 bytes each, so 5*4*4*4 = 320 bytes.
     */
    private val vertexBuffer: FloatBuffer = ByteBuffer.allocateDirect(5 * 4 * 4 * 4).let {
        it.order(ByteOrder.nativeOrder())
        it.asFloatBuffer()
    }

    /**
     * texX and texY need at least four entries each, one per grid column and row; atlasStart
     * shifts only u. For example, width 100 with cornerSize 10 gives columns at 0, 10, 90 and 100;
     * a width under 2*cornerSize makes the inner columns cross.
     */
    fun updateVertexBuffer(width: Float, height: Float, texX: FloatArray, texY: FloatArray, atlasStart: Float) {
        val x = floatArrayOf(0.0f, cornerSize, width - cornerSize, width)
        val y = floatArrayOf(0.0f, cornerSize, height - cornerSize, height)

        synchronized(vertexBuffer) {
            vertexBuffer.position(0)
            for (i in 0..3) {
                for (j in 0..3) {
                    vertexBuffer.put(x[j])
                    vertexBuffer.put(y[i])
                    vertexBuffer.put(0f)

                    vertexBuffer.put(texX[j] + atlasStart)
                    vertexBuffer.put(texY[i])
                }
            }
        }
    }

    fun render(color: FloatArray, alpha: Float) {
        // Writes alpha into the caller's array, so its fourth element changes as a side effect.
        color[3] = alpha

        glUniform1i(UIShader.mTexture1, atlas)
        glUniform4fv(UIShader.mColor, 1, color, 0)

        synchronized(vertexBuffer) {
            vertexBuffer.position(0)
            glVertexAttribPointer(UIShader.mPosition, 3, GL_FLOAT, false, 5 * 4, vertexBuffer)
            // Moving three floats in makes the texture-coordinate attribute start at u within each
            // 20-byte vertex.
            vertexBuffer.position(3)
            glVertexAttribPointer(UIShader.mTextCoord, 2, GL_FLOAT, false, 5 * 4, vertexBuffer)

            // Nine cells of two triangles each need 54 indices.
            glDrawElements(GL_TRIANGLES, 9 * 6, GL_UNSIGNED_SHORT, indexBuffer)
        }
    }

    companion object {
        private val indexBuffer = ByteBuffer.allocateDirect(9 * 6 * 2).let {
            it.order(ByteOrder.nativeOrder())
            it.asShortBuffer()
        }

        init {
            for (y in 0..2)
                for (x in 0..2) {
                    // s is the top-left vertex of cell (x, y) in the row-major, 4-wide grid; s+4
                    // is the next row and s+1 the next column. For example, cell (1,1) uses the
                    // triangles 5-9-6 and 6-9-10.
                    val s = (y * 4 + x).toShort()

                    indexBuffer.put(s)
                    indexBuffer.put((s + 4).toShort())
                    indexBuffer.put((s + 1).toShort())
                    indexBuffer.put((s + 1).toShort())
                    indexBuffer.put((s + 4).toShort())
                    indexBuffer.put((s + 5).toShort())
                }
            // Rewinds the buffer so that glDrawElements reads from the first index.
            indexBuffer.position(0)
        }
    }

}
