/*
 * Wraps the model program, choosing the full or simple shader sources from Config.advancedShader
 * at construction. The flag is copied into advanced, so this instance stays consistent even if the
 * config changes later. Locations live in companion fields, and each new instance overwrites them.
 * setModelMatrix uploads a matrix to the M uniform of whichever program is in use, so callers must
 * activate this shader first. The advanced path also samples a cube map on texture unit 1 through
 * texture2. activate binds no 2D texture itself; it only points texture1 at unit 0. Callers supply
 * that texture, and deactivate unbinds it.
 */
package de.fenverio.ct.shader

import android.content.Context
import android.opengl.GLES20

import de.fenverio.ct.config.Config
import de.fenverio.ct.jni.Models
import de.fenverio.ctdemo.R

class ModelShader(context: Context, private val cubeMap: Int) : Shader(
        context,
        if (Config.advancedShader) R.raw.model_vs else R.raw.model_vs_simple,
        if (Config.advancedShader) R.raw.model_ps else R.raw.model_ps_simple
) {
    private val advanced: Boolean = Config.advancedShader

    companion object {
        private var mPositionHandle1 = 0
        private var mNormalHandle1 = 0
        private var mTextCoordHandle1 = 0

        var mModelMatrixHandle = 0
            private set

        @JvmField
        var mViewMatrixHandle: Int = 0
        @JvmField
        var mProjMatrixHandle: Int = 0
        @JvmField
        var mInvViewMatrixHandle: Int = 0
        @JvmStatic
        fun setModelMatrix(m: FloatArray, offset: Int) {
            GLES20.glUniformMatrix4fv(mModelMatrixHandle, 1, false, m, offset)
        }

        @JvmStatic
        fun setModelMatrix(m: FloatArray) {
            setModelMatrix(m, 0)
        }

        @JvmField
        var mLightDirection: Int = 0
        private var mTexture1: Int = 0
        private var mTexture2: Int = 0
    }

    init {
        mPositionHandle1 = GLES20.glGetAttribLocation(mProgram, "aPosition1")
        mNormalHandle1 = GLES20.glGetAttribLocation(mProgram, "aNormal1")
        mTextCoordHandle1 = GLES20.glGetAttribLocation(mProgram, "aTextCoord1")

        mModelMatrixHandle = GLES20.glGetUniformLocation(mProgram, "M")
        mProjMatrixHandle = GLES20.glGetUniformLocation(mProgram, "P")
        mViewMatrixHandle = GLES20.glGetUniformLocation(mProgram, "V")
        mInvViewMatrixHandle = GLES20.glGetUniformLocation(mProgram, "iV")
        mLightDirection = GLES20.glGetUniformLocation(mProgram, "lightDirection")
        mTexture1 = GLES20.glGetUniformLocation(mProgram, "texture1")
        if (advanced)
            // The simple sources are not queried for texture2, so mTexture2 is read only on the
            // advanced path.
            mTexture2 = GLES20.glGetUniformLocation(mProgram, "texture2")

        // Passes the program to native model code once all locations are known.
        Models.shaderLoaded(mProgram)
    }

    public override fun activate(): Boolean {
        if (!super.activate())
            return false

        if (advanced) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
            // After this the active texture unit remains unit 1 in advanced mode; callers binding
            // a 2D texture afterwards must select unit 0 themselves.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, cubeMap)
            GLES20.glUniform1i(mTexture2, 1)
        }

        GLES20.glEnableVertexAttribArray(mPositionHandle1)
        GLES20.glEnableVertexAttribArray(mNormalHandle1)
        GLES20.glEnableVertexAttribArray(mTextCoordHandle1)

        GLES20.glUniform1i(mTexture1, 0)
        return true
    }

    override fun deactivate() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        if (advanced) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, 0)
        }

        GLES20.glDisableVertexAttribArray(mNormalHandle1)
        GLES20.glDisableVertexAttribArray(mPositionHandle1);
        GLES20.glDisableVertexAttribArray(mTextCoordHandle1)

        super.deactivate()
    }
}
