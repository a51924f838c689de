// Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin): gives sign-in
// clients and remembers the last signed-in account for silent sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {

    // The account of the last successful sign-in; null before one and after sign-out.
    static volatile GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
