// Stand-in for the Samsung Motion SDK's pedometer (a device, not rebuilt here): with no hardware
// it reports no steps.
package com.samsung.android.sdk.motion;

import android.os.Looper;

public class SmotionPedometer {

    public interface ChangeListener {
        void onChanged(Info info);
    }

    public static class Info {
        private long count;
        private long timeStamp;

        public long getCount(int type) {
            return count;
        }

        public long getTimeStamp() {
            return timeStamp;
        }
    }

    private ChangeListener listener;

    public SmotionPedometer(Looper looper, Smotion smotion) {
    }

    public void start(ChangeListener listener) {
        this.listener = listener;
    }

    public void stop() {
        listener = null;
    }
}
