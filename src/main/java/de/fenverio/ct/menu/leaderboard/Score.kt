/*
 * Copies the rank, holder name and formatted score out of a Play Games LeaderboardScore, so rows
 * can be sorted by rank.
 */
package de.fenverio.ct.menu.leaderboard

import com.google.android.gms.games.leaderboard.LeaderboardScore

class Score(
        score: LeaderboardScore,
        val isPlayer: Boolean
) : Comparable<Score> {
    val rank: Int = score.rank.toInt()
    val displayName: String = score.scoreHolderDisplayName
    val displayScore: String = score.displayScore

    override fun compareTo(other: Score): Int {
        // Orders rows by ascending rank: rank 2 against rank 5 gives -3.
        return rank - other.rank
    }
}
