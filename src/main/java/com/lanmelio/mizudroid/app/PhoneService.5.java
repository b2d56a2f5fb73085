package com.lanmelio.mizudroid.app;

import android.app.Service;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;

import com.lanmelio.mizudroid.sipstack.SipStack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import opus.AppInfo;
import app.tunnel.AppConfig;
import app.tunnel.BackgroundInit;
import tunnel.SipPhone;
import app.log.AppCore;

public class PhoneService extends Service {
    /**
     * Runs BackgroundInit and then the recents recalculation, checking for cancellation between
     * steps. It returns null if cancelled and "ok" otherwise, including when an exception was
     * logged.
     */
    public final class RecalculateRecentsTask extends AsyncTask<String, Void, String> {
        @Override
        public final String doInBackground(String... strings) {
            try {
                Thread.currentThread().setName("AsyncTask RecalculateRecents");
                BackgroundInit.init();
                if (isCancelled()) return null;
                AppCore.getInstance().recalculateRecents(MyApplication.appContext, true, false);
                if (isCancelled()) return null;
            } catch (Throwable t) {
                AppCore.getInstance().logException(2, "phone RecalculateRecents doInBackground", t);
            }
            return "ok";
        }

        @Override
        public final void onPreExecute() {
        }

        @Override
        public final void onPostExecute(String result) {
        }
    }

    public static String accountName = "";
    public static volatile boolean appInForeground = false;
    public static volatile boolean active = false;
    public static volatile boolean sipStackRunning = false;
    public static volatile boolean fcmCheckDone = false;
    public static volatile boolean audioRouteChanged = false;
    public static int callCounter = 0;
    public static List<List<String>> pendingEvents = new ArrayList<List<String>>();
    public static List<List<String>> cachedPhoneList = new ArrayList<List<String>>();
    public static String defaultCallerName;
    public static volatile boolean callLogDirty = false;
    public static long callStartTime2 = 0;
    public static boolean debugLogging2;
    public static String lastAppVersion;
    public static String displayName2;
    public static volatile int defaultLogLevel;
    public static boolean longCallFlag = false;
    public static String lastCallNumber2;
    public static PhoneService instance = null;
    public static long lastCheckTime = 0;
    public static boolean callLogInProgress;
    public static boolean debugLogging = false;
    public static boolean acceptRequested = false;
    public static boolean voiceRecTempDisabledFlag = false;
    public static boolean contactRefreshPending = false;
    public static HashMap<Integer, List<String>> callLines = null;
    public static volatile boolean registerRequested = false;
    public static long lastRegisterAttempt;
    public static int canWakeup = 0;
    public static long lastAlarmTime = 0;
    public static long pollPeriod = 0;

    public int baseInterval = 25;
    public boolean alive = false;
    public String lastNumber = "";
    public int currentLine = -5;
    public int attempts = 0;
    public String displayedStatus = "";
    public boolean statusFlag = false;
    public boolean enabled2 = true;
    public long fastTimerStart = 0;
    public int sessionCount = 0;
    public int failCount = 0;
    public int callBoundTicks = 0;
    public boolean sipStackStarted = false;
    public SipStack sipStack = null;
    public int currentState = -1;
    public String incomingNumber = "";

    public String displayName = "";
    public DozeReceiver dozeReceiver = null;
    public boolean callLogFlushPending = false;
    public long lastActivity = 0;
    public boolean inCall = false;
    public long lastActivityTime = 0;
    public boolean autoReconnect = true;
    public long fcmCheckTicks = 0;
    public boolean foregroundStarted = false;

    public int autoStopOnPushSeconds = -1;

    public Handler handler = null;
    public long lastCallTime = 0;

	public long sipStartTime = 0;
	public boolean autoRestart = true;
    public boolean firstSettingsRun = true;
    public boolean firstSipStart = true;

    public boolean callLogEnabled = false;

    public int alarmMode = 0;

