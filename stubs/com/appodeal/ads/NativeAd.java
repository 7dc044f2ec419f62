// Stand-in for the Appodeal ad SDK's native ad (the ad SDK is not served here; see Appodeal, which
// never hands one out).
package com.appodeal.ads;

/**
 * Has no members here, unlike Appodeal's NativeAd, which exposes the ad's title, text and images.
 */
public interface NativeAd {
}
