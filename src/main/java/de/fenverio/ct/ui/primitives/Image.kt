/*
 * Draws one textured quad spanning (0,0) to (1,1), using the atlas sub-rectangle set by
 * updateVertexBuffer. render sets the texture-unit and color uniforms and points the position and
 * texture-coordinate attributes into the interleaved buffer. It then draws two triangles through a
 * static index buffer that all instances share. Both methods lock the vertex buffer, so updates
 * and draws never interleave.
 */
package de.fenverio.ct.ui.primitives

import android.opengl.GLES20.*
import de.fenverio.ct.ui.shader.UIShader
import java.nio.ByteBuffer
import java.nio.ByteOrder

class Image(private val atlas: Int) {
    /**
     * Holds four vertices of 5 floats at 4 bytes each, 80 bytes in total.
     */
    private val vertexBuffer = ByteBuffer.allocateDirect(5 * 4 * 4).let {
        it.order(ByteOrder.nativeOrder())
        it.asFloatBuffer()
    }

    private fun put(x: Float, y: Float, tx: Float, ty: Float) {
        // Each call advances the buffer position by five floats, so vertices are stored in call
        // order.
        vertexBuffer.put(floatArrayOf(x, y, 0.0f, tx, ty))
    }

    fun updateVertexBuffer(texX: Float, texY: Float, texWidth: Float, texHeight: Float) {
        synchronized(vertexBuffer) {
            vertexBuffer.position(0)
            put(0f, 0f, texX, texY)
            put(1f, 0f, texX + texWidth, texY)
            put(0f, 1f, texX, texY + texHeight)
            put(1f, 1f, texX + texWidth, texY + texHeight)
        }
    }

    fun render(color: FloatArray, alpha: Float) {
        // Overwrites the alpha entry of the caller's color array.
        color[3] = alpha

        glUniform1i(UIShader.mTexture1, atlas)
        glUniform4fv(UIShader.mColor, 1, color, 0)

        synchronized(vertexBuffer) {
            vertexBuffer.position(0)
            glVertexAttribPointer(UIShader.mPosition, 3, GL_FLOAT, false, 5 * 4, vertexBuffer)
            vertexBuffer.position(3)
            glVertexAttribPointer(UIShader.mTextCoord, 2, GL_FLOAT, false, 5 * 4, vertexBuffer)

            glDrawElements(GL_TRIANGLES, 6, GL_UNSIGNED_SHORT, indexBuffer)
        }
    }

    companion object {
        private val indexBuffer = ByteBuffer.allocateDirect(2 * 6).let {
            it.order(ByteOrder.nativeOrder())
            it.asShortBuffer()
        }

        init {
            // The triangles 0-2-1 and 1-2-3 cover the vertices stored in the order (0,0), (1,0),
            // (0,1), (1,1).
            for (i in shortArrayOf(0, 2, 1, 1, 2, 3))
                indexBuffer.put(i)
            indexBuffer.position(0)
        }
    }
}
