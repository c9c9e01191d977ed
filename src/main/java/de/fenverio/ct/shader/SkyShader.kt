package de.fenverio.ct.shader

import android.content.Context
import android.opengl.GLES20

import de.fenverio.ctdemo.R

class SkyShader(context: Context) : Shader(context, R.raw.sky_vs, R.raw.sky_ps) {
    companion object {
        @JvmField
        var mPosition = 0
        private var mPMatrixHandle = 0
        private var mVMatrixHandle = 0
        @JvmField
        var mTexture1 = 0
    }

    init {
        mPosition = GLES20.glGetAttribLocation(mProgram, "aPosition")
        mPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uPMatrix")
        mVMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uVMatrix")
        mTexture1 = GLES20.glGetUniformLocation(mProgram, "texture1")
    }

    /**
     * Overload rather than override: the matrices are uploaded only when this call actually
     * switched programs. Calling it while the sky shader is already current leaves the old
     * matrices in place.
     */
    fun activate(PMatrix: FloatArray, viewMatrix: FloatArray, offset: Int) {
        if (super.activate()) {
            // The view matrix is read at offset, the projection from index 0.
            GLES20.glUniformMatrix4fv(mVMatrixHandle, 1, false, viewMatrix, offset)
            GLES20.glUniformMatrix4fv(mPMatrixHandle, 1, false, PMatrix, 0)
        }
    }
}
