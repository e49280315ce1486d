// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (and its Builder), which no
// registry here serves. It carries nothing: the ad stand-ins load at once, without network.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    private AdRequest() {
    }
}
