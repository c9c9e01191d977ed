/*
 * One page of the leaderboard dialog. While a Play Games request for up to 25 all-time public
 * scores around the current player runs, it shows a centred spinner. When the request succeeds,
 * updateScores marks the player's own entry, sorts the entries and swaps the spinner for a list.
 * The list fades in with the leaderboard name followed by one row per score. On a failed request,
 * a null result or no client, only a log line or nothing happens, and the spinner stays.
 */
package de.fenverio.ct.menu.leaderboard

import android.text.TextUtils
import android.util.Log
import com.google.android.gms.games.AnnotatedData
import com.google.android.gms.games.LeaderboardsClient
import com.google.android.gms.games.leaderboard.LeaderboardVariant
import com.google.android.gms.tasks.OnCompleteListener
import de.fenverio.ct.GoogleGamesBridge
import de.fenverio.ct.ui.ListView
import de.fenverio.ct.ui.TextView
import de.fenverio.ct.ui.UI
import de.fenverio.ct.ui.ViewGroup
import de.fenverio.ct.ui.animation.AlphaAnimation
import de.fenverio.ct.ui.interpolator.LinearInterpolator

class LeaderboardFrame(
    private val ui: UI,
    frameWidth: Float,
    frameHeight: Float,
    private val bridge: GoogleGamesBridge,
    leaderboardId: String
) : ViewGroup() {
    companion object {
        private val tag = LeaderboardFrame::class.java.simpleName
    }
    private val client = bridge.leaderboardsClient

    private val progress: ProgressSpinner
    private val list: ListView

    private val loadScoresCompleted = OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>> { task ->
        Log.d(Companion.tag, "onComplete")

        if (task.isSuccessful) {
            // A successful task can still carry no data, and that case returns without touching
            // the views.
            val leaderboardScores = task.result.get() ?: return@OnCompleteListener

            updateScores(leaderboardScores)

            // The score buffer is released after the rows have been built from it, including when
            // updateScores returns early.
            leaderboardScores.release()
        } else {
            Log.e(Companion.tag, "Error: ${task.exception?.message}")
        }
    }

    init {
        setSize(frameWidth, frameHeight)

        progress = ProgressSpinner(ui)
        progress.setPosition((frameWidth - progress.width) * 0.5f,
            (frameHeight - progress.height) * 0.5f)
        progress.visible = true
        addView(progress)

        list = ListView(0)
        list.setPosition(20f, 0f)
        // The list is inset by 20 on each side and starts invisible with alpha 0, so the fade-in
        // in updateScores can reveal it.
        list.setSize(frameWidth - 2f * 20f, frameHeight)
        list.alpha = 0f
        list.visible = false
        addView(list)

        // The final false argument asks the Play Games API not to force a reload past its cache.
        client?.loadPlayerCenteredScores(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME,
            LeaderboardVariant.COLLECTION_PUBLIC, 25, false)
            ?.addOnCompleteListener(loadScoresCompleted)
    }

    private fun updateScores(remoteScores: LeaderboardsClient.LeaderboardScores) {
        val leaderboard = remoteScores.leaderboard ?: return
        // With no leaderboard or no signed-in player, no views change and the spinner remains.
        val player = bridge.currentPlayer ?: return

        val scores = remoteScores.scores.map {
            // Flags the entry whose holder has the current player's id. The null-safe id compare
            // also covers a missing score holder.
            Score(it, isPlayer = TextUtils.equals(it.scoreHolder?.playerId, player.playerId))
        }.sorted()

        progress.visible = false
        removeView(progress)

        list.visible = true
        list.setAnimation(AlphaAnimation(0f, 1f).setDuration(0.4f).setInterpolator(
            LinearInterpolator()))

        updateViews(leaderboard.displayName, scores)
    }

    private fun updateViews(leaderboardName: String, list: List<Score>) {
        // Locks the list object while it is emptied and refilled, so other code that synchronizes
        // on the same list never sees it half built.
        synchronized(this.list) {
            this.list.removeAllViews()

            val name = TextView(ui, 27f)
            name.setText(leaderboardName)
            name.setHeight(40f)
            this.list.addView(name)

            val listItems = list.map { score ->
                LeaderboardListItem(ui, this.list.width, 54f, score)
            }
            listItems.forEach(this.list::addView)
            this.list.updateLayout()
        }
    }
}
