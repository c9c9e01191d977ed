/*
 * Wraps a native particle system for blood, flower, water and egg splashes. The native handle is
 * created on the first initialisation and reused when the pooled object is initialised again. Each
 * initialiser sets the particle count from the gore level and resets the lifetime clock. Native
 * code simulates and draws the particles, and the object removes itself after ten seconds.
 */
package de.fenverio.ct.game.objects

import de.fenverio.ct.config.Config
import de.fenverio.ct.pool.Poolable
import de.fenverio.ct.jni.Blood as NativeBlood

class Blood : Object(), Poolable {
    private var blood: Long = 0
    private var elapsed = 0.0f

    fun initialize(x: Float, y: Float, z: Float, vx: Float, vy: Float, vz: Float) {
        // A handle of zero means no native object exists yet; the handle survives pool reuse and
        // is freed only in finalize.
        if (blood == 0L) blood = NativeBlood.native_new(game.terrain.native_terrain)

        elapsed = 0.0f
        // For example, gore level 1.5 gives 150 particles; toInt truncates toward zero.
        NativeBlood.native_set_num_particles(blood, (Config.goreLevel * 100).toInt())
        if (Config.flowerMode) {
            NativeBlood.native_initialize_flowers(blood, x, y, z, vx, vy, vz)
        } else {
            NativeBlood.native_initialize_blood(blood, x, y, z, vx, vy, vz, Config.goreLevel * 0.4f + 2.55f)
        }
    }

    fun initializeWater(x: Float, y: Float, z: Float, vx: Float, vy: Float, vz: Float) {
        if (blood == 0L) blood = NativeBlood.native_new(game.terrain.native_terrain)

        elapsed = 0.0f
        // Water splashes keep a floor of 30 particles even at gore level 0.
        NativeBlood.native_set_num_particles(blood, (Config.goreLevel * 25).toInt() + 30)
        NativeBlood.native_initialize_water(blood, x, y, z, vx, vy, vz, 0.8f, 1.0f)
    }

    fun initializeWaterBig(x: Float, y: Float, z: Float, vx: Float, vy: Float, vz: Float) {
        if (blood == 0L) blood = NativeBlood.native_new(game.terrain.native_terrain)

        elapsed = 0.0f
        NativeBlood.native_set_num_particles(blood, (Config.goreLevel * 35).toInt() + 130)
        NativeBlood.native_initialize_water(blood, x, y, z, vx, vy, vz, 2.1f, 1.5f)
    }

    fun initialiseEgg(x: Float, y: Float, z: Float, vx: Float, vy: Float, vz: Float) {
        if (blood == 0L) blood = NativeBlood.native_new(game.terrain.native_terrain)

        elapsed = 0.0f
        NativeBlood.native_set_num_particles(blood, (Config.goreLevel * 22).toInt())
        NativeBlood.native_initialize_egg(blood, x, y + 0.1f, z, -vx * 0.1f, -vy * 0.1f, -vz * 0.1f)
    }

    override fun execute(delta: Float) {
        NativeBlood.native_execute(blood, delta)
        elapsed += delta
        if (elapsed > 10.0f) remove()
    }

    override fun render_pass2(matrix: FloatArray) {
        game.resources.bloodShader.activate()

        NativeBlood.native_render(blood)
    }

    protected fun finalize() {
        if (blood != 0L) NativeBlood.native_release(blood)
    }
}
