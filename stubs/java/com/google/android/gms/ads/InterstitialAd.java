// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd, which no registry here
// serves. loadAd loads at once, without network; show() shows nothing and only counts the show in
// showCount, which a test can read.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    /** How many times an interstitial was shown in this process. */
    public static int showCount;

    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return false;
    }

    /** A loaded ad is shown once; then it must be loaded again. */
    public void show() {
        if (loaded) {
            loaded = false;
            showCount++;
        }
    }
}
