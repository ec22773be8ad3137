// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): an interstitial whose every
// load fails with a network error, as on a device without an ad server.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    /** The ad itself: never loaded here, so there is nothing to show. */
    public static class Ad {
        public boolean isLoaded() {
            return false;
        }

        public void show() {
        }
    }

    public final Ad a = new Ad();
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR));
    }
}
