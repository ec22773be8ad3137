// Stand-in for the support library's NotificationCompat, in the shrunk form MainActivity calls,
// building on the framework's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class NotificationCompat {

    public static class Builder {

        private final Context context;
        private final String channelId;
        private CharSequence title;
        private CharSequence text;
        private CharSequence ticker;
        private int icon;
        private int flags;
        /** The priority. */
        public int l;
        /** The content intent. */
        public PendingIntent f;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        /** Sets the content title. */
        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Sets the content text. */
        public Builder b(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Sets the small icon. */
        public Builder a(int icon) {
            this.icon = icon;
            return this;
        }

        /** Sets the ticker. */
        public Builder c(CharSequence ticker) {
            this.ticker = ticker;
            return this;
        }

        /** Sets a Notification.FLAG_* bit on the notification. */
        public void b(int flag) {
            flags |= flag;
        }

        /** Builds the notification. */
        @SuppressWarnings("deprecation")
        public Notification b() {
            Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, channelId) : new Notification.Builder(context);
            Notification notification = builder.setContentTitle(title).setContentText(text)
                    .setSmallIcon(icon).setTicker(ticker).setPriority(l).setContentIntent(f).build();
            notification.flags |= flags;
            return notification;
        }
    }
}
