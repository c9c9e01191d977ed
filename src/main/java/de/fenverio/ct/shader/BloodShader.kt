/*
 * Wraps the blood vertex and fragment program and stores its attribute and uniform locations in
 * companion fields. Each construction overwrites those fields, so they always describe the most
 * recently built instance. The constructor also hands the program to the native Blood side.
 * activate does its setup only when the base class actually switched programs: it enables four
 * vertex arrays, turns on blending, stops depth writes and binds the texture to unit 0. deactivate
 * undoes the same state before handing control back to the base class.
 */
package de.fenverio.ct.shader

import android.content.Context
import android.opengl.GLES20

import de.fenverio.ct.jni.Blood
import de.fenverio.ctdemo.R

class BloodShader(context: Context, private val texture: Int) : Shader(
        context,
        R.raw.blood_vs,
        R.raw.blood_ps
) {
    companion object {
        var mPosition: Int = 0
            private set
        var mOffset: Int = 0
            private set
        var mColor = 0
            private set
        @JvmField
        var mPVMatrixHandle: Int = 0
        private var mTexture1: Int = 0
        var mTexCoord: Int = 0
            private set
        @JvmField
        var mInvViewMatrix: Int = 0
    }

    init {
        mPosition = GLES20.glGetAttribLocation(mProgram, "aPosition")
        mOffset = GLES20.glGetAttribLocation(mProgram, "aOffset")
        mTexCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord")
        mColor = GLES20.glGetAttribLocation(mProgram, "aColor")
        mPVMatrixHandle = GLES20.glGetUniformLocation(mProgram, "PV")
        mInvViewMatrix = GLES20.glGetUniformLocation(mProgram, "uInvViewMatrix")
        mTexture1 = GLES20.glGetUniformLocation(mProgram, "texture1")
        // Runs after all locations are read, so the native side gets a fully linked program.
        Blood.shaderLoaded(mProgram)
    }

    public override fun activate(): Boolean {
        if (super.activate()) {
            GLES20.glEnableVertexAttribArray(mOffset)
            GLES20.glEnableVertexAttribArray(mPosition)
            GLES20.glEnableVertexAttribArray(mTexCoord)
            GLES20.glEnableVertexAttribArray(mColor)

            GLES20.glEnable(GLES20.GL_BLEND)
            // Blended blood still tests against depth but writes none, so later geometry isn't
            // hidden behind it.
            GLES20.glDepthMask(false)

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            // The texture1 sampler reads unit 0, matching the binding just made.
            GLES20.glUniform1i(mTexture1, 0)
            return true
        }
        return false
    }

    override fun deactivate() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        GLES20.glDisableVertexAttribArray(mOffset)
        GLES20.glDisableVertexAttribArray(mTexCoord)
        GLES20.glDisableVertexAttribArray(mPosition)
        GLES20.glDisableVertexAttribArray(mColor)

        GLES20.glDepthMask(true)
        GLES20.glDisable(GLES20.GL_BLEND)
        // Base deactivate runs last; it releases the program and clears the current-shader record.
        super.deactivate()
    }
}
