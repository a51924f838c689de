// Stand-in for Google Sign-In's Auth (com.google.android.gms.auth.api): the entry point to the sign-in
// API that reads the answer to the sign-in intent.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
