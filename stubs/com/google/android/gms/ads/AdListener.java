// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): what an ad reports.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int error) {
    }

    public void onAdClosed() {
    }
}
