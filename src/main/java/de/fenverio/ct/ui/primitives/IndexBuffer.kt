/*
 * Generates quad indices in a direct ShortBuffer and uploads them to a GL element array buffer.
 * Each group of four vertices gets two triangles. requestSize can rebuild the CPU-side buffer and
 * mark it dirty, and the next bind then uploads it. createBuffer must run before bind, because
 * bind's checkNotNull throws until a buffer name exists.
 */
package de.fenverio.ct.ui.primitives

import android.opengl.GLES20.*
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.ShortBuffer

class IndexBuffer(
    indexCount: Int
) {
    private var indexBuffer: ShortBuffer = makeIndexBuffer(indexCount)
    private var indexBufferDirty = true
    private var vbo: IntArray? = null

    private fun makeIndexBuffer(indexCount: Int) = ByteBuffer.allocateDirect(2 * indexCount).let {
        it.order(ByteOrder.nativeOrder())
        it.asShortBuffer()
    }.also {
        var i = 0
        var offset = 0
        // Only whole quads are written, so indexCount 120 gives 20 quads at vertex offsets 0, 4, …
        // 76. Indices beyond a multiple of six keep the zero contents of the new direct buffer.
        while (i < indexCount / 6) {
            it.put(offset.toShort())
            it.put((offset + 2).toShort())
            it.put((offset + 1).toShort())
            it.put((offset + 1).toShort())
            it.put((offset + 2).toShort())
            it.put((offset + 3).toShort())
            offset += 4
            i += 1
        }
        it.position(0)
    }

    /* Requesting a size at least as large as the current capacity generates a new index buffer. */
    fun requestSize(indexCount: Int) {
        // capacity() counts shorts, so it compares directly with indexCount.
        if (indexCount < indexBuffer.capacity())
            return

        indexBuffer = makeIndexBuffer(indexCount)
        indexBufferDirty = true
    }

    fun createBuffer() {
        // create our index buffers
        vbo = IntArray(1)
        glGenBuffers(1, vbo, 0)

        // Forces an upload on the next bind, since a newly generated buffer holds no data.
        indexBufferDirty = true
    }

    fun bind() {
        // bind VBO
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, checkNotNull(vbo)[0])

        // if we need to, we upload the new index buffer
        if (indexBufferDirty) {
            indexBufferDirty = false
            // The size is given in bytes, two per short index.
            glBufferData(
                GL_ELEMENT_ARRAY_BUFFER,
                indexBuffer.capacity() * 2,
                indexBuffer,
                GL_STATIC_DRAW
            )
        }
    }

    fun unbind() {
        glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0)
    }
}
