/*
 * Loads the UI shader program from raw resources and caches its attribute and uniform locations in
 * static fields shared by every instance. The constructor must run before activate or
 * setModelMatrix, which read those cached locations.
 */
package de.fenverio.ct.shader;

import static android.opengl.GLES20.*;

import android.content.Context;

import de.fenverio.ctdemo.R;

public class UIShader extends Shader {
	public static int
			mPosition,
			mModelMatrix,
			mTextCoord,
			mColor,
			mVPMatrixHandle,
			mTexture1,
			mIsText;

	public UIShader(Context context) {
		mProgram = loadProgram(context, R.raw.ui_vs, R.raw.ui_ps);
	    mPosition = glGetAttribLocation(mProgram, "aPosition");
        mModelMatrix = glGetUniformLocation(mProgram, "uModelMatrix");
        mTextCoord = glGetAttribLocation(mProgram, "aTextCoord");
        mColor = glGetUniformLocation(mProgram, "uColor");
        mVPMatrixHandle = glGetUniformLocation(mProgram, "uVPMatrix");
        mTexture1 = glGetUniformLocation(mProgram, "texture1");
        mIsText = glGetUniformLocation(mProgram, "isText");
	}

	/**
	 * Uploads one 4x4 matrix to the currently bound program, so call it after activate succeeds.
	 */
	public static void setModelMatrix(float[] modelMatrix, int offset) {
		glUniformMatrix4fv(mModelMatrix, 1, false, modelMatrix, offset);
	}

	/**
	 * Returns false without setting any uniforms when the base activation fails.
	 */
	public boolean activate(float[] VPMatrix) {
		if (!super.activate())
			return false;

        glUniformMatrix4fv(mVPMatrixHandle, 1, false, VPMatrix, 0);
        // Binds the texture1 sampler to texture unit 1.
        glUniform1i(mTexture1, 1);

	    glEnableVertexAttribArray(mPosition);
	    glEnableVertexAttribArray(mTextCoord);

	    return true;
	}

	@Override
	void deactivate() {
		super.deactivate();
	}
}
