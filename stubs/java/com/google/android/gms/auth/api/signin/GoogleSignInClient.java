// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth), in-process, for running under Robolectric.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    /** The action of the sign-in screen's Intent; its answer is read by GoogleSignInApi.getSignInResultFromIntent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    GoogleSignInClient() {
    }

    /** Succeeds with the kept account; fails when no account is signed in. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (account == null)
            return Task.forException(new IllegalStateException("Sign-in required: no account is signed in"));
        return Task.forResult(account);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.keep(null);
        return Task.forResult(null);
    }
}
