// Stand-in for the Google Mobile Ads SDK (an ad service, not served on Maven Central): only the
// members this app calls.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no dimensions, unlike the SDK's.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
