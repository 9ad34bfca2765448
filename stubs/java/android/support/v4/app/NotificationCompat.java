// Stand-in for the support library's NotificationCompat.Builder (with its ProGuard member names),
// on the framework Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;

        /**
         * The channel is only named here; creating it is the caller's job.
         */
        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** setSmallIcon */
        public Builder a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setContentTitle */
        public Builder b(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText */
        public Builder a(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setTicker */
        public Builder c(CharSequence tickerText) {
            builder.setTicker(tickerText);
            return this;
        }

        /** setWhen */
        public Builder a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** setContentIntent */
        public Builder a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** setAutoCancel */
        public Builder a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setProgress(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        /** build */
        public Notification a() {
            return builder.build();
        }
    }
}
