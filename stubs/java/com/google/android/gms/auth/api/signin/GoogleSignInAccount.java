// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth), in-process, for running under Robolectric.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String displayName;

    GoogleSignInAccount(String displayName) {
        this.displayName = displayName;
    }

    /** The account name the sign-in screen answered with. */
    public String getDisplayName() {
        return displayName;
    }
}
