// Stand-in for the Appodeal ad SDK, which no registry serves here: it shows no ads. It remembers which
// ad types were initialised, so isInitialized answers truthfully; nothing ever loads, so nothing can
// be shown and no callback fires.
package com.appodeal.ads;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER_VIEW = 64;
    public static final int NATIVE = 512;

    private static int initializedTypes;

    public static void initialize(Activity activity, String appKey, int adTypes) {
        initializedTypes |= adTypes;
    }

    /** True when every type in adTypes was initialised. */
    public static boolean isInitialized(int adTypes) {
        return (initializedTypes & adTypes) == adTypes;
    }

    public static boolean show(Activity activity, int adTypes) {
        // Always false here, because nothing ever loads; Appodeal's show displays a loaded ad of
        // the given types and returns true.
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
    }

    public static void destroy(int adTypes) {
    }

    public static void setBannerViewId(int bannerViewId) {
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static boolean canShow(int adTypes) {
        return false;
    }

    public static List<NativeAd> getNativeAds(int count) {
        return new ArrayList<>();
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }
}
