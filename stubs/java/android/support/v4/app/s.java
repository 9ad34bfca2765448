// Stand-in for the support library's NotificationCompat under its ProGuard name s; s.b_2 is the
// same builder as NotificationCompat.Builder.
package android.support.v4.app;

import android.content.Context;

public class s {

    public static class b_2 extends NotificationCompat.Builder {

        public b_2(Context context, String channelId) {
            super(context, channelId);
        }
    }
}
