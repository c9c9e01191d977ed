/*
 * Drives a native gibs effect from a poolable game object, with execute stepping it each frame and
 * render drawing it with the model shader. The Kotlin side tracks only the native handle and the
 * object's lifetime.
 */
package de.fenverio.ct.game.objects

import de.fenverio.ct.config.Config
import de.fenverio.ct.pool.Poolable

class Gibs : Object(), Poolable {

    private var gibs: Long = 0

    private var elapsed = 0f

    fun initialize(x: Float, y: Float, z: Float, vx: Float, vy: Float, vz: Float) {
        // The native handle is created on first use and then reused, so a pooled instance that is
        // initialized again keeps its handle until finalize releases it.
        if (gibs == 0L)
            gibs = de.fenverio.ct.jni.Gibs.native_new(game.terrain.native_terrain)

        de.fenverio.ct.jni.Gibs.native_initialize(gibs, x, y, z, vx, vy, vz, Config.flowerMode, Config.goreLevel)
        elapsed = 0f
    }

    override fun execute(delta: Float) {
        de.fenverio.ct.jni.Gibs.native_execute(gibs, delta)

        elapsed += delta
        // Marks the object for removal once more than five seconds of delta have accumulated, and
        // initialize resets that count.
        if (elapsed > 5.0f)
            remove()
    }

    override fun render(vpMatrix: FloatArray) {
        game.resources.modelShader.activate()

        de.fenverio.ct.jni.Gibs.native_render(gibs)
    }

    @Suppress("removal")
    protected fun finalize() {
        if (gibs != 0L)
            de.fenverio.ct.jni.Gibs.native_release(gibs)
    }
}
