// Stand-in for Google Play services' Status (com.google.android.gms.common.api): how a request went,
// with a message (null on success).
package com.google.android.gms.common.api;

public final class Status {
    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
