// Stand-in for Google Mobile Ads' AdView (not served here): an empty view of the banner's size;
// no ad is ever loaded, and it logs what it is asked under the tag "AdStandIn".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
    }

    /**
     * The Mobile Ads AdView throws IllegalStateException if the size or ad unit ID is unset; this
     * never does.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d("AdStandIn", "banner load asked: " + adUnitId + ", none loaded");
    }
}
