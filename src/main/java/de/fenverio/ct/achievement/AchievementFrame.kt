/*
 * Shows a popup that announces one unlocked achievement at a time and queues any others that
 * arrive meanwhile. show fills in the texts and icon and starts a show animation, whose listener
 * fades in the description. execute counts time, and three seconds after show it starts a
 * fade-out; that animation's listener clears the current achievement and shows the next queued
 * one. A tap inside the popup skips the fade and moves straight to the next achievement. current,
 * removing and elapsed are the shared state that these paths keep in step.
 */
package de.fenverio.ct.achievement

import android.view.MotionEvent
import de.fenverio.ct.ui.Frame
import de.fenverio.ct.ui.ImageView
import de.fenverio.ct.ui.TextView
import de.fenverio.ct.ui.UI
import de.fenverio.ct.ui.animation.AlphaAnimation
import de.fenverio.ct.ui.animation.WindowShowAnimation
import de.fenverio.ct.ui.interpolator.PowInterpolator
import de.fenverio.ct.ui.primitives.TextObject
import de.fenverio.ct.util.MatrixStack
import de.fenverio.ctdemo.R
import java.util.LinkedList
import java.util.Queue

class AchievementFrame(private val ui: UI) : Frame(12f) {
    /**
     * FIFO of achievements waiting while another one is on screen.
     */
    private val next: Queue<Achievement> = LinkedList()

    /**
     * Runs before the property initializers below, so the title's position is already computed
     * from the 320 by 90 size.
     */
    init {
        setSize(320f, 90f)
        setBackgroundColor(ui.getColor(R.color.achievement_window_background))
    }

    private val textAnimation = AlphaAnimation(0f, 1f).apply {
        setInterpolator(PowInterpolator(1.2f))
        setDuration(0.7f)
    }

    private val title = TextView(ui, 20f).apply {
        setText(R.string.achievement_unlocked)
        setShadow(false)
        setColor(1.0f, 0.9f, 0.55f, 1f)
        // Centres the title in the width right of a 25-unit left margin kept for the icon: with a
        // title 150 wide, x = 25 + (320 - 150 - 25) * 0.5 = 97.5.
        setPosition(25f + (this@AchievementFrame.width - width - 25f) * 0.5f, 5f)
        this@AchievementFrame.addView(this)
    }

    private val label = TextView(ui, 24.5f).apply {
        setAlignment(TextObject.Alignment.ALIGN_CENTER)
        setColor(1f, .95f, .9f, 1f)
        setShadow(true)
        this@AchievementFrame.addView(this)
    }

    private val text = TextView(ui, 15.5f).apply {
        setAlignment(TextObject.Alignment.ALIGN_CENTER)
        setColor(.8f, .8f, .8f, 1f)
        this@AchievementFrame.addView(this)
    }

    private val image = ImageView(34f, 63.5f, 0f, 0f, 40f / 400f, 76f / 400f, 2).apply {
        setPosition(8f, this@AchievementFrame.height - height - 7f)
        setColor(.9f, .8f, .2f, 1f)
        this@AchievementFrame.addView(this)
    }

    init {
        // The frame starts fully transparent, so render skips it until alpha reaches 0.02.
        alpha = 0f
    }

    /**
     * current is non-null while an achievement is on screen or fading out. removing is set once
     * hiding or dismissal has begun. elapsed counts seconds since the last show.
     */
    private var current: Achievement? = null
    private var removing = false
    private var elapsed = 0f

    private val showAnimation = WindowShowAnimation().apply {
        setDuration(0.37f)
        setOnAnimationListener { text.setAnimation(textAnimation) }
    }

    private val hideAnimation = AlphaAnimation(1f, 0f).apply {
        setDuration(1.1f)
        setInterpolator(PowInterpolator(4.0f))
        setOnAnimationListener {
            this@AchievementFrame.alpha = 0f
            current = null

            if (this@AchievementFrame.next.isEmpty()) return@setOnAnimationListener

            show(this@AchievementFrame.next.remove())
        }
    }

    fun show(a: Achievement) {
        // While an achievement is displayed, a new one waits in the queue. The hide listener and
        // the tap handler set current to null before calling show, so the dequeued achievement is
        // actually displayed.
        if (current != null) {
            next.add(a)
            return
        }

        ui.playSound(ui.SOUND_ACHIEVEMENT, 0.3f)
        removing = false

        elapsed = 0f

        showAnimation.next = null

        setPosition((UI.width - width) * 0.5f, UI.height - height - 10f)
        setAnimation(showAnimation)

        label.setText(a.label)
        label.setPosition(25f + (width - label.width - 25f) * 0.5f, (height - label.height) * 0.5f - 3f)

        // The description is hidden here and any running fade is stopped; the showAnimation
        // listener later starts textAnimation to fade it in over 0.7 s.
        text.clearAnimation()
        text.setText(a.text)
        text.setPosition(25f + (width - text.width - 25f) * 0.5f, height - label.height - 5f)
        text.alpha = 0f

        // Secret achievements use the icon at u = 88/400 of the texture, all others the icon at u
        // = 0; both are 40/400 wide and 76/400 high.
        if (!a.secret)
            image.setUV(0f, 0f, 40f / 400f, 76f / 400f)
        else
            image.setUV(88f / 400f, 0f, 40f / 400f, 76f / 400f)

        current = a
    }

    override fun render(modelMatrix: MatrixStack, delta: Float) {
        // Skips drawing while the frame is nearly transparent, as it is before the first show and
        // after a hide.
        if (alpha < 0.02f) return

        super.render(modelMatrix, delta)
    }

    @Synchronized
    override fun handleTouchEvent(action: Int, pointer: Int, x: Float, y: Float): Boolean {
        // Touches are ignored while nothing is shown or while a hide is under way. Coordinates are
        // made relative to the parent before the isInside test.
        if (removing || current == null) return false

        val mx = x - (parent?.absoluteX ?: 0f)
        val my = y - (parent?.absoluteY ?: 0f)

        when (action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                if (isInside(mx, my)) {
                    // Dismisses without the fade. If the queue is empty, removing stays true,
                    // which keeps execute from starting a hide, until the next show resets it.
                    removing = true

                    clearAnimation()
                    alpha = 0f
                    current = null

                    if (!next.isEmpty()) {
                        show(next.remove())
                    }
                    return true
                }
                return false

            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_MOVE -> return false
        }
        return false
    }


    override fun execute(delta: Float) {
        super.execute(delta)

        elapsed += delta
        // Hiding starts only once per achievement, because removing blocks a restart and show
        // resets elapsed. The 3 seconds count from show, so they include the 0.37 s show
        // animation; the fade itself then lasts 1.1 s.
        if (current != null && elapsed > 3f && !removing) {
            removing = true
            hideAnimation.next = null
            setAnimation(hideAnimation)
        }
    }
}
