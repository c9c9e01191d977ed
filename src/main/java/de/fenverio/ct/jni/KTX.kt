/*
 * Loads the native ktx library on first use and exposes texture loading from assets.
 */
package de.fenverio.ct.jni

import android.content.res.AssetManager

object KTX {
    init {
        System.loadLibrary("ktx")
    }

    @JvmStatic
    external fun loadTexture(assets: AssetManager, filename: String, name: Int, options: Int): Int
}
