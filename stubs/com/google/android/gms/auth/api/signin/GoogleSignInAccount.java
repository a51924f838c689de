// Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin): the
// account of a signed-in player, known by its name. The intent answering the sign-in intent carries
// that name as a String extra under EXTRA_ACCOUNT.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    final String name;

    GoogleSignInAccount(String name) {
        this.name = name;
    }
}
