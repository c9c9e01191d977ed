// Stand-in for com.google.android.gms.games.leaderboard.Leaderboard (play-services-games v1), in-process, for running under Robolectric.
package com.google.android.gms.games.leaderboard;

/** There is no console holding leaderboard names here, so a leaderboard is shown by its id. */
public class Leaderboard {
    private final String id;

    public Leaderboard(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return id;
    }
}
