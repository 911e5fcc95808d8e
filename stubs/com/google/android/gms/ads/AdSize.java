// Stand-in for Google Mobile Ads' AdSize (not served here): a banner's width and height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public final int width;
    public final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height is fixed at 50 dp here, whereas the Mobile Ads SDK works the adaptive height out
        // from the width and the device.
        return new AdSize(width, 50);
    }
}
