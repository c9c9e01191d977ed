/*
 * A small dialog with a pulsing "loading" label and a percentage line below it, sized to fit both
 * texts. Callers update the percentage with setProgress. The afterRemoved callback runs once the
 * window's removal has been handled.
 */
package de.fenverio.ct.menu

import de.fenverio.ct.ui.TextView
import de.fenverio.ct.ui.UI
import de.fenverio.ct.ui.Window
import de.fenverio.ct.ui.animation.AlphaAnimation
import de.fenverio.ct.ui.interpolator.CosInterpolator
import de.fenverio.ctdemo.R
import java.util.Locale

class ProgressDialog(
    ui: UI,
    /**
     * Runs after the dialog has been removed.
     */
    private val afterRemoved: () -> Unit
) : Window(ui, 0f, 0f) {
    private var progressText: TextView

    init {
        setBackgroundColor(0.30f, 0.60f, 0.40f)

        val textView = TextView(ui, 27f)

        textView.setText(R.string.loading)

        progressText = TextView(ui, 18f)
        progressText.setText("0%")

        // Padding of 30 around the texts, plus 10 more for the percentage line.
        setSize(textView.width + 30f, textView.height + 30f + 10f + progressText.height)
        textView.setPosition((width - textView.width) * 0.5f,
            (height - textView.height - 5f - progressText.height) * 0.5f)
        textView.setShadow(true)

        addView(textView)

        progressText.setPosition((width - progressText.width)*0.5f,
            textView.y + textView.height + 5)
        progressText.setShadow(false)
        progressText.setColor(.7f, .7f, .7f, .8f)
        addView(progressText)

        // Fades the label's alpha from 1 down to 0.4 over 0.65 s with a cosine curve, and repeats
        // this without end.
        textView.setAnimation(AlphaAnimation(1f, 0.4f)
            .setInterpolator(CosInterpolator())
            .setDuration(0.65f).setRepeat(true))
    }

    /**
     * These overrides have empty bodies, so the base class's handling for showing the dialog and
     * for touches outside it never runs.
     */
    override fun onShow() {}

    override fun onTouchOutside() {}

    override fun onRemoved() {
        super.onRemoved()

        afterRemoved()
    }

    fun setProgress(position: Int, max: Int) {
        // Integer percentage, cut toward zero: position 3 with max 8 gives 300 / 8 = 37, shown as
        // "37%". max must not be zero, or the integer division throws.
        progressText.setText(String.format(Locale.ROOT, "%d%%", position * 100 / max))
    }

    /**
     * Returns false for every back press without closing the dialog.
     */
    override fun onBackPressed(): Boolean {
        return false
    }
}