    public final void setProfileHeaders(int line) {
        try {
            boolean DEBUG = AppConfig.debug;
            String picurl = AppCore.getInstance().getString("profilepicture", false);
            // A stored picture value shorter than 2 characters, including an empty one, sends no
            // X-Profile header.
            if (picurl.length()<2) return;
            SipPhone phone = sipStack.phone;
            if (phone != null && phone.engine != null) phone.setCallSendHeader(line,"X-Profile: "+picurl);
        } catch (Throwable t) {
            AppCore.getInstance().logException(4, "phoneservice SetProfileHeaders", t);
        }
    }

    public final void startMainTimer() {
        try {
            lastCallTime = 0;

            if (handler == null) handler = new Handler();

            // -1 is the value used when the setting is absent.
            autoStopOnPushSeconds = AppCore.getInstance().getInt("autostoponpush", -1, false);

            autoRestart = true;
            firstSettingsRun = true;
            firstSipStart = true;

            // Removing any queued run first keeps repeated calls from scheduling the timer twice.
            // The first tick then follows after 1 ms.
            handler.removeCallbacks(mainTimerTask);
            handler.postDelayed(mainTimerTask, 1);

            AppCore.getInstance().log(3, "EVENT,phoneservice started main timer");

        } catch (Throwable t) {
            AppCore.getInstance().logException(3, "phoneservice StartMainTimer", t);
        }
    }

    public final void startSipStackAndRegister(boolean force, String reason) {

        try {

            AppCore.getInstance().logEvent("EVENT, phoneservice StartSipStackAndRegister because " + reason + " (" + AppConfig.boolString(force)+" / " + AppConfig.boolString(isSipStackRunning()) + " / " + Long.toString(SystemClock.elapsedRealtime()-lastRegisterAttempt) + ")",5);

            accountName = AppInfo.authName;
            if (accountName.length() < 1)
                accountName = AppInfo.username; //nincs auth name

            if (sipStack != null) {
                // An existing stack with active sessions is never restarted, even when force is
                // set. Tearing it down here would drop the calls in progress.
                if (hasActiveSessions()) {
                    AppCore.getInstance().logEvent("EVENT, phoneservice SipStack started c, skip StartSipStackAndRegister because in call",5);
                    return;
                }
            }

            // A call that arrives within 7000 ms of the last recorded register attempt is treated
            // as forced. The forced branch sets lastRegisterAttempt back to 0, so this only
            // applies if something else has set it in between.
            if (!force && (lastRegisterAttempt != 0) && (SystemClock.elapsedRealtime() - lastRegisterAttempt < 7000)) {
                force = true;
            }

            if (!force && ((sipStack == null) || !isSipStackRunning())) force = true;

            if (force) {
                initService();

                enabled2 = true;
                fastTimerStart = SystemClock.elapsedRealtime();

                currentState = -1;
                lastRegisterAttempt = 0;

                if (sipStack != null) {

                    try {
                        // When the server and account are unchanged, prepareRestart runs before
                        // the stop so the phone can reuse its state. When they have changed, the
                        // old stack is simply stopped. Any failure here is ignored so the stop
                        // still happens.
                        if (sipStack.phone != null && !(sipStack.phone.credentialsChanged(AppInfo.serverAddress, accountName))) {
                            AppCore.getInstance().logEvent("EVENT, credentials not changed " + AppInfo.serverAddress + " / " + accountName,5);
                            sipStack.phone.prepareRestart();
                        } else {
                            AppCore.getInstance().logEvent("EVENT, credentials changed " + AppInfo.serverAddress + " / " + accountName,5);
                        }
                    } catch (Throwable ignored) {
                    }

                    AppCore.getInstance().logEvent("EVENT, stopping sipstack a",5);

                    try {
                        sipStack.stop(true);
                    } catch (Throwable ignored) {
                    }

                    sipStackRunning = false;

                    try {
                        SipStack stack = sipStack;
                        try {
                            SipPhone phone = stack.phone;
                            // Gives the old phone a bounded wait to wind down before a new
                            // SipStack is created over it.
                            if (phone != null) phone.waitFor(2000);
                        } catch (Throwable t) {
                            stack.log(2, "SIPStack WaitFor");
                        }
                    } catch (Throwable ignored) {
                    }

                    sipStackRunning = false;
                }

                sipStartTime = 0;
                sipStackStarted = false;

                AppCore.getInstance().logEvent("EVENT, starting sipstack a",5);

                sipStack = new SipStack(getApplicationContext());
                // Profile headers are set on the new stack before start(), so they can apply from
                // the first request. Line -1 is passed as given.
                setProfileHeaders(-1);
                sipStack.start();

            } else {
                AppCore.getInstance().logEvent("EVENT, sipstack no need to (re)start",5);
            }

            AppCore.getInstance().putBoolean("isfirstrun", false);

            if (AppCore.getInstance().checkStatus(false))
                AppCore.getInstance().onStatusOk();
            else
                AppCore.getInstance().onStatusFailed("ret " + Integer.toString(AppCore.statusCode));

            // This is set even when nothing was restarted and even when checkStatus failed.
            // Callers read it as "a start was requested", not as "registered".
            sipStackRunning = true;
            registerRequested = false;

            AppCore.getInstance().logEvent("EVENT, phoneservice SipStack started b, StartSipStackAndRegister exec", 5);

            if (AppConfig.debug) ;

            if (sipStack != null && sipStack.phone != null) {
                callCounter = sipStack.phone.getCallCounter();
            }
            // Accounts are reported only after an actual (re)start, not on the no-op path.
            if (force) reportRegisterAccounts();
        } catch (Throwable t) {
            AppCore.getInstance().logException(3, "phoneservice SipStack start", t);
        }
    }

