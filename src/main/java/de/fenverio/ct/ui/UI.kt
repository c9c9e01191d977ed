/*
 * Root view group of the OpenGL menu layer. It owns the screen projection, the shader, the texture
 * atlases and the sounds, plus a top layer holding the FPS and load readouts, achievements and
 * toasts. The GL thread calls createGLObjects once and then render each frame; render binds the
 * font, UI and game atlases to texture units 0, 1 and 2 and restores GL state afterwards. Nothing
 * renders, updates or takes touches until createUI has set ready. Other threads can block in
 * awaitSurfaceReady until signalSurfaceReady is called.
 */
package de.fenverio.ct.ui

import android.app.Activity
import android.content.Context
import android.media.SoundPool
import android.opengl.GLES20.*
import android.opengl.Matrix
import android.util.Log
import android.view.KeyEvent

import com.google.firebase.analytics.FirebaseAnalytics

import de.fenverio.ct.Instance
import de.fenverio.ct.achievement.AchievementFrame
import de.fenverio.ct.config.Config
import de.fenverio.ct.config.EngineStats
import de.fenverio.ct.jni.KTX
import de.fenverio.ct.menu.UIMainEventListener
import de.fenverio.ct.ui.primitives.TextManager
import de.fenverio.ct.ui.primitives.TextObject
import de.fenverio.ct.ui.shader.UIShader
import de.fenverio.ct.util.MatrixStack
import de.fenverio.ctdemo.R

import java.util.Locale
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.PI
import kotlin.math.tan

class UI(@JvmField val context: Context, @JvmField val instance: Instance, val listener: UIMainEventListener) : ViewGroup() {
	private val lock: Lock = ReentrantLock()
	private val surfaceIsReady: Condition = lock.newCondition()
	private val textManager: TextManager
	lateinit var achievementFrame: AchievementFrame
	private lateinit var loadText: TextView
	private lateinit var fpsText: TextView
	private lateinit var top: ViewGroup
	private var uiShader: UIShader? = null
	private var texture: IntArray? = null
	private val mScreenMatrix: FloatArray = FloatArray(16)
	private var _surfaceIsReady = false
	private var ready = false

	@JvmField
	val analytics: FirebaseAnalytics = instance.analytics

	val activity: Activity
		get() = listener.activity

	fun makeText(): TextObject {
		return textManager.makeText()
	}

	@Throws(InterruptedException::class)
	fun awaitSurfaceReady() {
		// The unlocked check is a fast path once the flag is set; the loop under the lock guards
		// against spurious wakeups.
		if (_surfaceIsReady) return
		lock.withLock {
			while (!_surfaceIsReady) surfaceIsReady.await()
		}
	}

	fun signalSurfaceReady() {
		lock.withLock {
			_surfaceIsReady = true
			surfaceIsReady.signalAll()
		}
	}

	fun createUI() {
		top = ViewGroup()
		// Uses the size stored by setSize, so setSize must run first or the layer and label
		// positions are based on zero.
		top.setSize(UI.width, UI.height)

		fpsText = TextView(this, 14f)
		fpsText.alpha = 0.4f
		top.addView(fpsText)

		loadText = TextView(this, 15.5f)
		loadText.setText("Load\nUI 0.00")
		loadText.setPosition(5f, UI.height - loadText.height)
		loadText.alpha = 0.35f
		top.addView(loadText)

		achievementFrame = AchievementFrame(this)
		top.addView(achievementFrame)

		ready = true
	}

