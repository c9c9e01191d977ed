// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (play-services-auth), in-process, for running under Robolectric.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    /**
     * Reads the answer of the sign-in screen (see {@link GoogleSignInClient#getSignInIntent()}).
     * An answer carrying the extra {@link AccountManager#KEY_ACCOUNT_NAME} is a sign-in of that account,
     * which is then kept; without it the sign-in failed or was cancelled, and the status message is the
     * extra {@link AccountManager#KEY_ERROR_MESSAGE} (null when absent). A failure keeps the previous account.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null)
            return new GoogleSignInResult(null, new Status(data.getStringExtra(AccountManager.KEY_ERROR_MESSAGE)));
        GoogleSignInAccount account = new GoogleSignInAccount(name);
        GoogleSignIn.keep(account);
        return new GoogleSignInResult(account, new Status(null));
    }
}
