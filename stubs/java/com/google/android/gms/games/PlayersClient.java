// Stand-in for com.google.android.gms.games.PlayersClient (play-services-games v1), in-process, for running under Robolectric.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final Activity activity;
    private final GoogleSignInAccount account;

    PlayersClient(Activity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    /** Fails once the client's account is no longer the signed-in one. */
    public Task<Player> getCurrentPlayer() {
        if (GoogleSignIn.getLastSignedInAccount(activity) != account)
            return Task.forException(new IllegalStateException("Sign-in required: the account is signed out"));
        return Task.forResult(new Player(account));
    }
}
