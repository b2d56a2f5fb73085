package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import p.AppNotification;

/** Notification building under readable names; notify.NotificationHelper extends this class. */
public class NotificationHelper {

    /** p.AppNotification.Builder with named fields, copied into it when the notification is built. */
    public static class Builder extends AppNotification.Builder {
        public String channelId;
        public PendingIntent contentIntent;
        public PendingIntent fullScreenIntent;
        public String category;
        public int priority;
        public final Notification notification = mNotification;

        public Builder(Context context, String channelId) {
            super(context, channelId);
            this.channelId = channelId;
        }

        public void setContentTitle(String title) {
            applyContentTitle(title);
        }

        public void setTitle(String title) {
            applyContentTitle(title);
        }

        public void setContentText(String text) {
            applyContentText(text);
        }

        public void setText(String text) {
            applyContentText(text);
        }

        public void setAutoCancel(boolean autoCancel) {
            applyAutoCancel(autoCancel);
        }

        public void setDefaults(int defaults) {
            applyDefaults(defaults);
        }

        public void setFlags(int flag, boolean on) {
            applyFlag(flag, on);
        }

        public void setLargeIcon(Bitmap icon) {
            applyLargeIcon(icon);
        }

        public void setSound(Uri sound) {
            applySound(sound);
        }

        public void addAction(int icon, String title, PendingIntent intent) {
            addActionButton(icon, title, intent);
        }

        public Notification build() {
            mChannelId = channelId;
            mContentIntent = contentIntent;
            mFullScreenIntent = fullScreenIntent;
            mCategory = category;
            mPriority = priority;
            return buildNotification();
        }
    }
}
