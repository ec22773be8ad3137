// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): an ad request.
package com.google.android.gms.ads;

public class AdRequest {

    /** What a load reports with no ad server to reach. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
