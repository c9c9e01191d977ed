/*
 * Loads what the game scene needs before play: KTX textures, a sky cube map, shader objects,
 * native model GL data, the accelerometer, the vibrator, looping music and a sound pool. load()
 * blocks its caller inside runBlocking while child coroutines do the work. GL work runs in blocks
 * handed to view.runOnGLThread, media loading runs on Dispatchers.IO, and every coroutine reports
 * to one shared step counter. The textures array is created by the first GL block and read by the
 * later sky and shader blocks. initGLResources repeats only the GL part and needs textures to be
 * assigned already, while the remaining methods serve the loaded resources afterwards.
 */
package de.fenverio.ct.game.resources

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.opengl.GLES20
import android.os.Vibrator
import android.util.DisplayMetrics
import android.util.Log
import de.fenverio.ct.config.Config
import de.fenverio.ct.jni.KTX
import de.fenverio.ct.jni.Models
import de.fenverio.ct.shader.BloodShader
import de.fenverio.ct.shader.ModelShader
import de.fenverio.ct.shader.SkyShader
import de.fenverio.ct.shader.TerrainShader
import de.fenverio.ct.shader.TreeShader
import de.fenverio.ct.shader.WaterShader
import de.fenverio.ct.ui.UI
import de.fenverio.ct.util.Utils
import de.fenverio.ct.util.runOnGLThread
import de.fenverio.ct.view.MyView
import de.fenverio.ctdemo.R
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Loads all the needed GL resources for the actual game and scene
 *
 */
class GameResources(@JvmField val context: Context) {
    /**
     * Log tag taken from the class's simple name and used by the timing messages in load().
     */
    private val tag = GameResources::class.java.simpleName

    /**
     * Nullable because MediaPlayer.create returns null when creation fails; every shown use goes
     * through a null-safe call.
     */
    @JvmField
    var mediaPlayer: MediaPlayer? = null
    /**
     * Gate for onStart and onStop, which do nothing while it is false.
     */
    var isLoaded = false

    // set by load routine
    lateinit var textures: IntArray

    /**
     * Each SOUND_* field holds the ID returned by SoundPool.load, or 0 until the sound coroutine
     * in load() has assigned it; these IDs are what playSound expects as its first argument.
     */
    @JvmField
    var SOUND_SPLAT_ID: Int = 0
    @JvmField
    var SOUND_BODYSPLAT_ID: Int = 0
    var SOUND_EGG_SPLAT_ID: Int = 0
    @JvmField
    var SOUND_THROW_ID: Int = 0
    @JvmField
    var SOUND_HIT_METAL_ID: Int = 0
    @JvmField
    var SOUND_HIT_GRASS_ID: Int = 0
    @JvmField
    var SOUND_SHOOT_ID: Int = 0
    @JvmField
    var SOUND_PLASMAEXPLODE_ID: Int = 0
    @JvmField
    var SOUND_BELL_ID: Int = 0
    @JvmField
    var SOUND_CHICKEN1_ID: Int = 0
    @JvmField
    var SOUND_CHICKEN2_ID: Int = 0
    @JvmField
    var SOUND_FORK_ID: Int = 0
    var SOUND_FIRE_ID: Int = 0
    @JvmField
    var SOUND_FLOWER1_ID: Int = 0
    /**
     * Four step variants, filled at indices 0 to 3 by the sound coroutine.
     */
    @JvmField
    var SOUND_STEP_ID: IntArray = IntArray(4)
    /**
     * Five splash variants, filled at indices 0 to 4 by the sound coroutine.
     */
    @JvmField
    var SOUND_WATER_SPLASH_ID: IntArray = IntArray(5)
    @JvmField
    var SOUND_CLAPPING_ID: Int = 0
    @JvmField
    var SOUND_VEHICLE_REVERSE_ID: Int = 0
    @JvmField
    var SOUND_VEHICLE_HORN_ID: Int = 0
    @JvmField
    var SOUND_LEVELUP_ID: Int = 0
    @JvmField
    var SOUND_MATRIX_FULL_ID: Int = 0
    @JvmField
    var SOUND_MATRIX_START_ID: Int = 0
    @JvmField
    var SOUND_MATRIX_END_ID: Int = 0
    @JvmField
    var SOUND_TRIGGER_ID: Int = 0
    @JvmField
    var SOUND_ITEM_ID: Int = 0
    @JvmField
    var SOUND_CENSOR_ID: Int = 0

