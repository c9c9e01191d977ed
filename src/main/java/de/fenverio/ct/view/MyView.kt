package de.fenverio.ct.view

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.KeyEvent
import android.view.MotionEvent
import de.fenverio.ct.config.Config
import de.fenverio.ct.executable.Executable
import de.fenverio.ct.executable.UpdateThread
import de.fenverio.ct.game.Game
import de.fenverio.ct.ui.UI
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLDisplay
import kotlin.math.sign

/**
 * Hosts the GL surface: renders through MyRenderer, runs the update thread for the UI and the game
 * and hands input to the UI first, then to the game.
 */
class MyView(context: Context, private val ui: UI, private var displayRotation: Int) : GLSurfaceView(context), Executable {

    private val renderer = MyRenderer(context, ui)

    @Volatile
    private var game: Game? = null
    private var updateThread: UpdateThread? = null

    init {
        // Surface settings are read once here, so changing them needs a recreated activity.
        setEGLContextClientVersion(2)
        setEGLConfigChooser(ConfigChooser(Config.RGB565, Config.MSAA))
        setRenderer(renderer)
        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setGame(game: Game) {
        game.displayRotation = displayRotation
        // The previous game stops before Instance starts the new one.
        this.game?.onStop()
        this.game = game
        queueEvent { renderer.setGame(game) }
    }

    fun setDisplayRotation(rotation: Int) {
        displayRotation = rotation
        game?.displayRotation = rotation
    }

    override fun execute(seconds: Float) {
        ui.execute(seconds)
        game?.execute(seconds)
    }

    override fun onResume() {
        super.onResume()
        game?.resources?.onStart()
        // Paced on the renderer, which notifies at the end of each frame.
        updateThread = UpdateThread("UpdateThread", renderer, Config.GAMETHREAD_FPS, this).also { it.start() }
    }

    override fun onPause() {
        updateThread?.goDown()
        updateThread = null
        game?.resources?.onStop()
        super.onPause()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.actionMasked
        var consumed = false
        val first = if (action == MotionEvent.ACTION_MOVE) 0 else event.actionIndex
        val last = if (action == MotionEvent.ACTION_MOVE) event.pointerCount - 1 else first
        for (i in first..last)
            consumed = ui.handleTouchEvent(action, event.getPointerId(i), event.getX(i) * UI.scaleX, event.getY(i) * UI.scaleY) || consumed
        // Players ignore pointers they do not own, so releases always reach the game, and so do moves,
        // which carry every finger at once (a D-pad finger must not hide the one that looks).
        if (!consumed || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP ||
                action == MotionEvent.ACTION_MOVE)
            game?.handleTouchEvent(event)
        return true
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        if (event.actionMasked != MotionEvent.ACTION_SCROLL) return super.onGenericMotionEvent(event)
        val direction = event.getAxisValue(MotionEvent.AXIS_VSCROLL).sign.toInt()
        return ui.handleTouchEvent(MotionEvent.ACTION_SCROLL, direction, event.x * UI.scaleX, event.y * UI.scaleY)
    }

    override fun onCapturedPointerEvent(event: MotionEvent): Boolean {
        game?.handlePointerEvent(event)
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (isSystemKey(keyCode)) return super.onKeyDown(keyCode, event)
        return ui.onKeyDown(keyCode, event) || game?.onKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (isSystemKey(keyCode)) return super.onKeyUp(keyCode, event)
        return ui.onKeyUp(keyCode, event) || game?.onKeyUp(keyCode, event) == true || super.onKeyUp(keyCode, event)
    }

    // Back goes to the activity, the volume keys to the system.
    private fun isSystemKey(keyCode: Int) = keyCode == KeyEvent.KEYCODE_BACK ||
            keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN

    /**
     * RGB565 or RGBA8888 with a depth buffer, with the MSAA samples when the device has them.
     */
    private class ConfigChooser(private val rgb565: Boolean, private val samples: Int) : EGLConfigChooser {
        override fun chooseConfig(egl: EGL10, display: EGLDisplay): EGLConfig {
            val c = if (rgb565) intArrayOf(5, 6, 5, 0) else intArrayOf(8, 8, 8, 8)
            for (s in intArrayOf(samples, 0)) {
                val attributes = intArrayOf(EGL10.EGL_RED_SIZE, c[0], EGL10.EGL_GREEN_SIZE, c[1], EGL10.EGL_BLUE_SIZE, c[2],
                        EGL10.EGL_ALPHA_SIZE, c[3], EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_RENDERABLE_TYPE, 4 /* ES 2 */,
                        EGL10.EGL_SAMPLE_BUFFERS, if (s > 0) 1 else 0, EGL10.EGL_SAMPLES, s, EGL10.EGL_NONE)
                val configs = arrayOfNulls<EGLConfig>(1)
                val count = IntArray(1)
                if (egl.eglChooseConfig(display, attributes, configs, 1, count) && count[0] > 0) return configs[0]!!
            }
            throw IllegalArgumentException("no EGL config")
        }
    }
}
