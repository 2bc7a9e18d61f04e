// Stand-in for the Google Mobile Ads SDK (an ad service, not served on Maven Central): only the
// members this app calls.
package com.google.android.gms.ads;

/**
 * Only onAdClosed; the SDK's has more.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
