// Stand-in for the Samsung Motion SDK's pedometer (a device, not rebuilt here): with no hardware
// it reports no steps.
package com.samsung.android.sdk.motion;

import android.os.Looper;

public class SmotionPedometer {

    public interface ChangeListener {
        void onChanged(Info info);
    }

    /** A reading; with no hardware there are none. */
    public static class Info {
        public long getCount(int type) {
            return 0;
        }

        public long getTimeStamp() {
            return 0;
        }
    }

    public SmotionPedometer(Looper looper, Smotion smotion) {
    }

    /** With no hardware, the listener is never called. */
    public void start(ChangeListener listener) {
    }

    public void stop() {
    }
}
