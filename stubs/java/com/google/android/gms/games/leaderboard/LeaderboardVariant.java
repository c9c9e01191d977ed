// Stand-in for com.google.android.gms.games.leaderboard.LeaderboardVariant (play-services-games v1), in-process, for running under Robolectric.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardVariant {
    public static final int TIME_SPAN_ALL_TIME = 2;
    public static final int COLLECTION_PUBLIC = 0;

    private LeaderboardVariant() {
    }
}
