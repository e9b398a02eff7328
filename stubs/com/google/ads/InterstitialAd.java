// Stand-in for the ads SDK, which no registry here serves: an interstitial that is received at
// once and logs when it is shown.
package com.google.ads;

import android.app.Activity;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) adListener.onReceiveAd(this);
    }

    public void show() {
        Log.i("InterstitialAd", "show " + adUnitId);
    }
}
