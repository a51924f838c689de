// Stand-in for Google Sign-In's GoogleSignInApi (com.google.android.gms.auth.api.signin), reached as
// Auth.GoogleSignInApi: reads the intent that answers the sign-in intent. The sign-in succeeded when
// it carries an account name under GoogleSignInAccount.EXTRA_ACCOUNT; that account is then remembered
// as the last signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String accountName =
                data == null ? null : data.getStringExtra(GoogleSignInAccount.EXTRA_ACCOUNT);
        if (accountName == null || accountName.isEmpty()) {
            return new GoogleSignInResult(null, new Status("sign-in canceled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(accountName);
        GoogleSignIn.lastSignedInAccount = account;
        return new GoogleSignInResult(account, new Status(null));
    }
}
