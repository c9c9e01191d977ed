// Stand-in for com.google.android.gms.games.Player (play-services-games v1), in-process, for running under Robolectric.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** The player of a signed-in account; both its name and its id are the account name. */
public class Player {
    private final String name;

    Player(GoogleSignInAccount account) {
        name = account.getDisplayName();
    }

    public String getDisplayName() {
        return name;
    }

    public String getPlayerId() {
        return name;
    }
}
