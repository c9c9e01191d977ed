/*
 * Connects the activity to Google Play Games. It signs in silently or through the sign-in screen,
 * builds the leaderboard, achievement and player clients from the signed-in account, and pushes
 * saved scores and achievement progress to them, logging matching Firebase Analytics events. A
 * successful silent sign-in reaches onSuccess, which hands the account to setGoogleAccount; that
 * starts the player lookup, whose onComplete stores the player and notifies the registered
 * listeners. A failed player lookup signs out, which clears the clients and notifies listeners
 * again. isSignedIn is true only once both the account and the player are known.
 */
package de.fenverio.ct

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.Player
import com.google.android.gms.games.PlayersClient
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import de.fenverio.ct.achievement.Achievement
import de.fenverio.ct.config.Config
import de.fenverio.ct.config.Scores
import de.fenverio.ct.config.WeaponType
import de.fenverio.ctdemo.R

/**
 * Acts as its own success listener for silent sign-in tasks and as the completion listener for the
 * player lookup, so both callbacks land on this object.
 */
class GoogleGamesBridge(private val activity: Activity) : OnSuccessListener<GoogleSignInAccount?>, OnCompleteListener<Player> {

    private val analytics = FirebaseAnalytics.getInstance(activity)
    /**
     * Uses the default games sign-in options, so the account it yields can be passed straight to
     * the Games client factories.
     */
    private val googleSignInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
    private var achievementsClient: AchievementsClient? = null
    private var playersClient: PlayersClient? = null
    /**
     * Null until an account is set and again after sign-out, so callers must check it before use.
     */
    var leaderboardsClient: LeaderboardsClient? = null
        private set
    /**
     * Set only when the player lookup succeeds, and cleared on sign-out.
     */
    var currentPlayer: Player? = null
        private set
    private var googleAccount: GoogleSignInAccount? = null

    private val listeners: MutableList<OnSignInStatusListener> = ArrayList()

    init {
        // A cached account from an earlier session is used at once. Without one, a silent sign-in
        // is tried, and only its success is handled, so a failure leaves the user signed out until
        // startSignIn.
        val googleAccount = GoogleSignIn.getLastSignedInAccount(activity)
        if (googleAccount == null)
            doSilentSignIn()
        else
            setGoogleAccount(googleAccount)
    }

    fun addOnSignInStatusListener(listener: OnSignInStatusListener) {
        this.listeners.add(listener)
    }

    fun removeOnSignInStatusListener(listener: OnSignInStatusListener) {
        this.listeners.remove(listener)
    }

    fun doSilentSignIn() {
        googleSignInClient.silentSignIn().addOnSuccessListener(this)
    }

    /**
     * The LOGIN event is logged even when setGoogleAccount returns early because this is the same
     * account object already held.
     */
    override fun onSuccess(account: GoogleSignInAccount?) {
        Log.i(TAG, "Sign in with Google success")
        setGoogleAccount(account)
        analytics.logEvent(FirebaseAnalytics.Event.LOGIN, Bundle())
    }

    fun startSignIn() {
        Log.w(TAG, "Starting sign in to Google Play Games")
        // Nothing in this class reads the result of this activity, so the account it returns has
        // to reach setGoogleAccount from the activity's side.
        activity.startActivityForResult(googleSignInClient.signInIntent, 10001)
    }

    fun setGoogleAccount(googleAccount: GoogleSignInAccount?) {
        // This is an identity check. Passing the same account object again keeps the existing
        // clients and sends no notification.
        if (googleAccount === this.googleAccount)
            return
        this.googleAccount = googleAccount
        if (googleAccount != null) {
            leaderboardsClient = Games.getLeaderboardsClient(activity, googleAccount)
            achievementsClient = Games.getAchievementsClient(activity, googleAccount)
            playersClient = Games.getPlayersClient(activity, googleAccount).apply {
                // Inside apply, currentPlayer is the client's lookup task, not this class's
                // property, so this@GoogleGamesBridge names the bridge as listener. Listeners hear
                // of the sign-in only later, from onComplete.
                currentPlayer.addOnCompleteListener(this@GoogleGamesBridge)
            }
        } else {
            // Clearing the player makes isSignedIn false at once, before each listener is told.
            leaderboardsClient = null
            achievementsClient = null
            currentPlayer = null
            for (listener in listeners)
                listener.onSignInStatusChanged(this)
        }
    }

    override fun onComplete(task: Task<Player>) {
        // A failed player load is treated as a broken sign-in and ends in a sign-out, which
        // notifies listeners through setGoogleAccount(null).
        if (task.isSuccessful) {
            currentPlayer = task.result
            for (listener in listeners)
                listener.onSignInStatusChanged(this)
        } else {
            startSignOut()
        }
    }

    fun startSignOut() {
        // The account is cleared only once the sign-out task completes, whether it succeeded or
        // failed.
        googleSignInClient.signOut().addOnCompleteListener { setGoogleAccount(null) }
    }

