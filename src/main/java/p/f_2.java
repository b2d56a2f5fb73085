package p;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;

/**
 * The app's notification builder: d_2 collects a notification's parts and builds it with
 * android.app.Notification.Builder, on its channel from API 26; c_2 is its big-text style.
 */
public class f_2 {

    /** Big-text style: b is the big content title, b(text) sets the big text. */
    public static class c_2 {
        public CharSequence b;
        public CharSequence bigText;

        public void b(String text) {
            this.bigText = d_2.c(text);
        }
    }

    public static class d_2 {
        public final Context context;
        /** Content intent. */
        public PendingIntent f;
        /** Full-screen intent. */
        public PendingIntent g;
        /** Priority (Notification.PRIORITY_*). */
        public int j;
        /** Category (Notification.CATEGORY_*). */
        public String n;
        /** Channel id. */
        public String r;
        /** Holds when, icon, defaults, flags and sound until b() builds the notification. */
        public final Notification t = new Notification();
        public CharSequence title;
        public CharSequence text;
        public Bitmap largeIcon;
        public c_2 style;
        public final ArrayList<Notification.Action> actions = new ArrayList<Notification.Action>();

        public d_2(Context context, String channelId) {
            this.context = context;
            this.r = channelId;
            this.t.when = System.currentTimeMillis();
        }

        /** Text longer than 5120 characters is cut to that length. */
        public static CharSequence c(CharSequence text) {
            if (text != null && text.length() > 5120) return text.subSequence(0, 5120);
            return text;
        }

        public void a(int icon, String title, PendingIntent intent) {
            actions.add(new Notification.Action(icon, c(title), intent));
        }

        public void d(boolean autoCancel) {
            h(Notification.FLAG_AUTO_CANCEL, autoCancel);
        }

        public void e(String text) {
            this.text = c(text);
        }

        public void f(String title) {
            this.title = c(title);
        }

        public void g(int defaults) {
            t.defaults = defaults;
            if ((defaults & Notification.DEFAULT_LIGHTS) != 0) t.flags |= Notification.FLAG_SHOW_LIGHTS;
        }

        public void h(int flag, boolean on) {
            if (on) t.flags |= flag;
            else t.flags &= ~flag;
        }

        public void i(Bitmap icon) {
            this.largeIcon = icon;
        }

        public void j(Uri sound) {
            t.sound = sound;
        }

        public void k(c_2 style) {
            this.style = style;
        }

        public Notification b() {
            Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, r) : new Notification.Builder(context);
            builder.setWhen(t.when)
                    .setSmallIcon(t.icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(f)
                    .setFullScreenIntent(g, (t.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                    .setLargeIcon(largeIcon)
                    .setPriority(j)
                    .setCategory(n)
                    .setDefaults(t.defaults)
                    .setSound(t.sound)
                    .setOngoing((t.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                    .setAutoCancel((t.flags & Notification.FLAG_AUTO_CANCEL) != 0);
            for (Notification.Action action : actions) builder.addAction(action);
            if (style != null) {
                builder.setStyle(new Notification.BigTextStyle().setBigContentTitle(style.b).bigText(style.bigText));
            }
            Notification notification = builder.build();
            notification.flags |= t.flags;
            return notification;
        }
    }
}
