// Stand-in for Google Mobile Ads' AdListener (not served here): no ad event ever comes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
