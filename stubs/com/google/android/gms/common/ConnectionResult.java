// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the code telling
// that Play services are available.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
