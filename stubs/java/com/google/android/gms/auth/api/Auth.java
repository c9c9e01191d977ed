// Stand-in for com.google.android.gms.auth.api.Auth (play-services-auth), in-process, for running under Robolectric.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
