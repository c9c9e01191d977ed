/*
 * Ties one activity to the game's resources, its UI, the Google Games bridge and the running game.
 * loadResources starts a background thread that waits for the drawing surface, builds the UI and
 * shows a progress dialog. It then loads resources under a lock shared with release, and finally
 * posts onLoadComplete to the view so that a DemoGame becomes the first game. The UI reports
 * window and menu events back through the UIMainEventListener methods, which switch games, open
 * menus and toggle the system navigation bar. view is lateinit and must be set before loading,
 * showing navigation or starting a game.
 */
package de.fenverio.ct

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.OrientationEventListener
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import de.fenverio.ct.config.Config
import de.fenverio.ct.game.Game
import de.fenverio.ct.game.resources.GameResources
import de.fenverio.ct.games.DemoGame
import de.fenverio.ct.menu.BuyMeDialog
import de.fenverio.ct.menu.MainMenu
import de.fenverio.ct.menu.ProgressDialog
import de.fenverio.ct.menu.UIMainEventListener
import de.fenverio.ct.ui.UI
import de.fenverio.ct.ui.Window
import de.fenverio.ct.view.MyView

class Instance(context: Context, activity: Activity) :
    UIMainEventListener {

    /**
     * This setter runs only on reassignment, not for the constructor value. A later activity
     * therefore gets a fresh bridge and an orientation listener that replaces the old one.
     */
    override var activity: Activity = activity
        set(activity) {
            field = activity

            googleGames = GoogleGamesBridge(activity)

            mOrientationEventListener?.disable()
            val listener = object : OrientationEventListener(activity) {
                override fun onOrientationChanged(orientation: Int) {
                    // Unknown orientation, such as a device lying flat, is ignored. Otherwise the
                    // display's current rotation is passed on to the view.
                    if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return
                    val rotation = activity.windowManager.defaultDisplay.rotation
                    view.setDisplayRotation(rotation)
                }
            }
            // Devices that cannot detect orientation never enable the listener, but it is still
            // stored so the next reassignment or release can disable it.
            if (listener.canDetectOrientation())
                listener.enable()
            mOrientationEventListener = listener
        }

    private var mOrientationEventListener: OrientationEventListener? = null
    @JvmField
    val resources: GameResources = GameResources(context)
    val analytics = FirebaseAnalytics.getInstance(context)

    @JvmField
    var googleGames: GoogleGamesBridge
    val ui: UI
    lateinit var view: MyView

    var game: Game? = null
        private set

    fun showNavigation(show: Boolean) {
        // immersive sticky, immersive, layout hide navigation, layout stable
        var uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        // Only hiding adds HIDE_NAVIGATION. The layout flags stay in both cases, so the content
        // keeps its layout behind the bar.
        if (!show) uiFlags = uiFlags or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        // Posted so that the flags and pointer capture change on the view's thread. Pointer
        // capture needs API 26 and is held only while navigation is hidden.
        view.post {
            view.systemUiVisibility = uiFlags
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (show)
                    view.releasePointerCapture()
                else
                    view.requestPointerCapture()
            }
        }
    }

    fun onResume() {
        // When getSubWindow returns null, no window is open, so navigation is hidden.
        ui.getSubWindow()?.onFocus() ?: run {
            showNavigation(false)
        }

        googleGames.doSilentSignIn()
    }

    fun loadResources() {
        ResourceLoadThread().start()
    }

    fun release() {
        mOrientationEventListener?.disable()
        // Shares the lock with the loading thread, so release waits for an ongoing load to finish.
        synchronized(resources) {
            resources.release()
        }
    }

    override fun newGame(game: Game) {
        // Restarting the current game is rejected, while any other game replaces it.
        if (this.game == game)
            throw RuntimeException("game is already running")

        resources.updateMusic()
        // The scene is filled on the calling thread and only the view hand-off and onStart are
        // posted, so the game property changes before the view shows the new game.
        game.fillScene()

        view.post {
            view.setGame(game)
            game.onStart()

            analytics.setCurrentScreen(activity, game::class.java.simpleName, null)
        }

        this.game = game
        analytics.logEvent("new_game", Bundle().apply {
            putString("class", game::class.java.simpleName)
        })
    }

    /**
     * Runs on the view's thread once loading ends and creates the first game, so onShowMainMenu
     * has a game to use.
     */
    private fun onLoadComplete() {
        val game = DemoGame(resources, ui)
        game.fillScene()
        view.setGame(game)
        game.onStart()

        this.game = game

        resources.updateMusic()
    }

    override fun onShowBuyDialog() {
        val menu = BuyMeDialog(ui)

        ui.showWindow(menu)
        analytics.logEvent("show_buy_me_dialog", null)
    }

    override fun onShowMainMenu(resetMenu: Boolean, initialOnly: Boolean): Boolean {
        // Returns false until onLoadComplete has set a game.
        val game = game ?: return false

        ui.showWindow(MainMenu(game, this, resetMenu, initialOnly))
        return true
    }

    override fun onShowWindow(window: Window?) {
        // Navigation is shown while a window is open and hidden when the window is null.
        showNavigation(window != null)
    }

    override fun onGameFocus() {
        Log.d(TAG, "onGameFocus")
        game?.onGameFocus()
        showNavigation(false)
    }

    private inner class ResourceLoadThread : Thread("ResourceLoadThread"), GameResources.OnLoadProgressListener {

        private var progressDialog: ProgressDialog? = null

        override fun run() {
            try {
                // An interrupt is only printed, and the thread still goes on to build the UI and
                // load.
                ui.awaitSurfaceReady()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            ui.createUI()

            // When the dialog's callback fires, it opens the main menu with initialOnly set. It is
            // posted behind onLoadComplete, which sets the game that the menu needs.
            progressDialog = ProgressDialog(ui) {
                view.post { onShowMainMenu(false, true) }
            }
            ui.showWindow(progressDialog)

            synchronized(resources) {
                // Blocks this thread until loading finishes, with progress reported through
                // onLoadProgressUpdate.
                resources.load(view, ui, this)
            }

            progressDialog?.close()
            progressDialog = null

            // Posted after the dialog closes, so the first game is created on the view's thread.
            view.post { this@Instance.onLoadComplete() }
        }

        override fun onLoadProgressUpdate(loaded: Int, max: Int) {
            Log.d(TAG, "Load progress $loaded/$max")
            // progressDialog is null once closed, so any later updates are dropped.
            progressDialog?.setProgress(loaded, max)
        }
    }

    init {
        analytics.setUserProperty("total_kills", Config.scores.killsFarmer.toString())
        analytics.setUserProperty("store", "google")
        // Records smallestScreenWidthDp under the screen_height property.
        analytics.setUserProperty("screen_height", context.resources.configuration.smallestScreenWidthDp.toString())
        analytics.setUserProperty("ui_layout", if (Config.rhsLayout) "RHS" else "LHS")

        // Needed here because the activity property's initial value does not pass through its
        // setter.
        googleGames = GoogleGamesBridge(activity)

        ui = UI(context, this, this)
    }

    companion object {
        private val TAG = Instance::class.java.simpleName
    }
}
