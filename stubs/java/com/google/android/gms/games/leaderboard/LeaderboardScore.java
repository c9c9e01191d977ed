// Stand-in for com.google.android.gms.games.leaderboard.LeaderboardScore (play-services-games v1), in-process, for running under Robolectric.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
    private final Player holder;
    private final long score;
    private final long rank;

    public LeaderboardScore(Player holder, long score, long rank) {
        this.holder = holder;
        this.score = score;
        this.rank = rank;
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return score;
    }

    /**
     * Plain decimal here, without the formatting a leaderboard's settings give in the real
     * service.
     */
    public String getDisplayScore() {
        return Long.toString(score);
    }

    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }

    public Player getScoreHolder() {
        return holder;
    }
}
