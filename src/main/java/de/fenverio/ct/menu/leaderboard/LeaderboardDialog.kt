/*
 * A window with three tab buttons above a snapping, horizontally paged list. The list holds one
 * LeaderboardFrame per leaderboard, for total kills, golf results and career level. Pressing a tab
 * scrolls the list to that page. Scrolling the list calls updateTitles, which marks the tab for
 * the nearest page as checked, so the tabs and the pages stay in step in both directions.
 */
package de.fenverio.ct.menu.leaderboard

import android.util.Log
import androidx.annotation.StringRes
import de.fenverio.ct.GoogleGamesBridge
import de.fenverio.ct.ui.Button
import de.fenverio.ct.ui.ListView
import de.fenverio.ct.ui.ToggleButton
import de.fenverio.ct.ui.UI
import de.fenverio.ct.ui.View
import de.fenverio.ct.ui.Window
import de.fenverio.ctdemo.R

class LeaderboardDialog(ui: UI) : Window(ui), Button.OnButtonPressedListener, ListView.OnScrollListener {
    companion object {
        private val tag = LeaderboardDialog::class.java.simpleName
    }

    /**
     * The ToggleButton ids 1–3 are what onButtonPressed maps to list pages 0–2.
     */
    private val buttons = arrayOf(ToggleButton(ui, 1), ToggleButton(ui, 2), ToggleButton(ui, 3))
    private val list: ListView

    init {
        val height = UI.height
        // The window is 520 high, or 30 less than the screen when the screen is too short. For
        // example, a screen height of 500 gives a height of 470.
        if (520f > height - 30f)
            setSize(475f, height - 30f)
        else
            setSize(475f, 520f)

        addCloseButton()

        setBackgroundColor(ui.getColor(R.color.leaderboard_window_background))

        val w = width - 5f - 5f
        val h = this.height - 23f - 5f
        val buttonWidth = 125f
        val buttonHeight = 33f
        val spacing = 5f
        // center the three tabs horizontally
        var x = (width - 3 * buttonWidth - 2 * spacing) * 0.5f

        val colorActive = ui.getColor(R.color.leaderboard_tab_active)
        val colorInactive = ui.getColor(R.color.leaderboard_tab_inactive)

        buttons[0].setOnButtonClickListener(this)
        buttons[0].setSize(buttonWidth, buttonHeight)
        buttons[0].setText(R.string.total)
        buttons[0].setPosition(x, -15f)
        buttons[0].setColor(colorActive, colorInactive)
        addView(buttons[0])

        x += buttonWidth + spacing

        buttons[1].setOnButtonClickListener(this)
        buttons[1].setSize(buttonWidth, buttonHeight)
        buttons[1].setText(R.string.golf)
        buttons[1].setColor(colorActive, colorInactive)
        buttons[1].setPosition(x, -15f)
        addView(buttons[1])

        x += buttonWidth + spacing

        buttons[2].setOnButtonClickListener(this)
        buttons[2].setSize(buttonWidth, buttonHeight)
        buttons[2].setText(R.string.career_game)
        buttons[2].setColor(colorActive, colorInactive)
        buttons[2].setPosition(x, -15f)

        addView(buttons[2])

        list = ListView(10f, 1)
        list.setPosition(5f, 23f)
        list.setSize(w, h)
        list.clipping = true
        list.setSnap(true)
        list.setOnScrollListener(this)
        addView(list)

        val googleGames = ui.instance.googleGames
        // Without a leaderboards client the dialog closes itself at once and no frames are added.
        if (googleGames.leaderboardsClient == null) {
            close()
        } else {
            list.addView(newLeaderBoard(ui, w, h, googleGames, R.string.leaderboard_total_kills))
            list.addView(newLeaderBoard(ui, w, h, googleGames, R.string.leaderboard_golf_results))
            list.addView(newLeaderBoard(ui, w, h, googleGames, R.string.leaderboard_career_level))

            list.updateLayout()

            updateTitles(0f)
        }
    }

    private fun updateTitles(position: Float) {
        Log.d(Companion.tag, "position: $position")

        // The position runs from 0 on the first page to 1 on the last, so the three pages sit at
        // 0, 0.5 and 1. Each boundary lies halfway between two pages: 0.375, for example, checks
        // the middle tab.
        buttons[0].setChecked(position < 0.25f)
        buttons[1].setChecked(position >= 0.25f && position < 0.75f)
        buttons[2].setChecked(position >= 0.75f)
    }

    private fun newLeaderBoard(
        ui: UI,
        frameWidth: Float,
        frameHeight: Float,
        googleGames: GoogleGamesBridge,
        @StringRes leaderboardResId: Int
    ): View {
        val id = ui.context.getString(leaderboardResId)
        return LeaderboardFrame(ui, frameWidth, frameHeight, googleGames, id)
    }

    override fun onButtonPressed(button: Button) {
        when (button.id) {
            // A tab id minus one is the index of its page in the list.
            1, 2, 3 -> list.setPosition(button.id - 1, true)
        }
    }

    override fun onListScrolled(list: ListView, offset: Float, range: Float) {
        // Example: offset 150 of a range of 400 gives 0.375.
        val pos = offset / range
        updateTitles(pos)
    }
}
