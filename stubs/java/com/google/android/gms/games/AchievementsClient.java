// Stand-in for com.google.android.gms.games.AchievementsClient (play-services-games v1), in-process, for running under Robolectric.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Records unlocks and steps per player for the whole process; steps never go down. */
public class AchievementsClient {
    private static final Set<String> unlocked = new HashSet<>();
    private static final Map<String, Integer> steps = new HashMap<>();
    private final Player player;

    AchievementsClient(Player player) {
        this.player = player;
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    public void unlock(String id) {
        synchronized (unlocked) {
            unlocked.add(player.getPlayerId() + "/" + id);
        }
    }

    public void setSteps(String id, int count) {
        synchronized (unlocked) {
            steps.merge(player.getPlayerId() + "/" + id, count, Math::max);
        }
    }

    /** For the host: whether the player has unlocked the achievement. */
    public static boolean isUnlocked(String playerId, String id) {
        synchronized (unlocked) {
            return unlocked.contains(playerId + "/" + id);
        }
    }
}
