// Stand-in for the support library's TaskStackBuilder, on the framework TaskStackBuilder.
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class TaskStackBuilder {
    private final android.app.TaskStackBuilder builder;

    private TaskStackBuilder(android.app.TaskStackBuilder builder) {
        this.builder = builder;
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(android.app.TaskStackBuilder.create(context));
    }

    public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) {
        builder.addParentStack(sourceActivityClass);
        return this;
    }

    public TaskStackBuilder addNextIntent(Intent nextIntent) {
        builder.addNextIntent(nextIntent);
        return this;
    }

    /**
     * Since API 31 a PendingIntent must say whether it is mutable; one that says neither is made
     * immutable.
     */
    public PendingIntent getPendingIntent(int requestCode, int flags) {
        // The library passes the flags on unchanged; only this stub adds FLAG_IMMUTABLE.
        if ((flags & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE)) == 0) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return builder.getPendingIntent(requestCode, flags);
    }
}
