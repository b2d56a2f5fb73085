package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import p.f_2;

/** Notification building under readable names; notify.NotificationHelper extends this class. */
public class NotificationHelper {

    /** p.f_2.d_2 with named fields, copied into it when the notification is built. */
    public static class Builder extends f_2.d_2 {
        public String channelId;
        public PendingIntent contentIntent;
        public PendingIntent fullScreenIntent;
        public String category;
        public int priority;
        public final Notification notification = t;

        public Builder(Context context, String channelId) {
            super(context, channelId);
            this.channelId = channelId;
        }

        public void setContentTitle(String title) {
            f(title);
        }

        public void setTitle(String title) {
            f(title);
        }

        public void setContentText(String text) {
            e(text);
        }

        public void setText(String text) {
            e(text);
        }

        public void setAutoCancel(boolean autoCancel) {
            d(autoCancel);
        }

        public void setDefaults(int defaults) {
            g(defaults);
        }

        public void setFlags(int flag, boolean on) {
            h(flag, on);
        }

        public void setLargeIcon(Bitmap icon) {
            i(icon);
        }

        public void setSound(Uri sound) {
            j(sound);
        }

        public void addAction(int icon, String title, PendingIntent intent) {
            a(icon, title, intent);
        }

        public Notification build() {
            r = channelId;
            f = contentIntent;
            g = fullScreenIntent;
            n = category;
            j = priority;
            return b();
        }
    }
}
