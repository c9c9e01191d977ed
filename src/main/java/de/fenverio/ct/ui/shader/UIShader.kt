/*
 * Wraps the UI shader program and stores its attribute and uniform locations in companion fields,
 * which other classes such as TextObject read without an instance. Those fields are filled in
 * init, so they hold 0 until a UIShader is built, and each new instance overwrites them.
 */
package de.fenverio.ct.ui.shader

import android.content.Context
import android.opengl.GLES20.glEnableVertexAttribArray
import android.opengl.GLES20.glGetAttribLocation
import android.opengl.GLES20.glGetUniformLocation
import android.opengl.GLES20.glUniform1i
import android.opengl.GLES20.glUniformMatrix4fv
import de.fenverio.ct.shader.Shader
import de.fenverio.ct.ui.R

class UIShader(context: Context) : Shader(context, R.raw.ui_vs, R.raw.ui_ps) {
    fun activate(vpMatrix: FloatArray): Boolean {
        if (!super.activate()) return false

        glUniformMatrix4fv(mVPMatrixHandle, 1, false, vpMatrix, 0)
        // Sampler texture1 is set to texture unit 1 here, and text drawing switches it to 0.
        glUniform1i(mTexture1, 1)
        glEnableVertexAttribArray(mPosition)
        glEnableVertexAttribArray(mTextCoord)
        return true
    }

    init {
        mPosition = glGetAttribLocation(mProgram, "aPosition")
        mModelMatrix = glGetUniformLocation(mProgram, "uModelMatrix")
        mTextCoord = glGetAttribLocation(mProgram, "aTextCoord")
        mColor = glGetUniformLocation(mProgram, "uColor")
        mVPMatrixHandle = glGetUniformLocation(mProgram, "uVPMatrix")
        mTexture1 = glGetUniformLocation(mProgram, "texture1")
        mIsText = glGetUniformLocation(mProgram, "isText")
    }

    companion object {
        @JvmField
        var mModelMatrix = 0
        @JvmField
        var mTextCoord = 0
        @JvmField
        var mVPMatrixHandle = 0
        @JvmField
        var mColor = 0
        @JvmField
        var mTexture1 = 0
        @JvmField
        var mPosition = 0
        @JvmField
        var mIsText = 0

        /**
         * Uploads one 4x4 matrix starting at offset in m, as the WindowRenderer stack callback
         * does.
         */
        fun setModelMatrix(m: FloatArray, offset: Int) {
            glUniformMatrix4fv(mModelMatrix, 1, false, m, offset)
        }
    }
}
