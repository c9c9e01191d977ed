/*
 * Drives frame rendering for a GL surface: surface creation sets fixed GL state and builds GL
 * objects for the resources, game and UI, surface changes derive the UI scale and projection, and
 * each frame draws the game then the UI. setGame swaps games from outside, freeing and shutting
 * down the old one and creating the new one's GL objects at once only when a surface and current
 * context exist, otherwise on the next surface creation.
 */
package de.fenverio.ct.view

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.util.Log
import de.fenverio.ct.config.EngineStats
import de.fenverio.ct.game.Game
import de.fenverio.ct.game.resources.GameResources
import de.fenverio.ct.ui.UI
import de.fenverio.ct.util.Utils
import de.fenverio.ctdemo.R
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.opengles.GL10

class MyRenderer(
        private val context: Context,
        private val ui: UI
) : GLSurfaceView.Renderer {
    private var width = 0f
    private var height = 0f
    private var begin: Long = 0

    private var surfaceCreated: Boolean = false

    private var game: Game? = null
    private var resources: GameResources? = null

    private val mProjectionMatrix = FloatArray(16)

    override fun onDrawFrame(gl: GL10) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

        // Timing starts after the clear, and the elapsed milliseconds are added to EngineStats
        // along with the frame count.
        begin = System.currentTimeMillis()

        game?.let {
            it.render(mProjectionMatrix)
            Utils.glCheckError(it)
        }

        ui.render()

        // Wakes any thread waiting on this renderer's monitor once a frame is drawn.
        synchronized(this) {
            (this as Object).notifyAll()
        }
        Utils.glCheckError(ui)

        EngineStats.renderms += System.currentTimeMillis() - begin
        EngineStats.frames++
    }

    override fun onSurfaceChanged(gl: GL10, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)

        val density = context.resources.displayMetrics.density

        // Example: density 2 and 100 percent give scale 0.5; an 800x480 surface then rises to
        // 500/800 = 0.625 and to 350/480 ≈ 0.729, for a logical 583x350.
        UI.scaleY = 1.0f / density * (100f / context.resources.getInteger(R.integer.ui_scale_percent))
        UI.scaleX = UI.scaleY

        // enforce a minimum logical UI size
        if (UI.scaleX * width < 500)
            UI.scaleY = 500f / width
        UI.scaleX = UI.scaleY

        // Both checks only raise the scale, so the width minimum still holds after the height one.
        if (UI.scaleY * height < 350)
            UI.scaleY = 350f / height
        UI.scaleX = UI.scaleY

        this.width = width * UI.scaleX
        this.height = height * UI.scaleY

        // Aspect uses physical pixels, not the scaled UI size.
        Matrix.perspectiveM(mProjectionMatrix, 0, 50f, width.toFloat() / height, 0.3f, 100f)

        ui.setSize(this.width, this.height)
        ui.signalSurfaceReady()
    }

    override fun onSurfaceCreated(gl: GL10, config: EGLConfig) {
        val versionString = gl.glGetString(GL10.GL_VERSION)
        Log.i(TAG, "GLVERSION: $versionString")


        GLES20.glClearColor(0f, 0f, 0f, 1f)

        GLES20.glEnable(GL10.GL_CULL_FACE)

        GLES20.glEnable(GL10.GL_DEPTH_TEST)
        GLES20.glDisable(GL10.GL_DITHER)

        GLES20.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA)
        GLES20.glEnable(GLES20.GL_SAMPLE_ALPHA_TO_COVERAGE)

        surfaceCreated = true

        resources?.initGLResources()

        game?.initGLResources(context)

        ui.createGLObjects()
        begin = System.currentTimeMillis()
    }

    private fun hasContext(): Boolean {
        val egl = EGLContext.getEGL() as EGL10
        return egl.eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT
    }

    private fun setResources(resources: GameResources?) {
        this.resources = resources
    }

    fun setGame(game: Game) {
        if (this.game === game) {
            Log.w(TAG, "game already set")
            return
        }

        setResources(game.resources)

        // free game related gl objects from previous game, if there is one.
        this.game?.freeGLResources()

        // shutdown last game, after freeing its resources
        this.game?.onShutdown()

        // Off the GL thread no context is current, so the new game's GL objects wait for
        // onSurfaceCreated.
        if (surfaceCreated && hasContext()) {
            game.initGLResources(context)
        }

        this.game = game
    }

    companion object {
        private val TAG = MyRenderer::class.java.simpleName
    }
}
