// Stand-in for the Samsung Motion SDK (a device, not rebuilt here): a phone without its hardware.
package com.samsung.android.sdk.motion;

import android.content.Context;

public class Smotion {

    public void initialize(Context context) {
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }
}