    /**
     * Set to null in load() when the device reports no vibrator, so vibrate() only needs a null
     * check.
     */
    @JvmField
    var vibrator: Vibrator? = null

    // if a low end device is detected, reduce the texture quality
    private var skipMipmapLevels: Int = 1

    /**
     * Either test alone turns mipmap skipping off: a normal-size screen at mdpi keeps
     * skipMipmapLevels at 1, while the same screen at hdpi or above, or any large screen, gets 0.
     */
    init {
        // The infix and binds tighter than >=, so the masked size class is what gets compared
        // against SCREENLAYOUT_SIZE_LARGE.
        if (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            skipMipmapLevels = 0
        }

        if (context.resources.displayMetrics.densityDpi >= DisplayMetrics.DENSITY_HIGH) {
            skipMipmapLevels = 0
        }
    }

    /**
     * Receives step counts from several threads while load() runs, so an implementation that
     * touches UI must handle calls that are not on the main thread.
     */
    interface OnLoadProgressListener {
        fun onLoadProgressUpdate(step: Int, maxSteps: Int)
    }

    /**
     * The counter is atomic because the coroutines increment it from different threads. Seven
     * coroutines make eight increments in total, since the first one reports twice, so the last
     * update reaches 8 of 8. runBlocking only returns after every launched child has finished, and
     * an exception thrown in any child fails the whole call.
     */
    fun load(view: MyView, ui: UI, progress: OnLoadProgressListener) = runBlocking {
        val start = System.currentTimeMillis()
        val num = AtomicInteger(0)

        // Reports zero progress before any work starts.
        progress.onLoadProgressUpdate(0, 8)

        launch {
            view.runOnGLThread {
                // The array is created here, inside the first GL block, so every later read of
                // textures depends on this block having run first.
                textures = IntArray(9)
                GLES20.glGenTextures(textures.size, textures, 0)
                Utils.glCheckError("glGenTextures")

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                loadKTXTexture("textures/ground1.ktx", textures[0], GLES20.GL_TEXTURE_2D, skipMipmapLevels)
                loadKTXTexture("textures/underwater.ktx", textures[1], GLES20.GL_TEXTURE_2D, skipMipmapLevels)
                loadKTXTexture("textures/ground2.ktx", textures[2], GLES20.GL_TEXTURE_2D, skipMipmapLevels)
                loadKTXTexture("textures/water.ktx", textures[3], GLES20.GL_TEXTURE_2D, skipMipmapLevels)
                // Trees and wald pass 0 instead of skipMipmapLevels, so they always keep their
                // full mip chain.
                loadKTXTexture("textures/trees.ktx", textures[6], GLES20.GL_TEXTURE_2D, 0)

                loadKTXTexture("textures/wald.ktx", textures[8], GLES20.GL_TEXTURE_2D, 0)
                // This report is made from inside the GL block, so the listener can be called from
                // that thread too.
                progress.onLoadProgressUpdate(num.incrementAndGet(), 8)
                loadSprites(textures[5])

                // These wrap settings must come after loadKTXTexture, which sets REPEAT on both
                // axes. wald then repeats horizontally and clamps vertically, while trees clamp on
                // both axes.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[8])
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[6])
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
            }

            progress.onLoadProgressUpdate(num.incrementAndGet(), 8)
        }

        launch {
            view.runOnGLThread {
                // loadSkyTextures leaves GL_TEXTURE1 as the active unit.
                loadSkyTextures(textures[4], skipMipmapLevels)
            }
            progress.onLoadProgressUpdate(num.incrementAndGet(), 8)
        }

        // Runs on the calling thread after the launches above are queued and before the shader and
        // model coroutines are launched.
        System.loadLibrary("objects")

