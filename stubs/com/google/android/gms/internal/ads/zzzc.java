// Stand-in for Google Mobile Ads' initializer (an ad service, not rebuilt here): nothing to contact.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class zzzc {

    private static final zzzc INSTANCE = new zzzc();

    public static zzzc zzqq() {
        return INSTANCE;
    }

    /** Initializes the SDK with the app id; the stand-in has nothing to set up. */
    public void zza(Context context, String appId, Object settings) {
    }
}