    public final void stopSipStack() {

        try {
            if (sipStack == null) return;

            try {
                hideChatNotifications();
                hidePhoneNotifications();
                AppCore.getInstance().logEvent("EVENT, phoneservice StopSipStack API_SaveSettings",4);
                SipStack stack = sipStack;
                try {
                    SipPhone phone = stack.phone;
                    // Settings are saved while the phone still exists, because the stack is
                    // stopped and dropped right after.
                    if (phone != null) phone.saveSettings(1);
                } catch (Throwable t) {
                    stack.log(2, "SIPStack SaveSettings");
                }
            } catch (Throwable t) {
                AppCore.getInstance().logException(2, "phoneservice StopSipStack a", t);
            }

            try {
                AppCore.getInstance().logEvent("EVENT, stopping sipstack c",5);
                sipStack.stop(true);
            } catch (Throwable t) {
                AppCore.getInstance().logException(2, "phoneservice StopSipStack b", t);
            }

            // After this, isSipStackRunning-style checks see no stack, and
            // startSipStackAndRegister will always force a new one.
            sipStack = null;
            defaultLogLevel = 2;
            sipStackRunning = false;
        } catch (Throwable t) {
            AppCore.getInstance().logException(2, "phoneservice StopSipStack", t);
        }
    }

    public final void onTrimMemoryRestart(int level, String source) {
        try {
            if (level == TRIM_MEMORY_RUNNING_LOW || level == TRIM_MEMORY_RUNNING_CRITICAL || level == TRIM_MEMORY_COMPLETE) {
                // Restarts only when the user has been idle for more than 300000 ms, or no user
                // action has been recorded yet.
                if (AppConfig.lastUserActionTime == 0 || SystemClock.elapsedRealtime() - AppConfig.lastUserActionTime > 300000) {
                    // Back-off between memory-pressure restarts grows with each restart.
                    // pollPeriod starts at 0 and lastAlarmTime at 0, so the first restart is
                    // allowed at once. After it the gap must exceed 1 × 300000 ms, after the
                    // second 2 × 300000 ms, and so on. pollPeriod is only ever increased here.
                    if (lastAlarmTime == 0 || SystemClock.elapsedRealtime() - lastAlarmTime > pollPeriod * 300000) {
                        if (!hasActiveSessions()) {
                            // A screen that is on still allows the restart when
                            // getDefaultTimeout() is below 1.
                            if (!isScreenOn() || getDefaultTimeout() < 1) {
                                if (!AppConfig.isBusy()) {
                                    lastAlarmTime = SystemClock.elapsedRealtime();
                                    pollPeriod++;
                                    AppCore.getInstance().log(2, "WARNING, Restarting SipStack because TRIM_MEMORY received from: " + source + " " + Integer.toString(level) + " " + Long.toString(pollPeriod));
                                    restartSipStack();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            AppCore.getInstance().logException(4, "phoneservice TrimMemory", t);
        }
    }

    public final void acceptPresenceRequest(String number, String name, String subject1, String subject2) {
        try {
            // Works on the static instance rather than this. The presence accept and contact save
            // are skipped entirely if the service, its stack or its phone is missing.
            if (PhoneService.instance == null) {
                AppCore.getInstance().log(2, "ERROR, AcceptPresenceRequest PhoneService.instance is NULL");
                return;
            }
            if (PhoneService.instance.sipStack == null) {
                AppCore.getInstance().log(2, "ERROR, AcceptPresenceRequest PhoneService.instance.sipStack is NULL");
                return;
            }
            if (PhoneService.instance.sipStack.phone == null) {
                AppCore.getInstance().log(2, "ERROR, AcceptPresenceRequest PhoneService.instance.sipStack.phone is NULL");
                return;
            }
            if (PhoneService.instance.sipStack.phone.engine != null)
                PhoneService.instance.sipStack.phone.acceptPresence(number);

            // A contact is created only when savetocontacts is above 0, the name differs from the
            // number, and no contact exists yet for that number.
            if (AppCore.getInstance().getInt("savetocontacts", 0, false) > 0) {
                //newuser logic
                if (!name.equals(number)) {
                    String su = Call.getContactName(number, false);
                    if (su == null || su.length() < 1) {
                        AppCore.getInstance().log(4, "EVENT, Create new contact on NEWUSER event: " + number + "; name: " + name);
                        if (TabAct.instance == null) {
                            AppCore.getInstance().log(2, "ERROR,PresenceRequest save contact TabAct instance is NULL");
                        } else
                            TabAct.instance.saveNewContactWithName(number, name, subject1, subject2);
                    }
                }
            }
        } catch (Throwable t) {
            AppCore.getInstance().logException(2, "phoneservice AcceptPresenceRequest", t);
        }
    }

    public final void addToCallLog(String number, String type, String recFilename, long duration, int line) {

        try {

            if (defaultCallerName == null) defaultCallerName = "";
            String contactName = PhoneService.defaultCallerName;

            AppCore.getInstance().log(5, "EVENT, phoneservice AddToCallLog init " + number + " / " + type);

            if (callLogFlushPending) {
                flushPendingCallLog("from Call Finished");
                callLogFlushPending = false;
            }

            if (voiceRecTempDisabledFlag && !AppInfo.voiceRecording) {
                if (sipStack == null)
                    AppCore.getInstance().log(2, "ERROR, phoneservice AddToCallLog disable temporary voicerec: sipstack is NULL");
                else {
                    sipStack.connect(0, 0);
                    voiceRecTempDisabledFlag = false;
                }
            }

            callLogInProgress = true;

            // Only a single-character mode other than "3" records anything. Any other value skips
            // the whole log, but callLogInProgress stays set.
            if (AppInfo.callLogMode != null && AppInfo.callLogMode.length() == 1 && !AppInfo.callLogMode.equals("3")) {

                // In the 'I' build variant only a log save is requested, and nothing is written to
                // the call log.
                if (AppConfig.buildVariant == 'I') {
                    AppCore.getInstance().saveLogsRequested = true;
                    return;
                }

                if (callLines != null) {
                    // Element 9 of the line's entry overrides the default caller name when it is
                    // non-empty. The entry is then removed for any line, so the data is used once
                    // per call.
                    if (line > 0 && callLines.get(line) != null)
                        if (callLines.get(line).get(9) != null && callLines.get(line).get(9).length() > 0)
                            contactName = callLines.get(line).get(9);
                    try {
                        callLines.remove(line);
                    } catch (Throwable tt) {
                        AppCore.getInstance().logException(3, "phoneservice AddToCallLog inner EP", tt);
                    }
                }

                AppCore.getInstance().getInt("successfulcalls", 0, false);

                AppCore.getInstance().logEvent("EVENT, phoneservice CDR added; AddToCallLog(); number: " + number + "; name: " + contactName + "; type: " + type + "; recording filename: " + recFilename + "; duration: " + duration, 5);

                String time;
                String realcaller = "";

                if (number != null && number.length() > 0)
                {
                    // The stored start time is consumed and reset, so a later call without its own
                    // start time falls back to now instead of reusing it.
                    long time_ = callStartTime2;
                    if (time_ <= 0)
                        time_ = AppCore.now();
                    callStartTime2 = 0;

                    // This method only ever sets the flag, never clears it.
                    if (duration > 10) longCallFlag = true;

                    String durationStr = "";

                    // format the duration as mm:ss
                    try {
                        // Duration in seconds becomes a zero-padded mm:ss string: 125 gives
                        // "02:05", 0 gives "00:00", 754 gives "12:34". Minutes are not capped, so
                        // 6000 gives "100:00".
                        long min = duration / 60;
                        long sec = duration % 60;

                        if (min >= 10) durationStr = "";
                        else durationStr = "0";

                        if (min == 0) durationStr = durationStr + "0:";
                        else durationStr = durationStr + Long.toString(min) + ":";

                        if (sec < 10) durationStr = durationStr + "0" + Long.toString(sec);
                        else durationStr = durationStr + Long.toString(sec);
                    } catch (Throwable tt) {
                        AppCore.getInstance().logException(3, "phoneservice AddToCallLog calc duration", tt);
                    }

                    if (recFilename == null) recFilename = "";

                    //realcaller calculation
                    List<String> dinfo = AppCore.getInstance().getDisplayInfo();

                    if (dinfo != null && dinfo.size() > 0 && dinfo.get(0) != null && dinfo.get(0).length() > 0) {
                        String dn = dinfo.get(6);
                        if (dn == null) dn = "";
                        String dname = dinfo.get(0);
                        if (dname == null) dname = "";

                        // Element 6 of the display info is preferred, with element 0 as the
                        // fallback. A value starting with "@" is not stripped, because indexOf
                        // must be above 0.
                        if (dn.length() > 0) realcaller = dn;
                        else if (dname.length() > 0) realcaller = dname;

                        // strip the domain only if the account user names are unique without it
                        if (realcaller.indexOf("@") > 0) {
                            ArrayList<String> alist = new ArrayList<String>();
                            if (AppCore.accountList != null) {
                                for (int i = 0; i < AppCore.accountList.size(); i++) {
                                    String userPart = AppCore.accountList.get(i).get(0);
                                    if (userPart != null && userPart.length() > 0) {
                                        if (userPart.indexOf("@") > 0) userPart = userPart.substring(0, userPart.indexOf("@"));
                                        alist.add(userPart);
                                    }
                                }
                            }
                            if (alist.size() > 0) {
                                if (new HashSet<String>(alist).size() == alist.size()) {
                                    realcaller = realcaller.substring(0, realcaller.indexOf("@"));
                                }
                            }

                        }
                    }

                    // Get correct contact name
                    String correctContactName = Call.getContactNameFromNumber(number);
                    // "-1" stands for "no contact" in the stored entry and in the check further
                    // down.
                    if (correctContactName==null || correctContactName.trim().length()<1)
                        correctContactName = "-1";

                    // Pending events are updated only when the list already has entries. An empty
                    // list never receives its first item here.
                    if (pendingEvents != null && pendingEvents.size() > 0) {
                        List<String> item = new ArrayList<String>();

                        String cn = contactName;
                        if (cn == null || cn.length() < 1)
                            cn = number;

                        time = Long.toString(time_);

                        long tmp = AppCore.now();

                        long ms;

                        // keep only the leading digits of the current time
                        if (tmp > 999999999999L) ms = (tmp / 1000000000L);
                        else if (tmp > 99999999999L) ms = (tmp / 100000000L);
                        else if (tmp > 9999999999L) ms = (tmp / 10000000L);
                        else if (tmp > 999999999L) ms = (tmp / 1000000L);
                        else if (tmp > 99999999L) ms = (tmp / 100000L);
                        else if (tmp > 9999999L) ms = (tmp / 10000L);
                        else if (tmp > 999999L) ms = (tmp / 1000L);
                        else if (tmp > 99999L) ms = (tmp / 100L);
                        else if (tmp > 9999L) ms = (tmp / 10L);
                        else ms = 1000L;

                        String regTime = Long.toString(ms);

                        // Only the first entry matching by number (element 1) or name (element 0),
                        // ignoring case, is replaced. The new entry goes to the front.
                        for (int i = 0; i < pendingEvents.size(); i++) {
                            if (pendingEvents.get(i) != null)
                                if (pendingEvents.get(i).get(1).equalsIgnoreCase(number) || (cn.length() > 0 && pendingEvents.get(i).get(0).equalsIgnoreCase(cn)))
                                {
                                    pendingEvents.remove(i);
                                    break;
                                }
                        }

                        item.add(0, cn);
                        item.add(1, number);
                        item.add(2, time);
                        item.add(3, type);
                        item.add(4, regTime);
                        item.add(5, correctContactName);

                        pendingEvents.add(0, item);

                        AppCore.getInstance().savePendingEvents();
                    }

                    // Modes "0" and "1" also add the call to the in-memory list, newest first.
                    if (AppInfo.callLogMode.equals("0") || AppInfo.callLogMode.equals("1")) {
                        ArrayList<String> item = new ArrayList<String>();
                        String cn = contactName;
                        if (cn==null || cn.length()<1) {
                            cn = Call.getContactName(number, false);
                        }
                        if (cn == null || cn.length() < 1)
                            cn = number;

                        time = Long.toString(time_);
                        {
                            item.add(0, cn);
                            item.add(1, number);
                            item.add(2, time);
                            item.add(3, type);
                            item.add(4, durationStr);
                            item.add(5, recFilename);
                            item.add(6, realcaller);

                            cachedPhoneList.add(0, item);

                            // trim the list back to 500 entries once it exceeds 1500
                            if (cachedPhoneList.size() > 1500) {
                                while (cachedPhoneList.size() > 500)
                                    cachedPhoneList.remove(cachedPhoneList.size() - 1);
                            }

                            callLogDirty = true;
                            AppCore.getInstance().putString("recalc_search_ct", "true");
                        }
                    }

                    // remember numbers that have no contact
                    if (correctContactName.trim().length() < 1 || correctContactName.equals("-1"))
                    {
                        String[] dispL = null;
                        boolean contains = false;

                        if (displayName2 != null && displayName2.length() > 0)
                            dispL = displayName2.split(",");
                        if (dispL != null)
                            for (int i = 0; i < dispL.length; i++) {
                                if (dispL[i].equalsIgnoreCase(number)) {
                                    contains = true;
                                    break;
                                }
                            }

                        if (!contains) {
                            if (displayName2.length() <= 0)
                                displayName2 = number;
                            else
                                displayName2 = displayName2 + "," + number;
                            debugLogging2 = false;
                            lastAppVersion = number;
                        }
                    }

                    if (type.equals("2"))
                        putCallNotifications(contactName, number);

                    // Recents are recalculated off the main thread after each logged call.
                    new RecalculateRecentsTask().execute("");

                    contactRefreshPending = true;

                    if (longCallFlag)
                        AppCore.getInstance().onLongCallFinished(Call.getContactNameFromNumber(number));

                    AppCore.getInstance().log(5, "EVENT,phoneservice AddToCallLog finished");
                }
            }
        } catch (Throwable t) {
            AppCore.getInstance().logException(3, "phoneservice AddToCallLog", t);
        }
    }

}
