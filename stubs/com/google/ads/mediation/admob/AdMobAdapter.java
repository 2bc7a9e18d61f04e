// Stand-in for the Google Mobile Ads SDK (an ad service, not served on Maven Central): only the
// members this app calls.
package com.google.ads.mediation.admob;

/**
 * Empty, unlike the real adapter.
 */
public class AdMobAdapter {
}
