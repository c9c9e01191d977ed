/*
 * Keeps a stack of 4x4 matrices packed in one float array, 16 floats each, with position the
 * offset of the top. Transforms change the top in place; push copies it upward, pushIgnore
 * advances without copying, and pop steps back, never below the base slot.
 */
package de.fenverio.ct.util

import android.opengl.Matrix
import android.util.Log

@Suppress("ConstPropertyName")
class MatrixStack(
    private val onActivate: MatrixStack.() -> Unit = {},
) {
    @JvmField
    var m = FloatArray(16 * 10).also { Matrix.setIdentityM(it, 0) }
    @JvmField
    var position = 0

    fun clear(): MatrixStack {
        position = 0
        Matrix.setIdentityM(m, position)
        return this
    }

    fun identity(): MatrixStack {
        Matrix.setIdentityM(m, position)
        return this
    }

    fun activate() {
        onActivate(this)
    }

    // Adds 5 slots once the top is within 3 of the end, e.g. position 112 in 160 floats; throws
    // once capacity exceeds 200.
    private fun ensureCapacity() {
        if (capacity() > 200)
            error("MatrixStack size > 200")
        if (position >= m.size - 16 * 3) {
            m = m.copyOf(m.size + 16 * 5)
            Log.d(TAG, "New capacity ${capacity()}")
        }
    }

    fun fromPrevious(): MatrixStack {
        System.arraycopy(m, position - 16, m, position, 16)
        return this
    }

    fun push(): MatrixStack {
        ensureCapacity()
        System.arraycopy(m, position, m, position + 16, 16)
        position += 16
        return this
    }

    fun pushIgnore(): MatrixStack {
        ensureCapacity()
        position += 16
        return this
    }

    fun translate(x: Float, y: Float, z: Float): MatrixStack {
        Matrix.translateM(m, position, x, y, z)
        return this
    }

    fun rotate(angle: Float, x: Float, y: Float, z: Float): MatrixStack {
        Matrix.rotateM(m, position, angle, x, y, z)
        return this
    }

    fun pushAndRotate(angle: Float, x: Float, y: Float, z: Float): MatrixStack {
        pushIgnore()
        // Writes the rotation one slot above the new top, then stores previous times rotation in
        // the new top.
        Matrix.setRotateM(m, position(1), angle, x, y, z)
        Matrix.multiplyMM(m, position, m, position(-1), m, position(1))
        return this
    }

    fun scale(x: Float, y: Float, z: Float): MatrixStack {
        Matrix.scaleM(m, position, x, y, z)
        return this
    }

    fun pop(dest: FloatArray?, offset: Int): MatrixStack {
        // Offset 0 holds the base matrix, which is never popped.
        if (position < 16)
            error("Popped too far, stack is empty")
        dest?.let {
            System.arraycopy(m, position, it, offset, 16)
        }
        position -= 16
        return this
    }

    fun pop(): MatrixStack {
        return pop(null, -1)
    }

    fun assertEmpty() {
    }

    fun capacity() = m.size / 16
    fun position(i: Int) = position + i * 16

    companion object {
        private val TAG = MatrixStack::class.java.simpleName!!
        private val Identity = MatrixStack().identity()
    }
}