        launch {
            view.runOnGLThread {
                // Index 4 is the sky cube map and index 5 holds the sprites loaded by loadSprites.
                modelShader = ModelShader(context, textures[4])
                terrainShader = TerrainShader(context)
                waterShader = WaterShader(context)
                bloodShader = BloodShader(context, textures[5])
                skyShader = SkyShader(context)
                treeShader = TreeShader(context, textures[6])
            }
            progress.onLoadProgressUpdate(num.incrementAndGet(), 8)
        }

        // load scene objects and models into GL
        launch {
            view.runOnGLThread {
                val res = Models.initAllGLResources(context.assets)
                Utils.glCheckError(Models::class.java)
                // A negative result from the native call aborts load() through runBlocking.
                if (res < 0) {
                    throw RuntimeException("could not initialize model gl resources")
                }
            }

            progress.onLoadProgressUpdate(num.incrementAndGet(), 8)

            // The time is measured from the start of load(), so it covers every coroutine that
            // finished before this one.
            Log.d(tag, "loaded scene in ${System.currentTimeMillis() - start} ms")
        }

        launch {
            // The sensor manager is only looked up on devices that declare the accelerometer
            // feature, so accelerometer stays null elsewhere.
            val useAccelerometer = context.packageManager
                    .hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
            if (useAccelerometer) {
                sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
                sensorManager?.also {
                    accelerometer = it.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                }
            }
            vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            if (vibrator?.hasVibrator() == false) {
                vibrator = null
            }

            progress.onLoadProgressUpdate(num.incrementAndGet(), 8)
        }

        // Music and sounds are loaded on IO threads so that they run in parallel with the GL work.
        launch(Dispatchers.IO) {
            mediaPlayer = MediaPlayer.create(context, R.raw.game_music)

            progress.onLoadProgressUpdate(num.incrementAndGet(), 8)
        }

        launch(Dispatchers.IO) {
            val t0 = System.currentTimeMillis()

            // Allows up to 20 simultaneous streams on STREAM_MUSIC. Each load() call returns an ID
            // straight away while the sound decodes in the background.
            SoundPool(20, AudioManager.STREAM_MUSIC, 0).also {
                soundPool = it
                // The UI's sounds go into the same pool before the game's own sounds.
                ui.loadSounds(it)
                SOUND_SPLAT_ID = it.load(context, R.raw.splat, 0)
                SOUND_BODYSPLAT_ID = it.load(context, R.raw.bodysplat, 0)
                SOUND_EGG_SPLAT_ID = it.load(context, R.raw.egg, 0)
                SOUND_THROW_ID = it.load(context, R.raw.throw_sound, 0)
                SOUND_HIT_METAL_ID = it.load(context, R.raw.hit_metal, 0)
                SOUND_HIT_GRASS_ID = it.load(context, R.raw.hit_grass, 0)
                SOUND_SHOOT_ID = it.load(context, R.raw.plasmashoot, 0)
                SOUND_PLASMAEXPLODE_ID = it.load(context, R.raw.plasmaexplode, 0)
                SOUND_BELL_ID = it.load(context, R.raw.bell, 0)
                SOUND_CHICKEN1_ID = it.load(context, R.raw.glucke1, 0)
                SOUND_CHICKEN2_ID = it.load(context, R.raw.glucke2, 0)
                SOUND_FORK_ID = it.load(context, R.raw.fork, 0)
                SOUND_FIRE_ID = it.load(context, R.raw.fire, 0)
                SOUND_FLOWER1_ID = it.load(context, R.raw.flower1, 0)
                SOUND_ITEM_ID = it.load(context, R.raw.item, 0)
                SOUND_STEP_ID[0] = it.load(context, R.raw.step1, 0)
                SOUND_STEP_ID[1] = it.load(context, R.raw.step2, 0)
                SOUND_STEP_ID[2] = it.load(context, R.raw.step3, 0)
                SOUND_STEP_ID[3] = it.load(context, R.raw.step4, 0)
                SOUND_WATER_SPLASH_ID[0] = it.load(context, R.raw.water_splash1, 0)
                SOUND_WATER_SPLASH_ID[1] = it.load(context, R.raw.water_splash2, 0)
                SOUND_WATER_SPLASH_ID[2] = it.load(context, R.raw.water_splash3, 0)
                SOUND_WATER_SPLASH_ID[3] = it.load(context, R.raw.water_splash4, 0)
                SOUND_WATER_SPLASH_ID[4] = it.load(context, R.raw.water_splash5, 0)
                SOUND_CLAPPING_ID = it.load(context, R.raw.clapping, 0)
                SOUND_VEHICLE_REVERSE_ID = it.load(context, R.raw.truckreverse, 0)
                SOUND_VEHICLE_HORN_ID = it.load(context, R.raw.vehiclehorn, 0)
                SOUND_LEVELUP_ID = it.load(context, R.raw.levelup, 0)
                SOUND_MATRIX_FULL_ID = it.load(context, R.raw.matrix_short, 0)
                SOUND_MATRIX_START_ID = it.load(context, R.raw.matrix_start, 0)
                SOUND_MATRIX_END_ID = it.load(context, R.raw.matrix_end, 0)
                SOUND_TRIGGER_ID = it.load(context, R.raw.trigger, 0)
                SOUND_CENSOR_ID = it.load(context, R.raw.censor_beep, 0)
            }

            progress.onLoadProgressUpdate(num.incrementAndGet(), 8)

            Log.d(tag, "loaded sounds in ${System.currentTimeMillis() - t0} ms")
        }

