/*
 * Mutable static ad settings: an on switch and the banner and interstitial unit ids.
 */
package audio.cutter.video.cutter.audio.video.merger;

public class AlphaApps_const {
    public static boolean isActive_adMob = true;
    // Google's published sample ad unit ids.
    public static String BANNER_AD_PUB_ID = "ca-app-pub-3940256099942544/6300978111";
    public static String INTERSTITIAL_AD_PUB_ID = "ca-app-pub-3940256099942544/1033173712";
}
