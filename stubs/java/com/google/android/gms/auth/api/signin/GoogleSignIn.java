// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth), in-process, for running under Robolectric.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

/** Holds the signed-in account for the whole process: set by an OK sign-in answer, cleared by sign-out. */
public final class GoogleSignIn {
    private static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return account;
    }

    static synchronized void keep(GoogleSignInAccount signedIn) {
        account = signedIn;
    }
}
