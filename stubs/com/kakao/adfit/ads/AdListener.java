// Stand-in for Kakao AdFit (an ad service, not rebuilt here): what a banner reports.
package com.kakao.adfit.ads;

public interface AdListener {

    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdClicked();
}
