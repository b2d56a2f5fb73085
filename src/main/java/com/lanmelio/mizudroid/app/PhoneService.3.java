package com.lanmelio.mizudroid.app;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import opus.AppInfo;
import app.tunnel.AppConfig;

import com.lanmelio.mizudroid.sipstack.SipStack;
import com.tvisiavoip.android.app.R;

import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import notify.NotificationHelper;
import app.log.AppCore;

/**
 * Service that posts the missed-call and chat notifications. State in static fields is shared
 * across instances, while the error counters and retryCount belong to each instance.
 */
public class PhoneService extends Service {

    /// status
    public static List<List<String>> cachedPhoneList = new ArrayList<>();

    public static long lastCheckTime;
    public static boolean missedCallNotified;
    public static boolean chatNotified;

    /**
     * The local of the same name in putCallNotifications hides this field, so that method never
     * writes it.
     */
    public static String lastCallNumber2;
    public static long callTimestamp;

    ////// notifications
    public static int chatNotifCount;
    /**
     * Decoded on first use by either notification method and then kept for both.
     */
    public static Bitmap largeIcon;

    public static volatile boolean active;

    public static volatile int defaultLogLevel;

    // number of missed call entries found by putCallNotifications
    public int retryCount = 0;
    public boolean serviceStarted = false;
    public boolean serviceStopping = false;
    public boolean inForeground = false;
    public int startCounter = 0;
    public boolean destroyed = false;
    public SipStack sipStack = null;
    public boolean firstRun = true;