        // This runs as soon as the body of runBlocking reaches it, while the launched children may
        // still be working. load() itself still returns only after all of them have finished.
        isLoaded = true
    }

    /**
     * Release all the held resources
     */
    fun release() {
        // Only the audio objects are freed here; GL textures and shaders are left as they are.
        soundPool?.release()
        soundPool = null

        mediaPlayer?.release()
        mediaPlayer = null
    }

    /**
     * The shaders are assigned either in load() or in initGLResources, and reading one before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var modelShader: ModelShader
    lateinit var terrainShader: TerrainShader
    lateinit var waterShader: WaterShader
    lateinit var bloodShader: BloodShader
    lateinit var skyShader: SkyShader
    lateinit var treeShader: TreeShader

    /**
     * Allocates gl textures and loads textures from disk. This can only be called with an initialized GL context
     */
    fun initGLResources() {
        // This reuses the size of textures, so load() must have assigned the array first. It
        // performs the same GL steps as load(), but synchronously on the current thread.
        GLES20.glGenTextures(textures.size, textures, 0)

        loadKTXTexture("textures/ground1.ktx", textures[0], GLES20.GL_TEXTURE_2D, skipMipmapLevels)
        loadKTXTexture("textures/underwater.ktx", textures[1], GLES20.GL_TEXTURE_2D, skipMipmapLevels)
        loadKTXTexture("textures/ground2.ktx", textures[2], GLES20.GL_TEXTURE_2D, skipMipmapLevels)
        loadKTXTexture("textures/water.ktx", textures[3], GLES20.GL_TEXTURE_2D, skipMipmapLevels)
        loadKTXTexture("textures/trees.ktx", textures[6], GLES20.GL_TEXTURE_2D, 0)

        loadKTXTexture("textures/wald.ktx", textures[8], GLES20.GL_TEXTURE_2D, 0)
        loadSprites(textures[5])

        loadSkyTextures(textures[4], skipMipmapLevels)

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[8])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[6])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        modelShader = ModelShader(context, textures[4])
        terrainShader = TerrainShader(context)
        waterShader = WaterShader(context)
        bloodShader = BloodShader(context, textures[5])
        skyShader = SkyShader(context)
        treeShader = TreeShader(context, textures[6])

        val res = Models.initAllGLResources(context.assets)
        Utils.glCheckError(Models::class.java)
        if (res < 0) {
            throw RuntimeException("could not initialize model gl resources")
        }
    }

    /**
     * Sprites use nearest filtering with edge clamping, unlike loadKTXTexture's linear filtering
     * with repeat. The KTX result is not checked here.
     */
    internal fun loadSprites(texture: Int) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        KTX.loadTexture(context.assets, "textures/sprites.ktx", GLES20.GL_TEXTURE_2D, 0)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST_MIPMAP_NEAREST)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        Utils.glCheckError("textures/sprites.ktx")
    }

    /**
     * glGenTextures never hands out name 0, so a 0 here means the texture was never allocated. The
     * texture is always bound to GL_TEXTURE_2D, whatever target is passed to KTX. Any nonzero KTX
     * result throws with the path in the message.
     */
    internal fun loadKTXTexture(path: String, texture: Int, target: Int, skipLevels: Int) {
        if (texture == 0)
            throw RuntimeException("texture must not be 0")
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)

        val res = KTX.loadTexture(context.assets, path, target, skipLevels)
        if (res != 0)
            throw RuntimeException("loadKTXTexture returned $res for texture $path")

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        Utils.glCheckError(path)
    }

    /**
     * Wrap and filter parameters are set before the six faces are loaded. The method binds to unit
     * 1 and leaves that unit active, and the face results are not checked.
     */
    internal fun loadSkyTextures(texture: Int, skipLevels: Int) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, texture)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_CUBE_MAP, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        KTX.loadTexture(context.assets, "textures/sky2.ktx", GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X, skipLevels)
        KTX.loadTexture(context.assets, "textures/sky4.ktx", GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_X, skipLevels)
        KTX.loadTexture(context.assets, "textures/sky1.ktx", GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Z, skipLevels)
        KTX.loadTexture(context.assets, "textures/sky3.ktx", GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Z, skipLevels)
        KTX.loadTexture(context.assets, "textures/sky5.ktx", GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_Y, skipLevels)
        KTX.loadTexture(context.assets, "textures/sky6.ktx", GLES20.GL_TEXTURE_CUBE_MAP_NEGATIVE_Y, skipLevels)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, 0)
    }

    /**
     * Stays null unless load() found the accelerometer feature and a default sensor.
     */
    @JvmField
    var accelerometer: Sensor? = null
    @JvmField
    var sensorManager: SensorManager? = null
    @JvmField
    var soundPool: SoundPool? = null

    /**
     * Records whether onStop paused the music, so onStart restarts it only in that case.
     */
    private var musicWasRunning: Boolean = false

    fun onStart() {
        if (!isLoaded) return

        soundPool?.autoResume()

        // Music that was not playing when the game stopped stays off here, even if Config.music is
        // true.
        if (musicWasRunning) updateMusic()
    }

    fun onStop() {
        if (!isLoaded) return

        soundPool?.autoPause()

        // Pausing rather than stopping keeps the playback position, so start() in updateMusic
        // resumes where the music left off.
        if (mediaPlayer?.isPlaying == true) {
            musicWasRunning = true
            mediaPlayer?.pause()
        } else {
            musicWasRunning = false
        }
    }

    /**
     * Starts looping playback at Config.musicVolume when music is enabled and not already playing,
     * and pauses it when music is disabled. It does nothing if mediaPlayer is null.
     */
    fun updateMusic() {
        mediaPlayer?.apply {
            if (Config.music) {
                if (!isPlaying) {
                    isLooping = true
                    setVolume(Config.musicVolume, Config.musicVolume)
                    start()
                }
            } else {
                if (isPlaying)
                    pause()
            }
        }
    }

    fun vibrate(millis: Int) {
        // The duration is scaled by vibrateStrength × 1.5 + 0.25 and truncated. For 100 ms:
        // strength 0 gives 25 ms, strength 0.5 gives 100 ms, and strength 1 gives 175 ms.
        vibrator?.vibrate((millis * (Config.vibrateStrength * 1.5f + 0.25f)).toLong())
    }

    /**
     * The volume is scaled by Config.soundVolume and used for both channels. If the result is
     * below 0.01, nothing plays and 0 is returned; for example, 0.5 × 0.01 = 0.005 is skipped.
     * Otherwise the return value is the stream ID, or 0 when the pool is null.
     */
    fun playSound(sound: Int, priority: Int, volume: Float, rate: Float, loop: Int): Int {
        var volume = volume
        volume *= Config.soundVolume
        if (volume < 0.01f)
            return 0

        return soundPool?.play(sound, volume, volume, priority, loop, rate) ?: 0
    }

}
