// Stand-in for Google Play services' Scope (com.google.android.gms.common.api): an access scope that
// sign-in asks for.
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
