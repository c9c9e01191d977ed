/*
 * Builds a scrolling window that lists every achievement under a title showing the unlocked count
 * over the total. Init sizes the window, adds a reset button with id 100 and fills the ListView
 * with one item per Achievement value; updateViews then binds those items to Achievement.ordered
 * in order. The ListView calls updateView to place each item. The reset button asks for
 * confirmation before it clears the shared AchievementSet and refreshes the items.
 */
package de.fenverio.ct.achievement

import de.fenverio.ct.menu.MessageWindow
import de.fenverio.ct.ui.Button
import de.fenverio.ct.ui.ListView
import de.fenverio.ct.ui.UI
import de.fenverio.ct.ui.View
import de.fenverio.ct.ui.Window
import de.fenverio.ctdemo.R
import java.util.Locale

/**
 * Dialog window that shows the entire list of achievements
 */
class AchievementsDialog(ui: UI, private val achievements: AchievementSet) : Window(ui), Button.OnButtonPressedListener, ListView.LayoutUpdater {
    private val marginLeft: Float = 20f
    private val margin: Float = 6f
    private val views = ArrayList<AchievementListItem>()
    private val list: ListView

    private fun getView(): AchievementListItem {
        val view = AchievementListItem(ui, achievements)
        view.setSize(width - marginLeft - marginLeft, 54f)
        views.add(view)
        return view
    }

    /**
     * Binds the i-th created item to the i-th entry of Achievement.ordered, so views must hold at
     * least that many items, then relayouts so updateView runs again.
     */
    private fun updateViews() {
        run {
            var i = 0
            for (a in Achievement.ordered) {
                views.get(i).setView(a)
                i++
            }
        }
        list.updateLayout()
    }

    override fun onButtonPressed(button: Button) {
        if (button.id == 100) {
            val w = MessageWindow(ui)
            w.setMessage(R.string.reset_stats)
            // Clearing changes the AchievementSet passed in, so other holders of it see the reset;
            // the title count is set to 0 directly instead of recounted.
            w.setOkCancelButton(R.string.nooo, R.string.ok) {
                achievements.clear()
                setTitle(String.format("%s - %d/%d", ui.context.getString(R.string.achievements), 0, Achievement.values().size))
                updateViews()
            }
            ui.showWindow(w)
        }
    }

    /**
     * Fades and shifts items that scroll past either edge, more strongly as the overshoot grows to
     * the power 1.8; e.g. y = -20 gives ext ≈ 11, so y ≈ -16.5, alpha ≈ 0.84 and x ≈ 1.6.
     */
    override fun updateView(list: ListView, view: View, position: Int, y: Float) {
        var alpha = 1f
        var x = 0f
        var y = y
        if (y < 0) {
            val ext = Math.pow((0 - y).toDouble(), 1.8).toFloat() * 0.05f
            y += 0.32f * ext
            alpha = Math.max(0f, 1f - 0.015f * ext)
            x += 0.15f * ext
        } else if (y > list.height - view.height) {
            val ext = Math.pow((y - list.height + view.height).toDouble(), 1.8).toFloat() * 0.05f
            y -= 0.7f * ext
            alpha = Math.max(0f, 1f - 0.024f * ext)
            x += -0.15f * ext
        }
        view.alpha = alpha
        view.setPosition(x, y)
        // Items that are almost fully faded are hidden rather than drawn.
        view.visible = alpha > 0.05f
    }

    init {
        // On short screens the height is capped at screen height minus 30.
        if (520f > UI.height - 30) {
            setSize(415f, UI.height - 30f)
        } else {
            setSize(415f, 520f)
        }
        addCloseButton()
        setBackgroundColor(0.3f, 0.6f, 0.75f)
        val b = newTitleButton(100, true, this)
        b.setImage(0.375f, 0.25f, 0.125f, 0.125f, 1)
        b.setColor(0.8f, 0.8f, 0.8f)
        b.alpha = 0.9f
        addView(b)
        list = ListView(this, 0)
        list.clipping = true
        list.setPosition(marginLeft, 40f)
        list.setSize(width - marginLeft - marginLeft, height - list.y - 7f)
        addView(list)
        var count = 0
        for (a in Achievement.values()) {
            list.addView(getView())
            if (achievements.hasAchivement(a)) count++
        }
        updateViews()
        setTitle(String.format(Locale.getDefault(), "%s - %d/%d", ui.context.getString(R.string.achievements), count, Achievement.values().size))
    }
}
