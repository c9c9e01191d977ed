/*
 * A short-lived message frame placed under an anchor view. It starts invisible, fades in, then
 * fades out while translating. It removes itself from its parent when that fade-out set finishes.
 */
package de.fenverio.ct.ui

import de.fenverio.ct.ui.animation.AlphaAnimation
import de.fenverio.ct.ui.animation.Animation
import de.fenverio.ct.ui.animation.AnimationSet
import de.fenverio.ct.ui.animation.TranslateAnimation
import de.fenverio.ct.ui.interpolator.PowInterpolator
import de.fenverio.ct.ui.primitives.TextObject
import de.fenverio.ctdemo.R

class Toast(ui: UI, anchor: View, text: String) : Frame(8f), Animation.OnAnimationListener {

    init {
        setBackgroundColor(ui.getColor(R.color.toast_color))
        alpha = 0f
        val tv = TextView(ui, 17f)
        tv.setAlignment(TextObject.Alignment.ALIGN_CENTER)
        tv.setText(text)
        tv.setPosition(6.5f, 6.5f)
        addView(tv)

        // Adds 6.5 of padding on each side, so a 60 by 20 label gives a 73 by 33 frame.
        setSize(tv.width + 6.5f + 6.5f, tv.height + 6.5f + 6.5f)
        // Centres the frame below the anchor using the anchor's absolute coordinates: anchor x
        // 100, anchor width 200 and frame width 80 give x 160, placed 7.5 below the anchor's
        // bottom edge.
        setPosition(anchor.absoluteX + anchor.width * .5f - width * .5f, anchor.absoluteY + anchor.height + 7.5f)

        val animationSet = AnimationSet()
        animationSet.setOnAnimationListener(this)

        val fadeOut = AlphaAnimation(1f, 0f)
        fadeOut.setInterpolator(PowInterpolator(3f))
        fadeOut.setDuration(1.35f)
        val translate = TranslateAnimation(0f, 0f, 0f, 12f)
        translate.setDuration(1.35f)
        translate.setInterpolator(PowInterpolator(1.7f))
        animationSet.add(fadeOut, translate)

        val animation = AlphaAnimation(0f, 1f)
        animation.setDuration(0.2f)
        animation.next = animationSet
        setAnimation(animation)
    }

    override fun onAnimationFinish() {
        parent?.removeView(this)
    }

    companion object
}
