// Stand-in for the Appodeal ad SDK's native ad view (the ad SDK is not served here): an empty frame
// that a layout can hold; it shows no ad.
package com.appodeal.ads.native_ad.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.appodeal.ads.NativeAd;

public class NativeAdViewAppWall extends FrameLayout {
    public NativeAdViewAppWall(Context context) {
        super(context);
    }

    public NativeAdViewAppWall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ad is ignored here, so the frame stays empty; Appodeal's view renders the given native
     * ad.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