    fun isSignedIn(): Boolean {
        // Returns false in the gap between receiving an account and the player lookup finishing.
        return googleAccount != null && currentPlayer != null
    }

    fun startAchievementsIntent() {
        if (achievementsClient == null)
            return
        achievementsClient?.achievementsIntent?.addOnSuccessListener { intent -> activity.startActivityForResult(intent, 10002) }
    }

    fun startLeaderboardsIntent() {
        if (leaderboardsClient == null)
            return
        leaderboardsClient?.allLeaderboardsIntent?.addOnSuccessListener { intent -> activity.startActivityForResult(intent, 10003) }
    }

    fun unlock(achievement: Achievement) {
        if (achievementsClient == null) return
        // A resource id of 0 means the achievement has no Play Games counterpart, so it is skipped
        // without logging.
        if (achievement.googleAchievementResId == 0) return
        val id = activity.getString(achievement.googleAchievementResId)

        analytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, Bundle().apply {
            putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, id)
        })

        achievementsClient?.unlock(id)
    }

    /**
     * Does nothing without a leaderboards client. Each submission is paired with a POST_SCORE
     * event carrying the same value and leaderboard id.
     */
    fun uploadAllScores() {
        if (leaderboardsClient == null) return
        val scores = Config.scores
        val levelStats = Config.careerHeroStats

        var leaderboard = activity.getString(R.string.leaderboard_total_kills)
        val totalKills = scores.killsFarmer.toLong()

        leaderboardsClient?.submitScore(leaderboard, totalKills)
        analytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, Bundle().apply {
            putLong(FirebaseAnalytics.Param.SCORE, totalKills)
            putString(FirebaseAnalytics.Param.LEADERBOARD_ID, leaderboard)
        })

        leaderboard = activity.getString(R.string.leaderboard_golf_results)
        // Scaled by 100 and truncated, so a golfDistance of 12.345 submits 1234.
        val golfScore = (scores.golfDistance * 100).toLong()

        leaderboardsClient?.submitScore(leaderboard, golfScore)
        analytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, Bundle().apply {
            putLong(FirebaseAnalytics.Param.SCORE, golfScore)
            putString(FirebaseAnalytics.Param.LEADERBOARD_ID, leaderboard)
        })

        leaderboard = activity.getString(R.string.leaderboard_career_level)
        leaderboardsClient?.submitScore(leaderboard, levelStats.level.toLong())
        analytics.logEvent(FirebaseAnalytics.Event.POST_SCORE, Bundle().apply {
            putLong(FirebaseAnalytics.Param.SCORE, levelStats.level.toLong())
            putString(FirebaseAnalytics.Param.LEADERBOARD_ID, leaderboard)
        })

        // Every locally recorded unlock and step count is sent again on each upload, not just the
        // new ones.
        uploadUnlockedAchievements()
        uploadAchievementSteps(scores)
    }

    private fun setSteps(resId: Int, steps: Int) {
        achievementsClient?.setSteps(activity.getString(resId), steps)
    }

    private fun uploadAchievementSteps(scores: Scores) {
        if (achievementsClient == null) return
        // Both pilot achievements use flightDuration divided by 60 and truncated, so 150 gives 2
        // steps.
        setSteps(R.string.achievement_copilot, (scores.flightDuration / 60f).toInt())
        setSteps(R.string.achievement_captain, (scores.flightDuration / 60f).toInt())
        setSteps(R.string.achievement_test_pilot, scores.getDeathsChicken(WeaponType.WEAPON_CHICKEN_CRASH))
        setSteps(R.string.achievement_happy_gilmore, scores.getKills(WeaponType.WEAPON_GOLFCLUB))
        setSteps(R.string.achievement_green_thumb, scores.getKills(WeaponType.WEAPON_GARDENCLAW))
        // Several achievements share killsFarmer. The last two use a tenth of it, so 47 kills
        // gives 4 steps.
        setSteps(R.string.achievement_kitchen_hand, scores.killsFarmer)
        setSteps(R.string.achievement_farm_hand, scores.killsFarmer)
        setSteps(R.string.achievement_passionate_farmer, scores.killsFarmer)
        setSteps(R.string.achievement_fast_food_franchise, scores.killsFarmer / 10)
        setSteps(R.string.achievement_programmer, scores.killsFarmer / 10)
    }

    private fun uploadUnlockedAchievements() {
        for (a in Achievement.values()) {
            // Unlocks are sent only for achievements recorded in Config that also have a Play
            // Games id.
            if (Config.achievements.hasAchivement(a) && a.googleAchievementResId != 0)
                achievementsClient?.unlock(activity.getString(a.googleAchievementResId))
        }
    }

    /**
     * Called after a player has been loaded and after the account has been cleared.
     */
    interface OnSignInStatusListener {
        fun onSignInStatusChanged(bridge: GoogleGamesBridge)
    }

    companion object {
        private val TAG = GoogleGamesBridge::class.java.simpleName
    }
}
