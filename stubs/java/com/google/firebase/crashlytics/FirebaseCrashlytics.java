// Stand-in for com.google.firebase.crashlytics.FirebaseCrashlytics (firebase-crashlytics), in-process, for running under Robolectric.
package com.google.firebase.crashlytics;

import android.util.Log;

/** Writes crash log lines and recorded exceptions to the log. */
public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "recorded exception", throwable);
    }
}
