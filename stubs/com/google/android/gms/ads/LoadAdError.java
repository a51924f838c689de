// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads): why an ad could not be
// loaded.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
