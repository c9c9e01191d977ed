/*
 * Wraps the tree shader program: construction stores attribute and uniform locations in companion
 * fields and passes the program id to Tree.shaderLoaded. activate, once the base activation
 * succeeds, enables the three vertex arrays, binds the given texture on unit 0 and turns blending
 * on, and deactivate undoes each of these. Because the handles live in the companion object, all
 * instances share them, and the most recently constructed instance's lookups win.
 */
package de.fenverio.ct.shader

import android.content.Context
import android.opengl.GLES20
import de.fenverio.ct.jni.Tree
import de.fenverio.ctdemo.R

class TreeShader(context: Context, private val texture: Int): Shader(context, R.raw.tree_vs, R.raw.tree_ps) {
    init {
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition")
        mNormalHandle = GLES20.glGetAttribLocation(mProgram, "aNormal")
        mTextCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTextCoord")

        mModelMatrixHandle = GLES20.glGetUniformLocation(mProgram, "M")
        mProjMatrixHandle = GLES20.glGetUniformLocation(mProgram, "P")
        mViewMatrixHandle = GLES20.glGetUniformLocation(mProgram, "V")
        mLightDirection = GLES20.glGetUniformLocation(mProgram, "lightDirection")

        mTexture1 = GLES20.glGetUniformLocation(mProgram, "texture1")

        Tree.shaderLoaded(mProgram)
    }

    public override fun activate(): Boolean {
        if (!super.activate()) return false

        GLES20.glEnableVertexAttribArray(mPositionHandle)
        GLES20.glEnableVertexAttribArray(mNormalHandle)
        GLES20.glEnableVertexAttribArray(mTextCoordHandle)

        // glUniform1i writes to the current program, so the sampler is pointed at unit 0 only
        // after the base activation has succeeded.
        GLES20.glUniform1i(mTexture1, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)

        GLES20.glEnable(GLES20.GL_BLEND)
        return true
    }

    override fun deactivate() {
        GLES20.glDisable(GLES20.GL_BLEND)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        GLES20.glDisableVertexAttribArray(mNormalHandle)
        GLES20.glDisableVertexAttribArray(mPositionHandle)
        GLES20.glDisableVertexAttribArray(mTextCoordHandle)

        super.deactivate()
    }

    companion object {
        private var mPositionHandle = 0
        private var mNormalHandle = 0
        private var mTextCoordHandle = 0
        private var mModelMatrixHandle = 0
        /**
         * These three are public, unlike the other handles, so code outside the class can upload
         * view, projection and light uniforms.
         */
        @JvmField var mViewMatrixHandle = 0
        @JvmField var mProjMatrixHandle = 0
        @JvmField var mLightDirection = 0
        private var mTexture1 = 0
    }
}
