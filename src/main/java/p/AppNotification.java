package p;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;

/**
 * The app's notification builder: Builder collects a notification's parts and builds it with
 * android.app.Notification.Builder, on its channel from API 26; BigTextStyle is its big-text style.
 */
public class AppNotification {

    /** Big-text style: its big content title and big text. */
    public static class BigTextStyle {
        public CharSequence bigContentTitle;
        public CharSequence bigText;

        public void bigText(String text) {
            this.bigText = Builder.limitCharSequenceLength(text);
        }
    }

    public static class Builder {
        public final Context context;
        /** Content intent. */
        public PendingIntent mContentIntent;
        /** Full-screen intent. */
        public PendingIntent mFullScreenIntent;
        /** Priority (Notification.PRIORITY_*). */
        public int mPriority;
        /** Category (Notification.CATEGORY_*). */
        public String mCategory;
        /** Channel id. */
        public String mChannelId;
        /** Holds when, icon, defaults, flags and sound until buildNotification() builds the notification. */
        public final Notification mNotification = new Notification();
        public CharSequence title;
        public CharSequence text;
        public Bitmap largeIcon;
        public BigTextStyle style;
        public final ArrayList<Notification.Action> actions = new ArrayList<Notification.Action>();

        public Builder(Context context, String channelId) {
            this.context = context;
            this.mChannelId = channelId;
            this.mNotification.when = System.currentTimeMillis();
        }

        /** Text longer than 5120 characters is cut to that length. */
        public static CharSequence limitCharSequenceLength(CharSequence text) {
            if (text != null && text.length() > 5120) return text.subSequence(0, 5120);
            return text;
        }

        public void addActionButton(int icon, String title, PendingIntent intent) {
            actions.add(new Notification.Action(icon, limitCharSequenceLength(title), intent));
        }

        public void applyAutoCancel(boolean autoCancel) {
            applyFlag(Notification.FLAG_AUTO_CANCEL, autoCancel);
        }

        public void applyContentText(String text) {
            this.text = limitCharSequenceLength(text);
        }

        public void applyContentTitle(String title) {
            this.title = limitCharSequenceLength(title);
        }

        public void applyDefaults(int defaults) {
            mNotification.defaults = defaults;
            if ((defaults & Notification.DEFAULT_LIGHTS) != 0) mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }

        public void applyFlag(int flag, boolean on) {
            if (on) mNotification.flags |= flag;
            else mNotification.flags &= ~flag;
        }

        public void applyLargeIcon(Bitmap icon) {
            this.largeIcon = icon;
        }

        public void applySound(Uri sound) {
            mNotification.sound = sound;
        }

        public void applyStyle(BigTextStyle style) {
            this.style = style;
        }

        public Notification buildNotification() {
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, mChannelId) : new Notification.Builder(context);
            builder.setWhen(mNotification.when)
                    .setSmallIcon(mNotification.icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(mContentIntent)
                    .setFullScreenIntent(mFullScreenIntent, (mNotification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                    .setLargeIcon(largeIcon)
                    .setPriority(mPriority)
                    .setCategory(mCategory)
                    .setDefaults(mNotification.defaults)
                    .setSound(mNotification.sound)
                    .setOngoing((mNotification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                    .setAutoCancel((mNotification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
            for (Notification.Action action : actions) builder.addAction(action);
            if (style != null) {
                builder.setStyle(new Notification.BigTextStyle().setBigContentTitle(style.bigContentTitle).bigText(style.bigText));
            }
            Notification notification = builder.build();
            notification.flags |= mNotification.flags;
            return notification;
        }
    }
}
