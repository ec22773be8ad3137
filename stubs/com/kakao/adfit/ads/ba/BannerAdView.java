// Stand-in for Kakao AdFit (an ad service, not rebuilt here): a banner whose every load fails,
// as on a device without an ad server.
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kakao.adfit.ads.AdListener;

public class BannerAdView extends FrameLayout {

    /** What a load reports with no ad server to reach. */
    private static final int NO_AD = 302;
    private AdListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setClientId(String clientId) {
    }

    /** Seconds between requests; with no ad ever shown there is nothing to refresh. */
    public void setRequestInterval(int seconds) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailed(NO_AD);
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Leaves the container and reports nothing more. */
    public void destroy() {
        listener = null;
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }
}
