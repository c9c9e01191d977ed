// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics), in-process, for running under Robolectric.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** Writes every event, user property and screen to the log. */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static final class Event {
        public static final String LOGIN = "login";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
        public static final String POST_SCORE = "post_score";
    }

    public static final class Param {
        public static final String ACHIEVEMENT_ID = "achievement_id";
        public static final String SCORE = "score";
        public static final String LEADERBOARD_ID = "leaderboard_id";
    }

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Any name is logged here, whereas Firebase rejects event names that break its length and
     * character rules.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + (params == null ? "" : " " + params));
    }

    public void setUserProperty(String name, String value) {
        Log.i(TAG, "user property " + name + "=" + value);
    }

    /**
     * Unlike Firebase, no main-thread check is made.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        Log.i(TAG, "screen " + screenName + (screenClassOverride == null ? "" : " (" + screenClassOverride + ")"));
    }
}
