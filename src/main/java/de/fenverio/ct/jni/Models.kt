/*
 * Loads the native models library when the object is first initialised. draw, draws and drawPart
 * are static for Java callers, and draw's scale defaults to 1.
 */
package de.fenverio.ct.jni

import android.content.res.AssetManager

/**
 * Use JNI to implement model loading and drawing.
 */
object Models {
    init {
        System.loadLibrary("models")
    }

    external fun initAllGLResources(assets: AssetManager): Int
    @JvmStatic
    @JvmOverloads
    external fun draw(model: Int, scale: Float = 1f)
    @JvmStatic
    external fun draws(model1: Int, model2: Int, phase: Float)
    @JvmStatic
    external fun drawPart(model: Int, part: Int, outline: Int)
    external fun shaderLoaded(shader: Int)
}
