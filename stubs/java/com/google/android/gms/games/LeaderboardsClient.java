// Stand-in for com.google.android.gms.games.LeaderboardsClient (play-services-games v1), in-process, for running under Robolectric.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each player's best (highest) score per leaderboard for the whole process. There is one
 * time span and one collection, so those arguments are not used.
 */
public class LeaderboardsClient {
    private static final Map<String, Map<String, LeaderboardScore>> boards = new HashMap<>();
    private final Player player;

    LeaderboardsClient(Player player) {
        this.player = player;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (boards) {
            Map<String, LeaderboardScore> board = boards.computeIfAbsent(leaderboardId, id -> new HashMap<>());
            LeaderboardScore best = board.get(player.getPlayerId());
            if (best == null || score > best.getRawScore())
                board.put(player.getPlayerId(), new LeaderboardScore(player, score, 0));
        }
    }

    /** Ranks the scores (1 = highest, equal scores share a rank) and returns up to maxResults around the player. */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int timeSpan,
            int collection, int maxResults, boolean forceReload) {
        List<LeaderboardScore> sorted;
        synchronized (boards) {
            sorted = new ArrayList<>(boards.getOrDefault(leaderboardId, new HashMap<>()).values());
        }
        sorted.sort((a, b) -> Long.compare(b.getRawScore(), a.getRawScore()));
        List<LeaderboardScore> ranked = new ArrayList<>();
        int own = -1;
        for (int i = 0; i < sorted.size(); i++) {
            LeaderboardScore s = sorted.get(i);
            long rank = i > 0 && s.getRawScore() == sorted.get(i - 1).getRawScore() ? ranked.get(i - 1).getRank() : i + 1;
            ranked.add(new LeaderboardScore(s.getScoreHolder(), s.getRawScore(), rank));
            if (s.getScoreHolder().getPlayerId().equals(player.getPlayerId()))
                own = i;
        }
        int from = Math.max(0, Math.min(own - maxResults / 2, ranked.size() - maxResults));
        List<LeaderboardScore> window = new ArrayList<>(ranked.subList(from, Math.min(ranked.size(), from + maxResults)));
        return Task.forResult(new AnnotatedData<>(new LeaderboardScores(new Leaderboard(leaderboardId), window)));
    }

    public static class LeaderboardScores {
        private final Leaderboard leaderboard;
        private final List<LeaderboardScore> scores;

        LeaderboardScores(Leaderboard leaderboard, List<LeaderboardScore> scores) {
            this.leaderboard = leaderboard;
            this.scores = scores;
        }

        public Leaderboard getLeaderboard() {
            return leaderboard;
        }

        public List<LeaderboardScore> getScores() {
            return scores;
        }

        /** Drops the scores, as the real buffer becomes unusable once released. */
        public void release() {
            scores.clear();
        }
    }
}
