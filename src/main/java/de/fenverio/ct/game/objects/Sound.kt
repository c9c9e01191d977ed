/*
 * Models one sound request as a poolable object whose public methods only set flags. Execute
 * reconciles those flags with the sound pool once per frame: it starts playback when wanted,
 * pushes volume and rate changes, stops the stream when playback is paused or Config disables
 * sounds, and removes the object when it is done. Initialize must be called first, because
 * resources is lateinit.
 */
package de.fenverio.ct.game.objects

import de.fenverio.ct.config.Config
import de.fenverio.ct.game.resources.GameResources
import de.fenverio.ct.pool.Poolable

open class Sound : Object(), Poolable {
    private lateinit var resources: GameResources
    private var resourceID: Int = 0
    private var priority: Int = 0
    private var rate: Float = 0f
    private var volume: Float = 0f
    private var loop: Boolean = false
    @JvmField
    var playing: Boolean = false
    /**
     * Holds the stream id returned by playSound. A value of 0 means no stream is live, and execute
     * relies on this to choose between starting, updating and stopping.
     */
    private var soundID: Int = 0
    private var removeAfterStop: Boolean = false
    private var muted: Boolean = false
    private var requestUpdate: Boolean = false
    /**
     * Time since initialize, used only for the removal rule in execute.
     */
    private var elapsed: Float = 0f

    fun initialize(resources: GameResources, resourceID: Int, priority: Int, volume: Float, rate: Float, loop: Boolean) {
        this.resources = resources
        this.resourceID = resourceID
        this.priority = priority
        this.volume = volume
        this.rate = rate
        this.loop = loop

        /* start playing by default */
        this.playing = true

        /* initialize mutable state */
        this.soundID = 0
        this.muted = false
        this.removeAfterStop = false
        this.requestUpdate = false
        this.elapsed = 0f
    }

    open fun start() {
        playing = true
    }

    open fun stop(removeAfterStop: Boolean) {
        playing = false
        this.removeAfterStop = removeAfterStop
    }

    fun updateVolumeRate(volume: Float, rate: Float) {
        this.volume = volume
        this.rate = rate
        requestUpdate = true
    }

    fun mute() {
        muted = true
        requestUpdate = true
    }

    fun unmute() {
        muted = false
        requestUpdate = true
    }

    protected fun startInt() {
        // Passes -1 as the loop argument for looping sounds and 0 otherwise. If playSound returns
        // 0, execute tries to start the sound again on the next frame.
        soundID = resources.playSound(resourceID, priority, volume, rate, if (loop) -1 else 0)
    }

    protected fun stopInt() {
        if (soundID > 0) {
            if (resources.soundPool != null) {
                resources.soundPool?.stop(soundID)
                soundID = 0
            }
        }
    }

    override fun execute(delta: Float) {
        // Each frame in which sounds are enabled, playing is set and no stream exists, a new
        // stream is started. So start after stop, or turning sounds back on, restarts the sound
        // from the beginning.
        if (Config.sounds && playing && soundID == 0)
            startInt()

        // Updates wait until a stream is live. Muting sets both channels to volume 0 rather than
        // stopping, so unmute can restore the stored volume.
        if (requestUpdate && soundID != 0 && playing) {
            if (muted)
                resources.soundPool?.setVolume(soundID, 0f, 0f)
            else
                resources.soundPool?.setVolume(soundID, volume, volume)
            resources.soundPool?.setRate(soundID, rate)
            requestUpdate = false
        }

        if (soundID != 0 && (!playing || !Config.sounds)) {
            stopInt()
        }

        elapsed += delta

        // && binds tighter than ||. A one-shot sound is removed after 3 seconds whatever its
        // length. A looping sound is removed only when it is stopped with removeAfterStop set, so
        // stop(false) keeps it available for a later start.
        if (!loop && elapsed > 3.0f || loop && !playing && removeAfterStop)
            remove()
    }

    override fun remove() {
        // Only looping streams are stopped explicitly, which leaves a one-shot stream to finish on
        // its own. The id is dropped in both cases.
        if (loop)
            stopInt()
        soundID = 0
        super.remove()
    }
}
