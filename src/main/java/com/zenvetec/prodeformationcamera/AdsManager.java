/*
 * Provides static helpers for banner ads, interstitial ads and a connectivity check.
 * startAdsInView builds a banner only when Globals.noAds is false and usedBanerAds equals
 * ADMOB_ID. It adds the banner to the activity's adsplace layout when that layout exists, loads
 * it, and returns it; otherwise it returns null. showFullScreenAd keeps a call counter in the
 * default shared preferences and loads an interstitial only on every fifth call. That interstitial
 * shows itself as soon as it is received. It is kept in a static field so the listener can tell it
 * apart from one that a later call has replaced.
 */
package com.zenvetec.prodeformationcamera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

public class AdsManager {

    /**
     * Holds the interstitial from the latest qualifying showFullScreenAd call; each such call
     * replaces it.
     */
    static InterstitialAd interstitialAd;
    final static boolean USE_AIRPUSH = true;

    final static int ADMOB_ID = 1;
    final static int MOBCLIX_ID = 2;
    final static int ADHUB_ID = 3;
    /**
     * Only the value ADMOB_ID makes startAdsInView build a banner.
     */
    static int usedBanerAds = ADMOB_ID;

    /**
     * Returns true only when an active network exists and reports both connected and available; a
     * null active network counts as offline.
     */
    static boolean checkInet(Activity act) { //checks internet connection
        ConnectivityManager conMgr = (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        // There are no active networks.
        if (activeNetwork == null)
            return false;

        return (activeNetwork.isConnected() && activeNetwork.isAvailable());
    }


    public static void startAds(Activity act){
    }


    public static void stopAds(Activity act){
    }

    public static View startAdsInView(Activity act) {
        AdView adView = null;

        // Callers must handle a null return when ads are disabled or another banner network is
        // selected.
        if (!Globals.noAds && usedBanerAds == ADMOB_ID)
        {
            adView = new AdView(act, AdSize.BANNER, "ca-app-pub-0000000000000000/BANNER_AD_UNIT_ID");
            LinearLayout layout = (LinearLayout)act.findViewById(R.id.adsplace);
            // Without an adsplace layout the banner is still created and loaded but is not
            // attached to any view.
            if (layout != null) layout.addView(adView);
            AdRequest adRequest = new AdRequest();
            // Requests made from the emulator are marked as test requests.
            adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
            adView.loadAd(adRequest);
        }
        return(adView);
    }

    public static void stopAdsInView(Activity act, View view) {

        if (!Globals.noAds && usedBanerAds == ADMOB_ID)
        {
        }

    }

    public static void showFullScreenAd(Activity act) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(act);
        int counter = prefs.getInt("fullscreenadrequest", 0);
        // The count is read, incremented and stored before the check. A stored 4 becomes 5, so 5 %
        // 5 == 0 and an ad loads; a stored 5 becomes 6 and the method returns. The first call ever
        // stores 1.
        counter++;

        SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(act).edit();
        prefsEditor.putInt("fullscreenadrequest", counter);
        prefsEditor.commit();

        // Only every fifth request shows an interstitial
        if ((counter % 5) != 0) return;

        interstitialAd = new InterstitialAd(act, "ca-app-pub-0000000000000000/INTERSTITIAL_AD_UNIT_ID");

        AdRequest adRequest = new AdRequest();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                // Ignores a callback from an interstitial that a later call has already replaced.
                if (ad == interstitialAd)
                {
                    interstitialAd.show();
                }
            }

            @Override
            public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
            }

            @Override
            public void onPresentScreen(Ad ad) {
            }

            @Override
            public void onDismissScreen(Ad ad) {
            }

            @Override
            public void onLeaveApplication(Ad ad) {
            }
        });
        interstitialAd.loadAd(adRequest);

    }





}
