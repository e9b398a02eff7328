// Stand-in for the ads SDK, which no registry here serves: only what AdsManager calls.
package com.google.ads;

/** Something that loads an ad: a banner or an interstitial. */
public interface Ad {
    void loadAd(AdRequest adRequest);
}
