/*
 * Draws one row of an achievement list against a given AchievementSet: a title, a description, an
 * icon and a tick, with earned and locked rows styled differently. setSize places the icon on the
 * left and the tick on the right, setView fills the row for one achievement, and render dims rows
 * that are not yet earned.
 */
package de.fenverio.ct.achievement

import de.fenverio.ct.ui.Frame
import de.fenverio.ct.ui.ImageView
import de.fenverio.ct.ui.TextView
import de.fenverio.ct.ui.UI
import de.fenverio.ct.ui.View
import de.fenverio.ct.ui.primitives.TextObject
import de.fenverio.ct.util.MatrixStack

class AchievementListItem(ui: UI, private val set: AchievementSet) : Frame(6f) {

    private val label = TextView(ui, 24.5f).apply {
        setAlignment(TextObject.Alignment.ALIGN_CENTER)
        setColor(1f, .95f, .9f, 1f)
        setShadow(true)
        this@AchievementListItem.addView(this)
    }

    private val text = TextView(ui, 16f).apply {
        setAlignment(TextObject.Alignment.ALIGN_CENTER)
        setColor(.8f, .8f, .8f, 1f)
        this@AchievementListItem.addView(this)
    }

    private val image = ImageView(28f, 52f, 0f, 0f, 40f / 400f, 76f / 400f, 2).apply {
        this@AchievementListItem.addView(this)
    }

    private val tickIcon = ImageView(31f, 31f,64f / 256f, 64f / 256f, 32f / 256f, 32f / 256f, 1).apply {
        setColor(0.2f, 1f, 0.2f, 1f)
        this@AchievementListItem.addView(this)
    }

    private var hasAchievement = false

    init {
        setUV(64f / 256f, 32f / 256f)
    }

    override fun setSize(width: Float, height: Float): View {
        super.setSize(width, height)
        // The icon sits 8 units from the left edge and 1 unit above the bottom; the tick is
        // centred vertically, 8 units from the right edge.
        image.setPosition(1f + 7f, height - image.height - 1f)
        tickIcon.setPosition(width - tickIcon.width - 8f, (height - tickIcon.height) * 0.5f)
        return this
    }

    override fun render(modelMatrix: MatrixStack, alpha: Float) {
        // Locked rows render with alpha scaled by 0.6, so they show dimmed.
        val d = if (!hasAchievement) alpha * 0.6f else alpha
        super.render(modelMatrix, d)
    }


    /**
     * Texts are centred using the current width, so setSize must run first for the row to be laid
     * out correctly. Earned rows get a gold icon, a light background and a visible tick; other
     * rows get a grey icon and a dark background.
     */
    fun setView(a: Achievement) {
        hasAchievement = set.hasAchivement(a)

        // False only for a secret achievement that the set does not contain; such rows show ???
        // instead of the description.
        val unlocked = !a.secret || set.hasAchivement(a)

        label.setText(a.label)
        label.setPosition(20f + (width - label.width - 20f) * 0.5f, 3f)

        if (unlocked)
            text.setText(a.text)
        else
            text.setText("???")

        text.setPosition(20f + (width - text.width - 20f) * 0.5f, label.y + label.height + 3f)

        if (!a.secret) {
            image.setUV(0f, 0f, 40f / 400f, 76f / 400f)
        } else if (set.hasAchivement(a)) {
            image.setUV(88f / 400f, 0f, 40f / 400f, 76f / 400f)
        } else {
            // The locked secret icon sits at u = 44/400, between the normal icon at 0 and the
            // earned secret icon at 88/400.
            image.setUV(44f / 400f, 0f, 40f / 400f, 76f / 400f)
        }

        if (set.hasAchivement(a)) {
            image.setColor(0.9f, 0.8f, 0.2f, 1f)
            setBackgroundColor(0.95f, 0.99f, 1f)
            tickIcon.visible = true
        } else {
            image.setColor(0.65f, 0.65f, 0.65f, 1f)
            setBackgroundColor(0.2f, 0.2f, 0.2f)
            tickIcon.visible = false
        }
    }

}
