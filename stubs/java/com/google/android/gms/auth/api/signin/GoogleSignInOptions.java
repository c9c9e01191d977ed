// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (play-services-auth), in-process, for running under Robolectric.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }
}