    //////////////////////////////////////////////// notifications
    @SuppressLint("NewApi")
    public final void putCallNotifications(String account, String name) {
        // step records how far the method got and is passed to the error log by each catch.
        int step = 0;
        try {
            // More than 20 counted failures stop all further call notifications from this
            // instance, so a builder that keeps throwing is not retried on every event.
            if(callErrorCount > 20) return;

            Notification notification = null;
            AppCore.instance().log(5, "EVENT, phoneservice PutCallNotifications init " + account + " / " + name);

            // Mode "0" turns call notifications off and also removes any already shown.
            if(AppInfo.notificationMode.equals("0")) {
                hideCallNotifications();
                return;
            }

            step = 1;
            createNotificationChannel2(5, false);
            if (largeIcon == null)
                largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

            step = 2;
            String lastCallNumber = "";
            String lastCallNumber2 = "";
            long lastCallTime = 0;
            // Reset on each call so the count reflects only the current list, not earlier calls.
            retryCount = 0;

            // Every entry whose element 3 is "2" is counted, and the last such entry supplies the
            // number, name and time shown. For example, three matching entries give retryCount 3
            // and the title "3 " plus the missed-calls text. Each entry needs at least four
            // elements, or the outer catch logs it at step 2.
            for(int i=0; i < cachedPhoneList.size(); i++) {
                if( cachedPhoneList.get(i).get(3).equals("2") ) {
                    lastCallNumber = cachedPhoneList.get(i).get(0);
                    lastCallNumber2 = cachedPhoneList.get(i).get(1);
                    lastCallTime = AppCore.parseLong(cachedPhoneList.get(i).get(2), 0L);
                    retryCount++;
                }
            }

            step = 3;
            // With no matching entry nothing is cancelled or posted, so an earlier missed-call
            // notification stays as it is.
            if(retryCount > 0) {
                AppCore.instance().log(3, "EVENT, phoneservice PutCallNotifications called");

                step = 4;
                hidePhoneNotifications();
                // Set before the notification is built, so it is true even when a later step
                // fails.
                missedCallNotified = true;

                step = 5;
                NotificationManager nManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
                if (nManager != null) {
                    // The missed-call notification always uses id 78230426, so cancelling and then
                    // notifying with it replaces the previous one instead of stacking.
                    nManager.cancel(78230426);
                }

                step = 6;
                String sTickerText = getString(R.string.notification_missed_call);
                long when = AppCore.now();
                String contentText = "";
                String line1 = "";

                step=7;
                if(retryCount > 1) {
                    contentText = "...";
                    step=8;
                    line1 = retryCount+" "+getString(R.string.notification_missed_calls_text);
                }
                else {
                    contentText = lastCallNumber2;
                    step = 9;

                    line1 = getString(R.string.notification_missed_call_text);
                    // Both parts are shown only when the number is non-empty and differs from the
                    // name, for example "123 - X".
                    if (lastCallNumber != null && lastCallNumber.length() > 0 && !lastCallNumber.equals(lastCallNumber2)) {
                        contentText = lastCallNumber + " - " + lastCallNumber2;
                    }
                }

                step = 10;
                AppCore.instance().putSetting("hasmissedcallnot", "true");

                Intent notificationIntent = new Intent(this, TabAct.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                notificationIntent.putExtra("tab", "callhistory");
                step = 20;
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, AppConfig.pendingIntentFlags());

                step = 21;
                // Above API 26 the platform builder with a channel is used. Levels 16 up to 26 go
                // through NotificationHelper, and below 16 the legacy forms are used.
                if (AppConfig.apiLevel() > 26 ) {
                    AppCore.instance().log(3, "EVENT, phoneservice PutCallNotifications build for apilevel gte 26");
                    try {
                        Notification.Builder builder = new Notification.Builder(this, getChannelId(false));
                        builder.setContentTitle(line1);
                        builder.setContentText(contentText);
                        builder.setAutoCancel(true);
                        builder.setChannelId(getChannelId(false));
                        builder.setWhen(System.currentTimeMillis());
                        builder.setSmallIcon(R.drawable.icon_not_missed_call);
                        builder.setSound(null);
                        builder.setLargeIcon(largeIcon);
                        builder.setContentIntent(contentIntent);
                        builder.setPriority(Notification.PRIORITY_HIGH);
                        if( AppConfig.apiLevel()>=31) {
                            // From API 31 the notification is shown at once rather than deferred.
                            // The method does not exist on older levels.
                            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
                        }
                        notification = builder.build();
                    }catch (Throwable e) {
                        step = 22;
                        callErrorCount++;
                        AppCore core = AppCore.instance();
                        ErrorLogger.logException(step, android.support.v4.media.b_2.a("phoneservice PutCallNotifications ("), ")", core, 3, e);
                        return;
                    }
                    step = 23;
                }
                else if (AppConfig.apiLevel() < 16) {

                    if (AppConfig.apiLevel() >= 11) {
                        AppCore.instance().log(3, "EVENT, phoneservice PutCallNotifications build for apilevel gte 11");
                        step = 24;
                        notification = new Notification.Builder(this)
                          .setContentTitle(line1)
                          .setContentText(contentText)
                          .setTicker(sTickerText)
                          .setSmallIcon(R.drawable.icon_not_missed_call)
                          .setLargeIcon(largeIcon)
                          .setContentIntent(contentIntent)
                          .getNotification(); // needs min api 11
                        step = 25;
                    } else {
                        AppCore.instance().log(3, "EVENT, phoneservice PutCallNotifications build for apilevel old");
                        step = 26;
                        notification = new Notification(R.drawable.icon_not_missed_call, sTickerText, when);

                        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.call_notification);
                        contentView.setImageViewResource(R.id.image, R.drawable.icon_not_missed_call);
                        contentView.setTextViewText(R.id.text, line1);
                        contentView.setTextViewText(R.id.contact_info, contentText);
                        // Only this oldest branch shows the time of the last missed call. The
                        // newer branches use the posting time.
                        contentView.setTextViewText(R.id.date, AppCore.formatTime(lastCallTime));
                        notification.contentView = contentView;
                        step = 27;
                        notification.contentIntent = contentIntent;
                        step = 28;
                    }
                }
                else {
                    AppCore.instance().log(3, "EVENT, phoneservice PutCallNotifications build for apilevel gte 16");

                    try {
                        NotificationHelper.Builder builder = new NotificationHelper.Builder(this, getChannelId(false));
                        builder.setTitle(line1);
                        builder.setText(contentText);
                        builder.setAutoCancel(true);
                        builder.channelId = getChannelId(false);
                        long currentTimeMillis = System.currentTimeMillis();
                        Notification base = builder.notification;
                        base.when = currentTimeMillis;
                        base.icon = R.drawable.icon_not_missed_call;
                        builder.setSound(null);
                        builder.setLargeIcon(largeIcon);
                        builder.contentIntent = contentIntent;
                        // 1 is the value of Notification.PRIORITY_HIGH, matching the platform
                        // branch.
                        builder.priority = 1;
                        notification = builder.build();
                    } catch (Throwable e) {
                        step = 22;
                        callErrorCount++;
                        AppCore core = AppCore.instance();
                        ErrorLogger.logException(step, android.support.v4.media.b_2.a("phoneservice PutCallNotifications ("), ")", core, 3, e);
                        return;
                    }
                    step = 23;
                }

                // Applied after every branch, so all API paths get auto-cancel and a red LED
                // blinking 300 ms on, 1500 ms off.
                notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
                notification.ledARGB = 0xffff0000;
                notification.ledOnMS = 300;
                notification.ledOffMS = 1500;

                step = 29;
                nManager.notify(78230426, notification);
            }
        }
        catch(Throwable e) {
            callErrorCount++;
            AppCore core = AppCore.instance();
            ErrorLogger.logException(step, android.support.v4.media.b_2.a("phoneservice PutCallNotifications ("), ")", core, 3, e);
        }
    }

    /**
     * Per-instance counters, incremented by both the inner builder catches and the outer catch.
     */
    public int callErrorCount = 0;
    public int chatErrorCount = 0;

    @SuppressLint("NewApi")
    public final void putChatNotifications(String tofrom, String message) {
        int step = 0;
        try {
            // Same cutoff as for calls, with its own counter.
            if(chatErrorCount > 20) return;

            // Mode "0" only returns here, so a chat notification already shown is left in place.
            if(AppInfo.notificationMode.equals("0"))  {
                return;
            }

            AppCore.instance().log(3, "EVENT, phoneservice PutChatNotifications called");

            step = 1;
            createNotificationChannel2(5, false);
            if (largeIcon == null)
                largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);

            step = 2;
            String time =  AppCore.formatTime(AppCore.now());

            String cardName = "chat";
            step = 3;
            String contactName = Call.getContactName(tofrom, true);

            step = 4;
            NotificationManager nManager = ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE));
            if (nManager != null) {
                // Id 23784985 is cancelled here and reposted below, keeping a single chat
                // notification.
                nManager.cancel(23784985);
            }

            step = 6;
            String contactInfo = "";
            // Contact info is built only while at most one repeat has been counted. For example,
            // name "X" and number "123" give "X, 123", and a number equal to the name, ignoring
            // case, gives just "X".
            if(chatNotifCount<=1) {
                if (contactName == null) contactName = "";
                if (tofrom == null) tofrom = "";

                if(contactName.length()>0) contactInfo += contactName;
                if ( tofrom.length() > 0  && !tofrom.equalsIgnoreCase(contactName)) {
                    if( contactInfo.length()>0  ) contactInfo += ", ";
                    contactInfo += tofrom;
                }
            }


            String sTickerText = "";
            String line1 = "";
            if (cardName.equalsIgnoreCase("chat")) {
                step = 7;
                sTickerText = getString(R.string.notification_missed_chat);
                line1 = getString(R.string.notification_missed_chat_text);
            }
            else if(cardName.trim().equalsIgnoreCase("sms")) {
                step = 8;
                sTickerText = getString(R.string.notification_missed_sms);
                line1 = getString(R.string.notification_missed_sms_text);
            }

            String contentText;
            // chatNotified is set only after a notification was posted, so the first message shows
            // the contact and the text, and later ones only bump a counter. The second message
            // gives chatNotifCount 1, the third gives 2.
            if( chatNotified ) {
                step = 9;
                chatNotifCount++;
                line1 = chatNotifCount + " "+getString(R.string.notification_missed_new_messages);
                contentText = "";
            }
            else {
                line1 += " "+contactInfo;
                contentText = message;
            }

            step = 10;
            long when = AppCore.now();
            AppCore.instance().putSetting("hasmissedchatnot", "true");

            Intent notificationIntent = null;
            step = 11;
            // While the count is 0 or 1, a tap opens the chat with this sender. From 2 on it opens
            // the inbox list, matching the empty contactInfo built above.
            if(chatNotifCount<=1) {
                step = 20;
                notificationIntent = new Intent(this, Chat.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                notificationIntent.putExtra("action", "chat");
                notificationIntent.putExtra("tofrom", tofrom);
                notificationIntent.putExtra("tofromname", Call.getContactName(tofrom, true));
                notificationIntent.putExtra("message", "");
            }
            else {
                step = 22;
                notificationIntent = new Intent(this, ChatInboxList.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            }
            step = 23;
            PendingIntent mCellPendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, AppConfig.pendingIntentFlags());

            Notification notification = null;

            if (AppConfig.apiLevel() > 26 ) {
                AppCore.instance().log(3, "EVENT, phoneservice PutChatNotifications build for apilevel gte 26");
                try {
                    Notification.Builder builder = new Notification.Builder(this, getChannelId(false));
                    builder.setContentTitle(line1);
                    builder.setContentText(contentText);
                    builder.setAutoCancel(true);
                    builder.setChannelId(getChannelId(false));
                    builder.setWhen(System.currentTimeMillis());
                    builder.setSmallIcon(R.drawable.icon_not_missed_chat);
                    builder.setLargeIcon(largeIcon);
                    builder.setContentIntent(mCellPendingIntent);
                    builder.setPriority(Notification.PRIORITY_HIGH);
                    builder.setSound(null);
                    if( AppConfig.apiLevel()>=31) {
                        builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
                    }
                    notification = builder.build();
                }catch (Throwable e) {
                    step = 24;
                    chatErrorCount++;
                    AppCore core = AppCore.instance();
                    ErrorLogger.logException(step, android.support.v4.media.b_2.a("phoneservice PutChatNotifications ("), ")", core, 3, e);
                    return;
                }
                step = 25;
            }
            else if (AppConfig.apiLevel() < 16) {

                if (AppConfig.apiLevel() >= 11) {
                    AppCore.instance().log(3, "EVENT, phoneservice PutChatNotifications build for apilevel gte 11");
                    step = 26;
                    notification = new Notification.Builder(this)
                      .setContentTitle(line1)
                      .setContentText(contactInfo)
                      .setTicker(sTickerText)
                      .setSmallIcon(R.drawable.icon_not_missed_chat)
                      .setLargeIcon(largeIcon)
                      .setContentIntent(mCellPendingIntent)
                      .getNotification(); // needs min api 11
                    step = 27;
                } else {
                    AppCore.instance().log(3, "EVENT, phoneservice PutChatNotifications build for apilevel old");
                    step = 28;
                    notification = new Notification(R.drawable.icon_not_missed_chat, sTickerText, when);

                    RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.chat_notification);
                    contentView.setImageViewResource(R.id.image, R.drawable.icon_not_missed_chat);
                    contentView.setTextViewText(R.id.text, line1);
                    contentView.setTextViewText(R.id.contact_info, contactInfo);
                    contentView.setTextViewText(R.id.date, time);
                    notification.contentView = contentView;
                    step = 29;
                    notification.contentIntent = mCellPendingIntent;
                    step = 30;
                }
            }
            else {
                AppCore.instance().log(3, "EVENT, phoneservice PutChatNotifications build for apilevel gte 16");
                try {
                    NotificationHelper.Builder builder = new NotificationHelper.Builder(this, getChannelId(false));
                    builder.setTitle(line1);
                    builder.setText(contentText);
                    builder.setAutoCancel(true);
                    builder.channelId = getChannelId(false);
                    long currentTimeMillis = System.currentTimeMillis();
                    Notification base = builder.notification;
                    base.when = currentTimeMillis;
                    base.icon = R.drawable.icon_not_missed_chat;
                    builder.setLargeIcon(largeIcon);
                    builder.contentIntent = mCellPendingIntent;
                    builder.priority = 1;
                    builder.setSound(null);
                    notification = builder.build();
                } catch (Throwable e) {
                    step = 24;
                    chatErrorCount++;
                    AppCore core = AppCore.instance();
                    ErrorLogger.logException(step, android.support.v4.media.b_2.a("phoneservice PutChatNotifications ("), ")", core, 3, e);
                    return;
                }
                step = 25;
            }

            notification.flags |= Notification.FLAG_AUTO_CANCEL|Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = 0xffff0000;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1500;

            step = 31;
            nManager.notify(23784985, notification);

            step = 32;
            // Runs only after notify succeeded. If any earlier step throws, chatNotified stays
            // false and the next message again shows the full contact and text.
            hidePhoneNotifications();
            chatNotified = true;
        }
        catch(Throwable e) {
            chatErrorCount++;
            AppCore core = AppCore.instance();
            ErrorLogger.logException(step, android.support.v4.media.b_2.a("phoneservice PutChatNotifications ("), ")", core, 3, e);
        }
    }


}
