/*
 * Wraps a native feather particle system, or flowers in flower mode, sized by the gore level when
 * the handle is first created. The object removes itself when the native step returns 0, and it
 * releases the handle in finalize.
 */
package de.fenverio.ct.game.objects

import android.opengl.GLES20
import de.fenverio.ct.config.Config
import de.fenverio.ct.pool.Poolable
import de.fenverio.ct.jni.Feather as NativeFeather

class Feather : Object(), Poolable {
    private var feather: Long = 0

    fun initialize(x: Float, y: Float, z: Float, vx: Float, vy: Float, vz: Float, scale: Float) {
        // The particle count is fixed at creation, so later gore level changes do not affect a
        // reused handle.
        if (feather == 0L) feather = NativeFeather.native_new(game.terrain.native_terrain, (45 * Config.goreLevel).toInt())

        NativeFeather.native_initialize(feather, x, y, z, vx, vy, vz, scale, if (Config.flowerMode) 1 else 0)
    }

    override fun execute(delta: Float) {
        if (NativeFeather.native_execute(feather, delta) == 0) remove()
    }

    override fun render(matrix: FloatArray) {
        if (game.resources.treeShader.activate()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, game.resources.textures[5])
        }

        NativeFeather.native_render(feather)
    }

    protected fun finalize() {
        if (feather != 0L) NativeFeather.native_release(feather)
    }
}
