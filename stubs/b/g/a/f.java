/*
 * Stand-in for the obfuscated notification builder b.g.a.f of an outside library that no
 * registry serves. Only the members the app calls; each does its work on
 * android.app.Notification.Builder, so the notification built carries what was set.
 */
package b.g.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

public class f {

    public static class b_2 {
        private final Notification.Builder builder;

        public b_2(Context context, String channelId) {
            builder = Build.VERSION.SDK_INT >= 26
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
        }

        /** content intent */
        public b_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** timestamp */
        public b_2 a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** auto cancel */
        public b_2 a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** ongoing */
        public b_2 b(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** priority */
        @SuppressWarnings("deprecation")
        public b_2 a(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** small icon */
        public b_2 b(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** title */
        public b_2 c(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** text */
        public b_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** custom content view */
        @SuppressWarnings("deprecation")
        public b_2 a(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        /** builds the notification */
        public Notification a() {
            return builder.build();
        }
    }
}
