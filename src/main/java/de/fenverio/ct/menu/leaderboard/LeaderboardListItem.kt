/*
 * Draws one leaderboard row as a framed panel with a player name, a score text, and either a
 * tinted icon or a "#n" label for the rank. The init block builds the four child views, then calls
 * setSize and then setView. setView centres the texts vertically and right-aligns the score using
 * the row's current width and height, so the size has to be in place first. Rows where isPlayer is
 * true get a light background, full opacity and a name that slides back and forth. Other rows are
 * drawn at 0.8 alpha on a darker background.
 */
package de.fenverio.ct.menu.leaderboard

import de.fenverio.ct.ui.Frame
import de.fenverio.ct.ui.ImageView
import de.fenverio.ct.ui.TextView
import de.fenverio.ct.ui.UI
import de.fenverio.ct.ui.View
import de.fenverio.ct.ui.animation.TranslateAnimation
import de.fenverio.ct.ui.interpolator.CosInterpolator
import de.fenverio.ct.ui.primitives.TextObject

import java.util.Locale

class LeaderboardListItem(ui: UI, width: Float, height: Float, score: Score) : Frame(6f) {
    private val name: TextView
    private val points: TextView
    private val rank: TextView
    private val icon: ImageView

    override fun setSize(width: Float, height: Float): View {
        super.setSize(width, height)
        // Anchors the icon at x 8 with its bottom edge 1 unit above the row's bottom, so it
        // follows any later resize; the texts are placed only in setView.
        icon.setPosition(8f, height - icon.height - 1f)
        return this
    }

    private fun setView(score: Score) {
        name.setText(score.displayName)
        name.setPosition(50f, (height - name.height) * 0.5f)

        points.setText(score.displayScore)
        // Right-aligns the score with an 8-unit margin: a 400-wide row with a 60-wide score puts
        // it at x 332.
        points.setPosition(width - 8f - points.width, (height - points.height) * 0.5f)

        // Any rank of 3 or less, including 0 or a negative value, takes the icon path; values
        // outside 1..3 reuse rank 3's tint.
        if (score.rank <= 3) {
            icon.setUV(0.0f, 0.0f, 0.1f, 0.19f)
            when (score.rank) {
                1 -> icon.setColor(0.9f, 0.8f, 0.2f, 1f)
                2 -> icon.setColor(0.9f, 0.9f, 0.9f, 1f)
                3 -> icon.setColor(0.7f, 0.5f, 0.15f, 1f)
                else -> icon.setColor(0.7f, 0.5f, 0.15f, 1f)
            }
            icon.visible = true
            rank.visible = false
        } else {
            rank.setText(String.format(Locale.ROOT, "#%d", score.rank))
            // Centres the label on x 25, left of the name at x 50: a 30-wide "#12" starts at x 10.
            rank.setPosition(25f - rank.width * 0.5f, (height - rank.height) * 0.5f)
            rank.visible = true
            icon.visible = false
        }

        if (score.isPlayer) {
            setBackgroundColor(0.95f, 0.99f, 1.0f)
            alpha = 1.0f
            name.setShadow(true)
            // Repeats every 1.1 time units with cosine easing, shifting the name by up to 10 units
            // along x.
            name.setAnimation(TranslateAnimation(0f, 10f, 0f, 0f)
                    .setDuration(1.1f)
                    .setInterpolator(CosInterpolator())
                    .setRepeat(true))
        } else {
            setBackgroundColor(0.42f, 0.44f, 0.45f)
            alpha = 0.8f
            name.setShadow(false)
            // Clears the animation so a row reused for another player doesn't keep it.
            name.clearAnimation()
        }
    }

    init {
        setUV(1f / 4f, 1f / 8f)

        name = TextView(ui, 20f)
        name.setColor(1.0f, 0.95f, 0.9f, 1.0f)
        name.setShadow(true)
        addView(name)

        points = TextView(ui, 14f)
        points.setColor(0.3f, 0.9f, 0.3f, 1.0f)
        addView(points)

        rank = TextView(ui, 18f)
        rank.setAlignment(TextObject.Alignment.ALIGN_RIGHT)
        rank.setColor(0.8f, 0.8f, 0.8f, 1.0f)
        addView(rank)

        icon = ImageView(28f, 52f, 0f, 0f, 0.1f, 0.19f, 2)
        addView(icon)

        // setSize must run before setView, which reads width and height.
        setSize(width, height)
        setView(score)
    }
}
