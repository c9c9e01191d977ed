/*
 * Terrain program that reads position, normal, texture-coordinate and weight attributes and three
 * texture samplers. All locations are public companion fields refreshed per construction. Unlike
 * the blood and model shaders, activate only switches programs; enabling arrays and binding
 * textures is left to the code that draws terrain.
 */
package de.fenverio.ct.shader

import android.content.Context
import android.opengl.GLES20

import de.fenverio.ctdemo.R

class TerrainShader(context: Context) : Shader(context, R.raw.terrain_vs, R.raw.terrain_ps) {
    companion object {
        @JvmField
        var mPosition = 0
        @JvmField
        var mNormal = 0
        @JvmField
        var mVPMatrixHandle = 0
        @JvmField
        var mLightDirection: Int = 0
        @JvmField
        var mTexCoords: Int = 0
        @JvmField
        var mWeights = 0
        @JvmField
        var mTexture1 = 0
        @JvmField
        var mTexture2 = 0
        @JvmField
        var mTexture3 = 0
    }

    init {
        mPosition = GLES20.glGetAttribLocation(mProgram, "aPosition")
        mNormal = GLES20.glGetAttribLocation(mProgram, "aNormal")
        mTexCoords = GLES20.glGetAttribLocation(mProgram, "aTextureCoord")
        mWeights = GLES20.glGetAttribLocation(mProgram, "aWeight")
        mVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uVPMatrix")
        mLightDirection = GLES20.glGetUniformLocation(mProgram, "lightDirection")

        mTexture1 = GLES20.glGetUniformLocation(mProgram, "texture1")
        mTexture2 = GLES20.glGetUniformLocation(mProgram, "texture2")
        mTexture3 = GLES20.glGetUniformLocation(mProgram, "texture3")
    }

    /**
     * Overridden only to make the protected base method public for outside callers.
     */
    public override fun activate(): Boolean {
        return super.activate()
    }
}
