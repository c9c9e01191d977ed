/*
 * Callbacks that menu code uses to ask its host to show windows, the main menu or the buy dialog,
 * to start a game and to reach the Activity.
 */
package de.fenverio.ct.menu

import android.app.Activity
import de.fenverio.ct.game.Game
import de.fenverio.ct.ui.Window

interface UIMainEventListener {
    fun onShowWindow(window: Window?)
    fun onShowMainMenu(allowContinue: Boolean, animated: Boolean): Boolean
    fun onShowBuyDialog()
    fun onGameFocus()

    fun newGame(game: Game)

    val activity: Activity
}
