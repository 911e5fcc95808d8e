// Stand-in for the AbenkGDPR library's ad helper (not served here): it goes through the ad
// stand-ins, so no ad is ever loaded or shown.
package uc.benkkstudio.abenkgdprlibrary;

import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AbenkAdmob {
    private final Context context;
    private InterstitialAd interstitialAd;

    public AbenkAdmob(Context context, InterstitialAd interstitialAd) {
        this.context = context;
        this.interstitialAd = interstitialAd;
    }

    public void loadInterstitialAd(String adUnitId) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
        }
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(AbenkGDPR.getAdRequest(context));
    }

    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public void showBannerAd(String adUnitId, LinearLayout layout) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels / metrics.density);
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, width));
        adView.loadAd(AbenkGDPR.getAdRequest(context));
        layout.addView(adView);
    }
}
