// Stand-in for Google Mobile Ads' InterstitialAd (not served here): no ad is ever loaded; it logs
// what it is asked under the tag "AdStandIn".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The listener is dropped here, whereas the SDK calls its onAdClosed when a shown ad closes.
     */
    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
        Log.d("AdStandIn", "interstitial load asked: " + adUnitId + ", none loaded");
    }

    public boolean isLoaded() {
        Log.d("AdStandIn", "interstitial asked for: " + adUnitId + ", none loaded");
        return false;
    }

    public void show() {
    }
}
