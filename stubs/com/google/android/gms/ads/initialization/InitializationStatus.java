// Stand-in for Google Mobile Ads' InitializationStatus (com.google.android.gms.ads.initialization): the
// outcome of initialisation, which the callers do not inspect.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
