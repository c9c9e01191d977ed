/*
 * Wraps the water shader in one of two program variants, chosen from Config.advancedShader when
 * the instance is built. The constructor records attribute and uniform locations in companion
 * fields shared by all instances. activate enables the position array and blending and binds the
 * 2D texture to unit 0, plus a cube map to unit 1 in the advanced variant. deactivate unbinds
 * those textures and restores the state before the base deactivation runs.
 */
package de.fenverio.ct.shader

import android.content.Context
import android.opengl.GLES20
import de.fenverio.ct.config.Config
import de.fenverio.ctdemo.R

class WaterShader(context: Context) : Shader(context, if (Config.advancedShader) R.raw.water_vs else R.raw.water_vs_simple, if (Config.advancedShader) R.raw.water_ps else R.raw.water_ps_simple) {
    /**
     * Captured once so that activate and deactivate keep matching the program variant picked in
     * the constructor, even if the config flag changes later.
     */
    private val advanced = Config.advancedShader

    init {
        mPosition = GLES20.glGetAttribLocation(mProgram, "aPosition")
        mViewMatrixHandle = GLES20.glGetUniformLocation(mProgram, "V")
        mInvViewMatrixHandle = GLES20.glGetUniformLocation(mProgram, "iV")
        mProjMatrixHandle = GLES20.glGetUniformLocation(mProgram, "P")
        mLightDirection = GLES20.glGetUniformLocation(mProgram, "lightDirection")
        mTexture1 = GLES20.glGetUniformLocation(mProgram, "texture1")
        // Looked up only for the advanced program, the only variant that binds a cube map.
        if (Config.advancedShader)
            mTexture2 = GLES20.glGetUniformLocation(mProgram, "texture2")
        mPhase1 = GLES20.glGetUniformLocation(mProgram, "phase1")
    }

    fun activate(texture: Int, cubeTexture: Int): Boolean {
        if (!super.activate()) return false

        GLES20.glEnableVertexAttribArray(mPosition)
        GLES20.glEnable(GLES20.GL_BLEND)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glUniform1i(mTexture1, 0)

        // cubeTexture is ignored in the simple variant.
        if (advanced) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, cubeTexture)
            GLES20.glUniform1i(mTexture2, 1)
        }
        return true
    }

    override fun deactivate() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        if (advanced) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, 0)
        }

        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisableVertexAttribArray(mPosition)

        super.deactivate()
    }

    companion object {
        @JvmField var mPosition = 0
        @JvmField var mViewMatrixHandle = 0
        @JvmField var mInvViewMatrixHandle = 0
        @JvmField var mProjMatrixHandle = 0
        @JvmField var mLightDirection = 0
        @JvmField var mPhase1 = 0
        private var mTexture1 = 0
        private var mTexture2 = 0
    }
}
