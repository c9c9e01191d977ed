/*
 * Runs the game in one full-screen Activity and keeps its long-lived state in an Instance object
 * that survives configuration changes. onCreate loads Config and may force the root locale. It
 * then takes the Instance handed back through lastNonConfigurationInstance, or builds a new one,
 * and binds a fresh MyView and this activity to it. onRetainNonConfigurationInstance hands the
 * Instance over and clears state, so onDestroy releases it only when no successor will reuse it.
 * Lifecycle, back and activity-result callbacks are passed on to the view, the Instance or its UI.
 */
package de.fenverio.ct

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import com.google.android.gms.auth.api.Auth
import com.google.firebase.crashlytics.FirebaseCrashlytics
import de.fenverio.ct.config.Config
import de.fenverio.ct.menu.MessageWindow
import de.fenverio.ct.view.MyView
import de.fenverio.ctdemo.R
import java.util.Locale

class MainActivity: Activity() {

    companion object {
        private val tag = MainActivity::class.java.simpleName
    }

    /**
     * Null once onRetainNonConfigurationInstance has handed the Instance on, which is why every
     * later use goes through ?. or an early return.
     */
    private var state: Instance? = null
    private lateinit var view: MyView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(tag, "onCreate")

        // Ensure action bar will be hidden too
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            window.setSustainedPerformanceMode(true)

        // tell android which stream we want to use for volume buttons
        volumeControlStream = AudioManager.STREAM_MUSIC

        // Config is loaded before the locale check and before Instance creation, and it is saved
        // again in onStop.
        Config.load(this)

        // When this resource flag is false, the process default locale becomes ROOT, and
        // newInstance then builds its resource context with that locale.
        if (!resources.getBoolean(R.bool.locale_supported)) {
            FirebaseCrashlytics.getInstance().log("Changing locale to ROOT from ${Locale.getDefault()}")

            Locale.setDefault(Locale.ROOT)
        }

        FirebaseCrashlytics.getInstance().log("Locale is ${Locale.getDefault()}")

        // After a configuration change, the previous activity's Instance comes back here; only a
        // cold start builds a new one and loads its resources.
        val instance = lastNonConfigurationInstance as? Instance ?: newInstance()

        this.state = instance

        // The view is rebuilt for every activity and gets the current display rotation; the
        // Instance is then pointed at this new view and activity, replacing references to the old
        // ones.
        view = MyView(this, instance.ui, windowManager.defaultDisplay.rotation)
        setContentView(view)

        instance.view = view
        instance.activity = this
        instance.showNavigation(true)

        // A game that is already running in a retained Instance is attached to the new view.
        instance.game?.let {
            view.setGame(it)
        }
    }

    private fun newInstance(): Instance {
        val config = Configuration()
        config.setLocale(Locale.getDefault())

        // Resources are loaded through a context whose configuration carries the default locale as
        // it stands now, so a ROOT override made in onCreate is reflected in them.
        val context = applicationContext.createConfigurationContext(config)
        return Instance(context, this).apply {
            loadResources()
        }
    }

    override fun onDestroy() {
        Log.d(tag, "onDestroy");

        state?.release()
        super.onDestroy()
    }

    override fun onStop() {
        Config.save(this)
        super.onStop()
    }

    override fun onRetainNonConfigurationInstance(): Any? {
        val instance = state
        // Clearing state here stops the onDestroy that follows during a configuration change from
        // releasing the Instance that the next activity will reuse.
        state = null
        return instance
    }

    override fun onPause() {
        view.onPause()
        super.onPause()
    }

    override fun onResume() {
        view.onResume()
        state?.onResume()
        super.onResume()
    }

    override fun onBackPressed() {
        // The UI gets the first chance to handle back; the default Activity behaviour runs only
        // when it does not return true, or when there is no state.
        if (state?.ui?.onBackPressed() != true)
            super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val instance = state ?: return
        val resultData = data ?: return

        // Only this request code is handled, and its data is read as a Google sign-in result. A
        // failure shows the status message in a dialog on the game UI, or a generic text when the
        // status carries no message.
        if (requestCode == 10001) {
            val result =
                Auth.GoogleSignInApi.getSignInResultFromIntent(resultData) ?: return

            if (result.isSuccess) {
                instance.googleGames.setGoogleAccount(result.signInAccount)
            } else {
                Log.e(tag, "Sign in result: ${result.status}")

                val msg = result.status.statusMessage ?: getString(R.string.sign_in_failed_long)
                MessageWindow(instance.ui).apply {
                    setTitle(R.string.sign_in_failed_title)
                    setMessage(msg)
                    setOkButton(R.string.ok)
                }.also(instance.ui::showWindow)
            }
        }
    }
}
