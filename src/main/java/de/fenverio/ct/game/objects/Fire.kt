package de.fenverio.ct.game.objects

import de.fenverio.ct.config.Config
import de.fenverio.ct.pool.Poolable
import de.fenverio.ct.shader.BloodShader
import kotlin.random.Random
import de.fenverio.ct.jni.Fire as NativeFire

class Fire : Object, Poolable {
    /**
     * Native particles are allocated once per instance, survive pool reuse and are freed only in
     * finalize.
     */
    private val particles: Long
    private var emitter: Object? = null
    private var soundUpdate = 0f
    private var soundVolume = 0f
    private var fireSound: Sound? = null
    private var soundRate = 0f

    constructor() : super() {
        particles = NativeFire.native_new()
    }

    /**
     * Gives Java callers an overload without scale, which defaults to 45 × goreLevel.
     */
    @JvmOverloads
    fun initialize(emitter: Object, scale: Float = 45.0f * Config.goreLevel) {
        this.emitter = emitter
        setPosition(emitter.x, emitter.y, emitter.z)
        NativeFire.native_initialize(particles, emitter.x, emitter.y, emitter.z, scale)
        fireSound = null
        // A random rate in [0.8, 1.2) keeps simultaneous fires from sounding identical.
        soundRate = 0.8f + 0.4f * Random.nextFloat()
        soundVolume = 1.0f
        fireSound = game.playSound3D(game.resources.SOUND_FIRE_ID, x, y, z, 3, 0.8f, soundRate, true)
    }

    fun initialize(x: Float, y: Float, z: Float, scale: Float) {
        // Clearing the emitter stops a reused fire from following the previous one.
        emitter = null
        setPosition(x, y, z)
        NativeFire.native_initialize(particles, x, y, z, scale)
        fireSound = null
        soundRate = 0.8f + 0.4f * Random.nextFloat()
        soundVolume = 1.0f
        fireSound = game.playSound3D(game.resources.SOUND_FIRE_ID, x, y, z, 3, 0.8f, soundRate, true)
    }

    override fun execute(delta: Float) {
        // The fire follows its emitter every frame while one is attached.
        if (emitter != null) setPosition(emitter!!.x, emitter!!.y, emitter!!.z)

        // After remove() the sound is already stopped and fireSound is null, so the sound block
        // below is skipped.
        if (NativeFire.native_execute(particles, delta, x, y, z) == 0) remove()

        if (fireSound != null) {
            soundUpdate += delta
            // adjust sound every 333ms
            if (soundUpdate > 0.33f) {
                soundUpdate = 0.0f
                if (y < 0.0f || soundVolume < 0.15f) {
                    // stop the sound if under water or if the volume faded below threshold
                    if (fireSound != null) fireSound!!.stop(true)
                    fireSound = null
                } else {
                    // check if emitter of fire is still alive, otherwise fade out sound
                    // only check if sound is still active
                    if (emitter == null || emitter!!.isRemoving) {
                        // 0.1 per second, for the 0.33 s since the last adjustment.
                        soundVolume -= (0.10f * 0.33f)
                        // Clamped at 0; the next check then stops the sound because the volume is
                        // below 0.15.
                        if (soundVolume < 0.0f) soundVolume = 0.0f
                        // also forget the emitter now, it is not needed beyond this point.
                        emitter = null
                    }
                    // update sound position with current volume
                    game.updateSound3D(fireSound, x, y, z, 0.7f * soundVolume, soundRate)
                }
            }
        }
    }

    override fun render_pass2(matrix: FloatArray) {
        game.resources.bloodShader.activate()

        NativeFire.native_render(
            particles, BloodShader.mOffset, BloodShader.mPosition,
            BloodShader.mTexCoord, BloodShader.mColor
        )
    }

    override fun remove() {
        // The sound is stopped before the object returns to the pool, so a removed fire stays
        // silent.
        if (fireSound != null) fireSound!!.stop(true)
        fireSound = null
        super.remove()
    }

    protected fun finalize() {
        if (particles != 0L) NativeFire.native_release(particles)

        // A sound still held at collection time is removed as well.
        if (fireSound != null) fireSound!!.remove()
    }
}