	fun createGLObjects() {
		// Loads the native library behind KTX before any texture is read through it.
		System.loadLibrary("ktx")
		uiShader = UIShader(context)
		textManager.createGLObjects()
		texture = IntArray(2).also { tex ->
			glGenTextures(2, tex, 0)
		}.also { tex ->
			glActiveTexture(GL_TEXTURE1)
			glBindTexture(GL_TEXTURE_2D, tex[0])
			KTX.loadTexture(context.assets, "textures/ui_atlas.ktx", GL_TEXTURE_2D, 0)
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE)
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE)
			glBindTexture(GL_TEXTURE_2D, 0)
			glActiveTexture(GL_TEXTURE2)
			glBindTexture(GL_TEXTURE_2D, tex[1])
			KTX.loadTexture(context.assets, "textures/game_atlas.ktx", GL_TEXTURE_2D, 0)
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE)
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE)
			glBindTexture(GL_TEXTURE_2D, 0)
		}

		Log.d(Companion.tag, "UI initialized")
	}

	override fun setSize(width: Float, height: Float): View {
		super.setSize(width, height)
		Companion.width = width
		Companion.height = height
		// Camera distance at which the 40 degree field of view spans exactly the screen height, so
		// one unit is one pixel at the view plane; for height 1000, tan(20°) ≈ 0.364 gives z ≈
		// 1374.
		val z = height * 0.5f / tan(0.5f * (40f / 180f * PI.toFloat()))
		Matrix.perspectiveM(mScreenMatrix, 0, 40f, width / height, 0f, height)
		// Flips y and shifts the origin to the top-left corner, so view coordinates grow to the
		// right and downward.
		Matrix.scaleM(mScreenMatrix, 0, 1f, -1f, 1f)
		Matrix.translateM(mScreenMatrix, 0, -0.5f * width, -0.5f * height, -z)
		return this
	}

	private fun activateUIShader() {
		val uiShader = uiShader ?: return
		val texture = texture ?: return
		val tex = textManager.texture ?: return
		val fontTex = tex[0]

		if (uiShader.activate(mScreenMatrix)) {
			glActiveTexture(GL_TEXTURE0)
			glBindTexture(GL_TEXTURE_2D, fontTex)

			glActiveTexture(GL_TEXTURE1)
			glBindTexture(GL_TEXTURE_2D, texture[0])

			glActiveTexture(GL_TEXTURE2)
			glBindTexture(GL_TEXTURE_2D, texture[1])

			glEnable(GL_BLEND)
			glDisable(GL_DEPTH_TEST)
			glDisable(GL_CULL_FACE)
		}
	}

	fun render() {
		if (!ready) return
		if (uiShader == null) return

		activateUIShader()
		// The stack is cleared before drawing and checked empty afterwards, so each view must pop
		// every matrix it pushes.
		modelMatrix.clear()
		super.render(modelMatrix, 1f)
		// The top layer is drawn after the windows so the readouts, achievements and toasts appear
		// over them.
		top.render(modelMatrix, 1f)
		modelMatrix.assertEmpty()

		// Undoes the blend, depth and cull state set in activateUIShader and unbinds all three
		// texture units.
		glEnable(GL_CULL_FACE)
		glEnable(GL_DEPTH_TEST)
		glDisable(GL_BLEND)

		glActiveTexture(GL_TEXTURE0)
		glBindTexture(GL_TEXTURE_2D, 0)

		glActiveTexture(GL_TEXTURE1)
		glBindTexture(GL_TEXTURE_2D, 0)

		glActiveTexture(GL_TEXTURE2)
		glBindTexture(GL_TEXTURE_2D, 0)

		glDisableVertexAttribArray(UIShader.mPosition)
		glDisableVertexAttribArray(UIShader.mTextCoord)
	}

	private val modelMatrix = MatrixStack {
		UIShader.setModelMatrix(this.m, this.position)
	}

	private var elapsed = 0.0f

	override fun execute(dt: Float) {
		if (!ready) return

		elapsed += dt
		if (elapsed >= 2.0f) {
			// The rate is averaged over a window of at least two seconds: 120 frames in 2.0 s
			// gives 60 FPS.
			val fps: Float = EngineStats.frames.toFloat() / elapsed
			fpsText.setText(String.format(Locale.getDefault(), "%d FPS", fps.toInt()))
			fpsText.setPosition(UI.width - fpsText.width, UI.height - fpsText.height)

			if (EngineStats.frames > 0) {
				// Load is the mean render time per frame as a share of the frame budget. For
				// example, 480 ms over 120 frames is 4 ms; with a 60 FPS setting the budget is
				// 16.67 ms, giving 0.24. The frames check above keeps this from dividing by zero.
				val load = EngineStats.renderms.toFloat() / EngineStats.frames / (1000f / Config.RENDERTHREAD_FPS)
				loadText.setText(String.format(Locale.getDefault(), "Load\nUI %.2f", load))
				Log.d(Companion.tag, String.format("fps %d, load %.2f", fps.toInt(), load))
			}

			// Counters restart with each report, so the next figures cover only the next window.
			EngineStats.reset()
			elapsed = 0.0f
		}
		top.execute(dt)
		super.execute(dt)
	}

	override fun handleTouchEvent(action: Int, pointerId: Int, x: Float, y: Float): Boolean {
		if (!ready) return false
		// The top layer sees touches first; the windows get them only if it does not consume them.
		if (top.handleTouchEvent(action, pointerId, x, y)) return true
		return super.handleTouchEvent(action, pointerId, x, y)
	}

	override fun onBackPressed(): Boolean {
		if (super.onBackPressed()) return true

		// If a sub-window is open and did not handle back, nothing else happens; otherwise back
		// opens the main menu.
		if (getSubWindow() != null) return false

		return listener.onShowMainMenu(true, true)
	}

	override fun onFocus() {
		listener.onGameFocus()
	}

	public override fun showWindow(window: Window?) {
		super.showWindow(window)
		listener.onShowWindow(window)
	}

	override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean {
		if (super.onKeyDown(keyCode, keyEvent)) return true
		if (getSubWindow() != null) return false

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// menu key
			listener.onShowMainMenu(true, false)
			return true
		}
		return false
	}

	private var sounds: Sounds? = null

	fun loadSounds(soundPool: SoundPool) {
		sounds = Sounds(soundPool)
	}

	fun playSound(sound: Int, volume: Float) {
		// Does nothing before loadSounds has run or when either sound setting is off.
		val sounds = sounds ?: return
		if (!Config.sounds) return
		if (!Config.sounds_menu) return
		sounds.play(sound, volume)
	}

	fun showToast(anchor: View, text: String): Toast {
		val toast = Toast(this, anchor, text)
		// Added to the top layer so the toast draws above every window.
		top.addView(toast)
		return toast
	}

	fun getColor(id: Int): FloatArray {
		// Resource colours are packed ARGB ints; e.g. 0x80FF0000 unpacks to red 1, green 0, blue 0
		// and alpha about 0.5, returned in RGBA order.
		val r = context.resources.getColor(id)
		val red = (r shr 16 and 255) / 255f
		val green = (r shr 8 and 255) / 255f
		val blue = (r shr 0 and 255) / 255f
		val alpha = (r shr 24 and 255) / 255f

		return floatArrayOf(red, green, blue, alpha)
	}

	private inner class Sounds(private val soundPool: SoundPool) {
		init {
			// Each load stores its sample ID in the outer fields, which callers pass to playSound.
			SOUND_BUTTON_CLICK = soundPool.load(context, R.raw.menu_button_click, 0)
			SOUND_BUTTON_CHECKED = soundPool.load(context, R.raw.menu_button_checked, 0)
			SOUND_MENU_OPEN = soundPool.load(context, R.raw.menu_window_open, 0)
			SOUND_MENU_CLOSE = soundPool.load(context, R.raw.menu_window_close, 0)
			SOUND_MENU_ALERT = soundPool.load(context, R.raw.menu_window_alert, 0)
			SOUND_ACHIEVEMENT = soundPool.load(context, R.raw.achievement, 0)
		}

		fun play(soundId: Int, volume: Float): Int {
			var volume = volume
			volume *= Config.soundVolume
			// Volume is scaled by the global setting; below 0.01 the sound is skipped and 0 is
			// returned. Playback uses priority 4, no loop and normal rate on both channels.
			if (volume < 0.01f) return 0
			return soundPool.play(soundId, volume, volume, 4, 0, 1.0f)
		}
	}

	@JvmField
	var SOUND_BUTTON_CLICK: Int = 0
	@JvmField
	var SOUND_BUTTON_CHECKED: Int = 0
	@JvmField
	var SOUND_MENU_OPEN: Int = 0
	@JvmField
	var SOUND_MENU_CLOSE: Int = 0
	@JvmField
	var SOUND_MENU_ALERT: Int = 0
	@JvmField
	var SOUND_ACHIEVEMENT: Int = 0

	companion object {
		private val tag: String = UI::class.java.simpleName

		/**
		 * Written by setSize and read by createUI and execute to place the top layer and readouts.
		 */
		@JvmField
		var width = 0f
		@JvmField
		var height = 0f

		@JvmField
		var scaleX = 0f
		@JvmField
		var scaleY = 0f
	}

	init {
		textManager = TextManager(context)
	}
}
