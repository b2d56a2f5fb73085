package com.lanmelio.mizudroid.app;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.tunnel.AppConfig;
import app.tunnel.CallSession2;

import com.lanmelio.mizudroid.sipstack.SipStack;
import com.tvisiavoip.android.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.log.AppCore;
import app.log.FtpUploadThread;

/**
 * Service whose call, chat and presence state is mostly kept in static fields shared with the
 * activities. The volatile flags make writes from one thread visible to the others.
 */
public class PhoneService extends Service
{
    public static String accountName = "";
    public static volatile boolean hasSipStack;
    public static volatile boolean callActive2;
    public static volatile boolean chatActive;
    public static volatile boolean contactDetailsVisible;
    public static volatile boolean appVisible;
    public static volatile boolean callLogDetailsVisible;
    public static volatile boolean appInForeground;
    public static volatile boolean serviceActive;
    public static volatile boolean tabActVisible;
    public static volatile boolean clearDbFlag;
    public static volatile boolean audioRouteChanged;
    public static volatile boolean backgroundCallActive;
    public static volatile boolean connectionLost;
    public static volatile boolean serviceStopping;
    public static int callCounter;
    public static List<List<String>> db_phonelist = new ArrayList<>();
    public static String lastStatusMessage;
    public static volatile boolean phoneListChanged;
    public static long callStartTime;
    public static boolean callAnswered;
    public static boolean callActive;
    public static boolean audioRouted;
    public static boolean callEstablished;
    public static boolean closeCallActivity;
    public static boolean missedCallNotified;
    public static boolean notificationsSuppressed;
    public static String creditText;
    public static String callInfoText;
    public static String callDirection;
    public static long callSetupTime;
    public static boolean callRejected;
    public static String lastRegisterStatus;
    public static String lastEventText;
    public static boolean creditReceived;
    public static int finishCode;
    public static volatile boolean registered;
    public static volatile int loginState;
    public static int callEvent;
    public static String defaultCallerName;
    public static long intentWatchTime;
    public static long lastCallNotificationTime;
    public static String intentWatchNumber;
    public static boolean callStarted;
    public static long callTimestamp;
    public static boolean acceptRequested;
    public static boolean rejectRequested;
    public static boolean ignoreRequested;
    public static boolean presenceNotify;
    public static boolean contactSync;
    public static boolean contactRefreshPending;
    public static boolean newUserPending;
    public static String newUserId;
    public static String newUserFirstName;
    public static String newUserLastName;
    public static String newUserEmail;
    public static int ringingLine;
    public static String pushCallId;
    public static long pushRegisteredTime;
    public static HashMap<Integer, List<String>> callLines;
    public static int retryCount;
    public int restartCount = 0;
    public boolean counterInitialized = false;
    public boolean callCounterRead = false;
    public String callerNumber = "";
    public boolean connected = false;
    public boolean enabled = false;
    public boolean audioEnabled = false;
    public boolean mobileConnected = false;
    public boolean ringing = false;
    public boolean incomingCall = false;
    public long callEnd = 0L;
    public String lastStatus = "";
    /**
     * -5 means no line has been recorded yet. lastEventLine uses the same value.
     */
    public int lastStatusLine = -5;
    public String lastEventStatus = "";
    public String lastEventType = "";
    public int lastEventLine = -5;
    public int tickCount = 0;
    public boolean speaking = false;
    public int registerState = 0;
    public boolean autoRestart = true;
    public int timerInterval = 600;
    public long lastPingTime = 0L;
    public int lastEvent = 0;
    public int incomingCount = 0;
    public int inCall = 0;
    public int countX = 0;
    public int countW = 0;
    public int countV = 0;
    public String incomingAddr = "";
    public boolean callLogDisabled = false;
    public SipStack sipStack = null;
    public volatile FtpUploadThread audioEngine = null;
    public int reg = 0;
    public String lastCdrId = "";
    public String lastRingingId = "";
    public int lineCount = 0;
    public int activeCalls = 0;
    public int inCallCount = 0;
    public DozeReceiver dozeReceiver = null;
    public boolean timerStarted = false;
    public boolean autoStart = true;
    public long sip2startTime = 0L;
    public Handler handler = null;
    public long lastCallTime = 0L;
    public long sip2pingTime = 0L;
    public long presenceStartTime = 0L;
    public boolean firstStart = true;
    public boolean stopping = false;
    public long lastCdrTime = 0L;
    public String notificationType = "";
    public String notificationStatus = "";
    public String callStatus = "";
    public long lastActivityTime = 0L;
    public long aliveTime = 0L;
    public long aliveCounter = 1L;
    public long timex = 0L;

    /**
     * Handles one notification line from the SIP stack. The stages run one after another on the
     * same text, and most have their own try block, so a failure in one stage is logged and the
     * next stage still runs. CHATCOMPOSING and CHATREPORT have no own try block, so an exception
     * there skips all later stages. x records how far a stage got and is printed in the exception
     * log. A return in any stage ends the whole method, not just that stage.
     */
    public final void ProcessNotifications(String tmpmsg)
    {
        try
        {
            if (tmpmsg == null || tmpmsg.length() < 1) return;

            String message = tmpmsg;
            int processed = 0;
            int x = 0;

            try {
                message = tmpmsg.trim();
                // The prefix is 15 characters long. Example: "WPNOTIFICATION,STATUS,1,Ringing"
                // becomes "STATUS,1,Ringing".
                if (message.indexOf("WPNOTIFICATION,") == 0) message = message.substring(15);
                if (message.endsWith(",NEOL \r\n")) message = message.substring(0, message.length() - 8);
                // ",NEOL" is 5 characters long.
                if (message.endsWith(",NEOL")) message = message.substring(0, message.length() - 5);
                // Drops one trailing comma, so the last field does not split into an empty value.
                if (message.charAt(message.length() - 1) == ',') message = message.substring(0, message.length() - 1);
                // The close marker is ignored completely.
                if (message.equals("CLOSEDATA98222") || message.equals("CLOSEDATA98222\r\n"))
                {
                    return;
                }

                // callStatus is an instance field, not a local. Each stage below cuts it down
                // further (prefix, type, line, status), so every stage sees what the earlier
                // stages left. Reordering the stages changes which fields they read.
                callStatus = message.trim();
                // While registration is on ("register" is not "0") and the app is not connected,
                // the loading text is shown as "Connecting...".
                if (callStatus.indexOf("Loading application") >= 0
                        && !AppCore.getInstance().getSetting("register").equals("0")
                        && !getConfig().isConnected())
                {
                    AppCore.getInstance().log(1, "STATUS,-1,Connecting...");
                }

                // server contact list
                if (callStatus.indexOf("SERVERCONTACTS") >= 0) {
                    // Text containing "error" or "warning" in any case is only logged, and the
                    // whole method stops here.
                    if (callStatus.toLowerCase().indexOf("error") >= 0 || callStatus.toLowerCase().indexOf("warning") >= 0) {
                        AppCore.getInstance().log(2, "EVENT, phoneservice servercontacts: " + callStatus);
                        return;
                    }

                    AppCore.getInstance().processServerContacts(callStatus, "servercontacts");
                    processed = 1;
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice ProcessNotifications servercontacts", e);
            }

            //BLF notify
            try {
                if (callStatus.indexOf("BLF,") >= 0) {
                    if (callStatus.toLowerCase().indexOf("error") >= 0 || callStatus.toLowerCase().indexOf("warning") >= 0) {
                        AppCore.getInstance().log(2, "EVENT, phoneservice: " + callStatus);
                        return;
                    }

                    AppCore.getInstance().processBlf(callStatus);
                    processed = 1;
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice ProcessNotifications BLF", e);
            }

            // answer to a request: the result and the request are queued
            try {
                // The word must start within the first 30 characters, so "ANSWER" inside a later
                // payload does not count. indexOf finds only the first occurrence.
                if (callStatus.indexOf("ANSWER") >= 0 && callStatus.indexOf("ANSWER") < 30) {
                    AppCore.getInstance().log(4, "EVENT, answer received: " + callStatus);
                    processed = 1;
                    x = 1;
                    notificationType = "ANSWER";
                    int pos = callStatus.indexOf("ANSWER,");
                    // pos + 7 skips "ANSWER,". When ANSWER is at index 0, the text is left
                    // unchanged.
                    if (pos > 0) callStatus = callStatus.substring(pos + 7).trim();

                    x = 2;
                    pos = callStatus.indexOf("RESULT:");
                    if (pos > 0) callStatus = callStatus.substring(pos + 7).trim();
                    pos = callStatus.indexOf("REQUEST:");
                    // Worked example: "ANSWER,7,RESULT:ok,REQUEST:getx,EOFANSWER" becomes
                    // "7,RESULT:ok,REQUEST:getx,EOFANSWER", then "ok,REQUEST:getx,EOFANSWER". This
                    // gives result "ok," which is trimmed to "ok", and request "getx,EOFANSWER"
                    // which is cut to "getx". The prefixes are stripped only when pos > 0, so a
                    // marker at index 0 stays in the text.
                    if (pos > 0)
                    {
                        x = 3;
                        String udata = callStatus.substring(pos + 8).trim();
                        x = 4;
                        String rdata = callStatus.substring(0, pos).trim();
                        callStatus = rdata;
                        x = 5;
                        char last = rdata.charAt(rdata.length() - 1);
                        if (last == ',') {
                            x = 6;
                            callStatus = callStatus.substring(0, callStatus.length() - 1);
                        }
                        x = 7;
                        pos = udata.indexOf(",EOFANSWER");
                        if (pos > 0) {
                            x = 8;
                            udata = udata.substring(0, pos).trim();
                        }
                        x = 9;
                        synchronized (AppCore.answerResults)
                        {
                            if (AppCore.answerResults == null) AppCore.answerResults = "";
                            if (AppCore.answerRequests == null) AppCore.answerRequests = "";
                            // Results and requests are appended in pairs with the same "#[_]#"
                            // separator. The nth result therefore belongs to the nth request, and
                            // a reader splitting one string must split the other the same way.
                            if (AppCore.answerResults.length() > 0) AppCore.answerResults += "#[_]#";
                            if (AppCore.answerRequests.length() > 0) AppCore.answerRequests += "#[_]#";
                            AppCore.answerResults += callStatus;
                            AppCore.answerRequests += udata;
                            x = 40;
                        }
                    }
                    else
                    {
                        x = 3;
                    }
                }
                else
                {
                    x = 0;
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice ProcessNotifications req answer (" + Integer.toString(x) + ") ", e);
            }

            //CHAT composing: CHATCOMPOSING,clientID,sender,1/0
            if (callStatus.indexOf("CHATCOMPOSING") >= 0) {
                if (callStatus.toLowerCase().indexOf("error") >= 0 || callStatus.toLowerCase().indexOf("warning") >= 0) {
                    AppCore.getInstance().log(2, "EVENT, phoneservice CHATCOMPOSING: " + callStatus);
                    return;
                }

                // Needs four fields: type, client id, sender and the composing flag.
                String[] par = callStatus.split(",");
                if (par == null || par.length < 4) {
                    AppCore.getInstance().log(2, "ERROR, phoneservice CHATCOMPOSING_2: " + callStatus);
                    return;
                }

                String from = "";
                int clientID = par[1] != null && AppCore.isNumeric(par[1].trim()) ? AppCore.toInt(par[1].trim(), 0) : 0;
                if (par[2] != null) from = par[2].trim();
                int composing = par[3] != null && AppCore.isNumeric(par[3].trim()) ? AppCore.toInt(par[3].trim(), clientID) : 0;

                // The composing status is shown only when the flag is 1 and the chat screen is
                // active.
                if (composing == 1 && chatActive && Chat.instance != null) {
                    String str2 = from + " " + getResources().getString(R.string.composing) + "...";
                    AppCore.getInstance().log(3, "EVENT, " + str2);
                    Chat.instance.displayStatus(str2, "EVENT");
                }

                x = 56;
                processed = 1;
            }

            //Delivery Report
            if (callStatus.indexOf("CHATREPORT") >= 0) {
                String[] par = callStatus.split(",");
                if (par != null && par.length > 6) {
                    String sender = par[2];
                    String uid = par[3];
                    String oldid = par[6];
                    // Per-account, per-sender file. Example: account "100" and sender "200" give
                    // "chata___100___200.txt".
                    String filename = "chata___" + accountName + "___" + sender.trim() + ".txt";

                    if (sender.length() > 0 && uid != null && uid.length() > 0 && oldid != null && oldid.length() > 0) {
                        oldid = oldid.toLowerCase();
                        boolean refresh = false;
                        if (chatActive && Chat.peerNumber != null && Chat.peerNumber.equalsIgnoreCase(sender)
                                && Chat.messages != null && Chat.messages.size() > 0) {
                            for (int k = Chat.messages.size() - 1; k >= 0; k--) //from down to top, we should find it pretty quickly
                            {
                                String dt = Chat.messages.get(k).get(2);
                                if (dt == null || dt.length() < 1) continue;
                                if (AppCore.getInstance().extractId(dt).toLowerCase().indexOf(oldid) == 0) {
                                    Chat.messages.get(k).set(4, uid);
                                    if (chatActive && Chat.instance != null && Chat.peerNumber != null && Chat.peerNumber.equalsIgnoreCase(sender)) refresh = true;
                                    break;
                                }
                            }
                        }
                        else if (AppCore.fileExists(filename)) {
                            List<List<String>> tmp = AppCore.loadList(filename);
                            if (tmp != null && tmp.size() > 0) {
                                for (int k = tmp.size() - 1; k >= 0; k--) //from down to top, we should find it pretty quickly
                                {
                                    String dt = tmp.get(k).get(2);
                                    if (dt == null || dt.length() < 1) continue;
                                    if (AppCore.getInstance().extractId(dt).toLowerCase().indexOf(oldid) == 0) {
                                        tmp.get(k).set(4, uid);
                                        AppCore.saveList(tmp, filename);

                                        if (chatActive && Chat.instance != null && Chat.peerNumber != null && Chat.peerNumber.equalsIgnoreCase(sender)) {
                                            // Reached when the chat with this sender is open but
                                            // its in-memory list is empty. The list is reloaded so
                                            // the screen shows the stored change.
                                            Chat.messages = AppCore.loadList(filename);
                                            refresh = true;
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        if (refresh) Chat.instance.refreshList();
                    }
                }

                processed = 1;
            }

            //NEWUSER,id,firstName,lastName,email
            try {
                // Only handled with presence enabled. The values are stored in static fields, and
                // newUserPending is raised for other code to pick up.
                if (callStatus.indexOf("NEWUSER") >= 0 && AppCore.getInstance().isPresenceEnabled()) {
                    processed = 1;
                    x = 60;
                    if (callStatus.toLowerCase().indexOf("error") >= 0 || callStatus.toLowerCase().indexOf("warning") >= 0) {
                        AppCore.getInstance().log(2, "EVENT, phoneservice NEWUSER: " + callStatus);
                        return;
                    }

                    x = 61;
                    String cl = "";
                    int pos = callStatus.indexOf(",");
                    if (pos > 0) {
                        x = 62;
                        cl = callStatus.substring(pos + 1, callStatus.length()).trim();
                    }

                    x = 63;
                    // "".split(",") gives one element, so a line without a comma fails the length
                    // check below.
                    String[] par = cl.split(",");
                    if (par == null || par.length < 2) {
                        AppCore.getInstance().log(2, "ERROR, phoneservice NEWUSER_2: " + callStatus);
                        return;
                    }

                    x = 64;
                    String id = par[0];
                    String firstName = par[1];
                    // Last name and email are optional and default to empty.
                    String lastName = par.length > 2 ? par[2] : "";
                    String email = par.length > 3 ? par[3] : "";

                    newUserId = id;
                    newUserFirstName = firstName;
                    newUserLastName = lastName;
                    newUserEmail = email;
                    newUserPending = true;
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice ProcessNotifications presence NEWUSER (" + Integer.toString(x) + ") ", e);
            }

            //PRESENCE notify: PRESENCE,to,from,status
            try {
                if (callStatus.indexOf("PRESENCE") >= 0 && AppCore.getInstance().isPresenceEnabled()) {
                    processed = 1;
                    x = 60;
                    if (callStatus.toLowerCase().indexOf("error") >= 0 || callStatus.toLowerCase().indexOf("warning") >= 0) {
                        AppCore.getInstance().log(2, "EVENT, phoneservice presence: " + callStatus);
                        return;
                    }

                    x = 61;
                    String cl = "";
                    int pos = callStatus.indexOf(",");
                    if (pos > 0) {
                        x = 62;
                        cl = callStatus.substring(pos + 1, callStatus.length()).trim();
                    }

                    x = 63;
                    String[] par = cl.split(",");
                    if (par == null || par.length < 2) {
                        AppCore.getInstance().log(2, "ERROR, phoneservice presence_2: " + callStatus);
                        return;
                    }

                    x = 64;
                    String my = par[0];
                    String from = "";
                    if (par.length > 2) from = par[2];
                    // The third field is used when it is present and non-empty, otherwise the
                    // second. Example: "PRESENCE,100,Online" gives "online";
                    // "PRESENCE,100,200,Busy" gives "busy".
                    String status = ((from == null || from.length() < 1) && par[1] != null && par[1].length() > 0 ? par[1] : from).toLowerCase();

                    x = 67;
                    boolean changed = AppCore.getInstance().updatePresence(my, status);

                    x = 68;
                    // The contact list refresh is requested only when the presence value actually
                    // changed.
                    if (changed) contactRefreshPending = true;

                    x = 71;
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice ProcessNotifications presence (" + Integer.toString(x) + ") ", e);
            }

            // split the notification into type, status and data
            try {
                x = 81;
                notificationType = "";
                notificationStatus = "";

                // A leading "[...]" block is removed up to the first "]". Example: "[abc]
                // STATUS,1,Ringing" becomes "STATUS,1,Ringing".
                if (callStatus.charAt(0) == '[') //secure direct access
                {
                    int index = callStatus.indexOf("]");
                    if (index > 0) callStatus = callStatus.substring(index + 1, callStatus.length()).trim();
                }

                x = 82;
                // The first field is the type. Text without a comma is treated as an EVENT, and
                // callStatus is left as it is.
                int index = callStatus.indexOf(",");
                if (index > 0) {
                    x = 84;
                    notificationType = callStatus.substring(0, index).trim();
                    callStatus = callStatus.substring(index + 1, callStatus.length()).trim();
                } else {
                    notificationType = "EVENT";
                }

                x = 86;
                // Whitelist of notification types. Any type not listed ends processing here with
                // only a level 5 log, so a new type must be added here before any later stage can
                // see it.
                if (!notificationType.equals("STATUS") && !notificationType.equals("CDR") &&
                        !notificationType.equals("CHAT") && !notificationType.equals("SUBSCRIBE") &&
                        !notificationType.equals("NOTIFY") && !notificationType.equals("EVENT") &&
                        !notificationType.equals("ERROR") && !notificationType.equals("WARNING") && !notificationType.equals("POPUP")
                        && !notificationType.equals("CREDIT") && !notificationType.equals("REGISTER") && !notificationType.equals("RATING")
                        && !notificationType.equals("MWI") && !notificationType.equals("START") && !notificationType.equals("STOP")
                        && !notificationType.equals("ANSWER") && !notificationType.equals("PRESENCE") && !notificationType.equals("VREC")
                        && !notificationType.equals("SERVERCONTACTS") && !notificationType.equals("NEWUSER") && !notificationType.equals("INFO")
                        && !notificationType.equals("CHATREPORT") && !notificationType.equals("LINE") && !notificationType.equals("CHATCOMPOSING")
                        && !notificationType.equals("GROUP") && !notificationType.equals("SERVERCONTACTS"))
                {
                    AppCore.getInstance().log(5, "WARNING, unknown notification a: " + message);
                    return;
                }

                //grouped conference
                x = 87;
                // The peer list is field 2 after the type has been removed. It is applied only
                // while a call screen is active.
                if (notificationType.equals("GROUP") && callStatus.toLowerCase().indexOf("error") < 0) {
                    try {
                        String[] par = callStatus.split(",");
                        if (par != null && par.length > 2) {
                            String peerlist = par[2];
                            if (peerlist != null && peerlist.length() > 0 && callActive2 && Call.activeInstance != null) {
                                AppCore.getInstance().log(2, "EVENT, Group conference update peers to: " + peerlist);

                                TextView titleText = Call.activeInstance.titleText;
                                if (titleText != null) titleText.setText(peerlist);
                                TextView nameText = Call.activeInstance.nameText;
                                if (nameText != null) nameText.setText(peerlist);
                                TextView infoText = Call.activeInstance.infoText;
                                if (infoText != null) {
                                    infoText.setText("");
                                    Call.activeInstance.infoText.setVisibility(View.GONE);
                                }
                                TextView detailText = Call.activeInstance.detailText;
                                if (detailText != null) {
                                    detailText.setText("");
                                    Call.activeInstance.detailText.setVisibility(View.GONE);
                                }
                                if (Call.activeInstance.contactPhoto != null) {
                                    if (AppCore.getInstance().isDarkTheme(Call.activeInstance)) {
                                        Call.activeInstance.contactPhoto.setImageResource(R.drawable.default_contact_conf_black);
                                    } else {
                                        Call.activeInstance.contactPhoto.setImageResource(R.drawable.default_contact_conf_white);
                                    }
                                }
                            }
                        }
                    }
                    catch (Throwable e) {
                        AppCore.getInstance().logException(2, "phoneservice ProcessNotifications handle group conference", e);
                    }

                    processed = 1;
                }

                //voice recording filename: VREC,line,from,filename
                if (notificationType.equals("VREC")) {
                    String[] par = callStatus.split(",");
                    // Needs at least four fields after the type. The fourth field becomes column 5
                    // of the first phone list row.
                    if (par != null && par.length >= 4) {
                        String filename = par[3];
                        filename = (filename == null ? "" : filename).trim();
                        AppCore.getInstance().log(2, "EVENT, ProcessNotifications received call recording filename: " + filename);
                        List<List<String>> phonelist = db_phonelist;
                        if (phonelist != null && phonelist.size() > 0 && filename.length() > 0)
                        {
                            db_phonelist.get(0).set(5, filename);
                            phoneListChanged = true;
                        }
                    } else {
                        AppCore.getInstance().log(2, "ERROR, ProcessNotifications invalid call recording notification: " + callStatus);
                    }
                    processed = 1;
                }

                if (notificationType.equals("CREDIT")) {
                    x = 88;
                    creditReceived = true;
                    String credit = callStatus;
                    // Reformats credit text. Example: "12.5 min Currency=USD" becomes "12.5 USD".
                    // With no space in the text it stays as received.
                    if (AppConfig.brandId == 59) {
                        if (credit == null) credit = "";
                        credit = credit.trim();
                        int pos1 = credit.indexOf(" ");
                        if (pos1 > 0) {
                            String min = credit.substring(0, pos1).trim();
                            String currency = "";
                            int pos2 = credit.indexOf("Currency=");
                            if (pos2 > 0) {
                                currency = credit.substring(pos2 + 9);
                                if (currency == null) currency = "";
                                currency = currency.trim();
                                if (currency.length() > 0) currency = " " + currency;
                            }

                            if (min != null && min.length() > 0) credit = min + currency;
                        }
                    }
                    creditText = " " + credit;
                    processed = 1;
                }
                else if (notificationType.equals("RATING")) {
                    // Example: "0.02/min" is stored as " (0.02/min)".
                    Call.ratingText = " (" + callStatus.trim() + ")";
                    processed = 1;
                }
                else if (notificationType.equals("REGISTER") || notificationType.equals("MWI")) {
                    processed = 1;
                }

                x = 89;
                // Drops one more field, usually the line number, then takes the next field as the
                // status. Example: "STATUS,1,Ringing,rest" gives type "STATUS", then
                // "1,Ringing,rest", then status "Ringing" with callStatus "rest". Text from "(" on
                // is cut from the status, so "Registered (5)" becomes "Registered".
                int ind1 = callStatus.indexOf(",");
                if (ind1 > 0) callStatus = callStatus.substring(ind1 + 1, callStatus.length()).trim();

                x = 90;
                int index2 = callStatus.indexOf(",");
                if (index2 <= 0)
                {
                    notificationStatus = callStatus;
                }
                else
                {
                    x = 91;
                    notificationStatus = callStatus.substring(0, index2).trim();
                    callStatus = callStatus.substring(index2 + 1, callStatus.length()).trim();
                }

                x = 92;
                index2 = notificationStatus.indexOf("(");
                if (index2 > 0) {
                    x = 93;
                    notificationStatus = notificationStatus.substring(0, index2).trim();
                }

                x = 94;
                // An empty status or empty remaining data ends processing here. The log is written
                // only if no earlier stage marked the line as handled.
                if (notificationStatus.length() < 1)
                {
                    if (processed == 0) AppCore.getInstance().log(5, "EVENT, ignore notification b: " + message + " / " + callStatus + " / " + notificationType + " / " + notificationStatus);
                    return;
                }
                if (callStatus.length() < 1)
                {
                    if (processed == 0) AppCore.getInstance().log(5, "EVENT, ignore notification c: " + message + " / " + callStatus + " / " + notificationType + " / " + notificationStatus);
                    return;
                }
                x = 95;
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice ProcessNotifications more processing (" + Integer.toString(x) + ") ", e);
            }

            //cdr
            try {
                // The CDR fields are read from the full trimmed message (type at index 0), not
                // from callStatus. Index 1 is the line, 2 the number, 7 the duration in ms, 9 is
                // only logged, and 10 is the id used to detect duplicates.
                if (notificationType.equals("CDR")) {
                    x = 110;
                    AppCore.getInstance().logEvent("EVENT, phoneservice CDR received: " + message, 5);

                    if (message.indexOf(",") > 0) {
                        x = 112;
                        String[] fields = message.split(",");
                        x = 113;
                        String voicemail = "";
                        if (fields.length > 10) voicemail = fields[10];
                        if (voicemail == null) voicemail = "";

                        AppCore.getInstance().logEvent("EVENT, " + fields[9], 1);

                        String number = fields[2].trim();
                        if (number == null) number = "";

                        // Example: "200@host" becomes "200".
                        if (shouldStripDomain() && number.indexOf("@") > 0) number = number.substring(0, number.indexOf("@"));

                        // skip the same CDR received again within 3 seconds
                        x = 114;
                        // The same CDR id received again within 3000 ms is dropped. An empty id
                        // never counts as a repeat.
                        if (lastCdrTime != 0L && AppConfig.currentTimeMillis() - lastCdrTime < 3000L
                                && lastCdrId.length() > 0 && voicemail.length() > 0 && voicemail.equalsIgnoreCase(lastCdrId)) {
                            AppCore.getInstance().log(4, "EVENT, skip CDR, because it's same as the last one: " + voicemail);
                            return;
                        }

                        lastCdrTime = AppConfig.currentTimeMillis();
                        String durationText = fields[7];
                        lastCdrId = voicemail;

                        // Rounds milliseconds to the nearest second: 1499 gives 1, 1500 gives 2.
                        long duration = (AppCore.toInt(durationText, 0) + 500) / 1000;
                        if (callStarted && callActive2 && Call.activeInstance != null) {
                            SipStack stack = sipStack;
                            if (stack != null) {
                                String str = stack.getInfo();
                                if (str != null && str.length() > 0) Call.activeInstance.displayStatus(str, "EVENT", 2);
                            }
                        }

                        int activeline = AppCore.toInt(fields[1], -1);

                        // Call log type codes: "2" is an incoming call that was not answered and
                        // lasted under one second (raw under 500 ms), "1" is any other incoming
                        // call, and "0" is outgoing.
                        if (incomingCall)
                        {
                            x = 115;
                            incomingCall = false;
                            if (!callAnswered && duration < 1L) {
                                x = 116;
                                addToCallLog(number, "2", getConfig().lastCallDetails, duration, activeline);
                            }
                            else {
                                x = 117;
                                addToCallLog(number, "1", getConfig().lastCallDetails, duration, activeline);
                            }
                            callAnswered = false;
                            x = 118;
                        }
                        else
                        {
                            x = 119;
                            addToCallLog(number, "0", getConfig().lastCallDetails, duration, activeline);
                        }
                        callerNumber = "";
                        getConfig().lastCallDetails = "";

                        x = 120;
                        // Only calls longer than 45 seconds count as successful and increase the
                        // counter. Any shorter call sets the flag to false.
                        if (duration > 45L) {
                            x = 121;
                            int sc = AppCore.getInstance().getSettingInt("successfulcalls", 0) + 1;
                            AppCore.getInstance().setSetting("successfulcalls", Integer.toString(sc));
                            AppCore.getInstance().setSetting("lastcallsucceded", "true");
                        }
                        else {
                            AppCore.getInstance().setSetting("lastcallsucceded", "false");
                        }
                        x = 122;
                    }
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice CDR and save to call history (" + Integer.toString(x) + ") ", e);
            }

            //status
            try {
                // The video markers are checked on the full message, whatever the type.
                Call videoCall = Call.activeInstance;
                if (message.indexOf("VIDEO_REMOTE") >= 0 && videoCall != null) {
                    x = 150;
                    videoCall.startVideoPlayback();
                }
                videoCall = Call.activeInstance;
                if ((message.indexOf("VIDEO_CLOSE") >= 0 || message.indexOf("VIDEO,STOP") >= 0) && videoCall != null) {
                    x = 151;
                    videoCall.stopVideo();
                }

                // Only STATUS lines reach the call state handling below. CHAT lines go to
                // handleChat, and other types skip this part.
                if (!notificationType.equals("STATUS"))
                {
                    if (notificationType.equals("CHAT")) {
                        x = 199;
                        handleChat(notificationStatus, callStatus);
                    }
                }
                else
                {
                    // The line number comes from the second field of the full message. It is -1
                    // when that field is missing or not numeric. Lines start at 1, so values below
                    // 1 are treated as invalid.
                    int currentLine;
                    try {
                        String[] par = message.split(",");
                        if (par != null && par.length > 1 && AppCore.isNumeric(par[1])) {
                            currentLine = AppCore.getInstance().toInt(par[1], -1);
                        } else {
                            currentLine = -1;
                        }
                    } catch (Throwable e) {
                        AppCore.getInstance().logException(2, "ERROR, ProcessNotifications, get current line CallConnect" + message, e);
                        currentLine = -1;
                    }

                    Call lineCall = Call.activeInstance;
                    if (lineCall != null && currentLine > 0) lineCall.displayStatus(notificationStatus, "EVENT", 12);

                    if (notificationStatus.equals("CallConnect"))
                    {
                        callStatus.split(",");
                        if (currentLine < 1) {
                            AppCore.getInstance().log(2, "ERROR, ProcessNotifications, CallConnect: invalid line");
                        } else {
                            HashMap<Integer, List<String>> map = callLines;
                            // Entries are used only when they hold more than five elements. Index
                            // 3 holds the connect time and index 4 the disconnect time.
                            if (map != null && map.get(currentLine) != null && callLines.get(currentLine).size() > 5) {
                                callLines.get(currentLine).set(3, Long.toString(AppCore.getTimestamp()));
                            }
                            Call call1 = Call.activeInstance;
                            if (call1 != null) call1.updateLine(currentLine, false);
                        }
                    }

                    if (notificationStatus.equals("CallDisconnect"))
                    {
                        callStatus.split(",");
                        // activeCalls never drops below 0 here.
                        if (activeCalls > 0) activeCalls--;
                        if (callActive2) {
                            Call call1 = Call.activeInstance;
                            // If the incoming buttons are still visible at disconnect, the normal
                            // call buttons are shown instead.
                            if (call1 != null && call1.callButtons != null) {
                                View incoming = call1.incomingButtons;
                                if (incoming != null && call1.hangupLayout != null && incoming.getVisibility() == View.VISIBLE) {
                                    Call.activeInstance.callButtons.setVisibility(View.VISIBLE);
                                    Call.activeInstance.incomingButtons.setVisibility(View.GONE);
                                    Call.activeInstance.hangupLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        if (currentLine < 1) {
                            AppCore.getInstance().log(2, "ERROR, ProcessNotifications, CallDisconnect: invalid line");
                        }
                        else {
                            HashMap<Integer, List<String>> map = callLines;
                            if (map != null && map.get(currentLine) != null && callLines.get(currentLine).size() > 5) {
                                callLines.get(currentLine).set(4, Long.toString(AppCore.getTimestamp()));
                            }
                            Call call1 = Call.activeInstance;
                            if (call1 != null) call1.updateLine(currentLine, false);
                        }
                        if (callActive2) {
                            Call call1 = Call.activeInstance;
                            // When no lines remain, the hangup layout is hidden. INVISIBLE keeps
                            // its space in the layout.
                            if (call1 != null && call1.getLineCount() < 1) {
                                View hangup = Call.activeInstance.hangupLayout;
                                if (hangup != null && hangup.getVisibility() == View.VISIBLE) {
                                    Call.activeInstance.hangupLayout.setVisibility(View.INVISIBLE);
                                }
                            }
                        }

                        stopRingTone();
                    }

                    if (notificationStatus.equals("Call Finished"))
                    {
                        x = 152;
                        closeCallActivity = true;
                        callEnd = AppConfig.currentTimeMillis();
                        AppCore.getInstance().log(2, "EVENT, Phoneservice on call finished, closeCallAtivity set to TRUE");

                        x = 153;
                        Call call = Call.activeInstance;
                        if (call != null) {
                            ImageView hangupButton = call.hangupButton;
                            if (hangupButton != null) {
                                hangupButton.setImageResource(R.drawable.btn_close_txt);
                                Call.activeInstance.resetCallPage();
                            }
                        }
                        // After a finished call, redialCount is at least 1.
                        if (Call.redialCount < 1) Call.redialCount = 1;

                        try {
                            Call sensorCall = Call.activeInstance;
                            if (sensorCall != null) {
                                SensorManager sensorManager = sensorCall.sensorManager;
                                if (sensorManager != null) sensorManager.unregisterListener(sensorCall);
                            }
                            Call.activeInstance.sensorManager = null;
                        } catch (Throwable e) {
                            // the call screen may already be closed
                        }

                        x = 154;
                        callActive = false;
                        audioRouted = false;
                        // Notifications are refreshed unless they are suppressed or a missed call
                        // was already notified.
                        if (!notificationsSuppressed && !missedCallNotified) putNotifications(accountName);
                        callInfoText = "";
                        finishCode = 11950;
                        incomingAddr = "";
                        callCounterRead = false;
                        x = 155;
                    }

                    if (notificationStatus.equals("Finished"))
                    {
                        // The caller hung up while it was still ringing and unanswered.
                        if (ringing && !callAnswered) {
                            x = 160;
                            Call call = Call.activeInstance;
                            if (call != null) call.onCallerHangup();
                        }
                        callActive = false;
                        audioRouted = false;
                        ringing = false;
                        connected = true;
                        enabled = true;
                        audioEnabled = true;
                        mobileConnected = true;
                        callStartTime = 0L;
                        callInfoText = "";
                        incomingAddr = "";
                        callCounterRead = false;
                        callEvent = 1;
                        x = 161;
                    }

                    // Ringing and CallSetup share one path. par[4] is the call id. A repeated
                    // event for the id handled last only refreshes the Ringing display, so
                    // activeCalls and the line entry are not added twice.
                    if (notificationStatus.equals("Ringing") || notificationStatus.equals("CallSetup"))
                    {
                        // The whole notification text with spaces removed. Below it is compared
                        // with incomingAddr, so the same incoming notification text is not handled
                        // twice as a new incoming call.
                        String compactMessage = message.replace(" ", "");
                        callStarted = true;
                        // Clears the pending push call marker, so the next registration does not
                        // record a push registration time for this call.
                        pushRegisteredTime = -1L;
                        pushCallId = "";

                        String[] par = callStatus.split(",");
                        if (par == null || par.length < 3) {
                            AppCore.getInstance().log(3, "EVENT, ProcessNotifications, skip ringing event, because not enough parameters: " + callStatus);
                            return;
                        }
                        ringingLine = currentLine;
                        String from = par[4];
                        String lastId = lastRingingId;
                        if (lastId != null && lastId.length() > 0 && lastRingingId.equals(from)) {
                            AppCore.getInstance().log(2, "EVENT, " + notificationStatus + " already handled for: " + from);
                            if (notificationStatus.equals("Ringing")) {
                                Call call = Call.activeInstance;
                                if (call != null) call.displayStatus("Ringing", "STATUS", 3);
                            }
                            return;
                        }

                        lastRingingId = from;
                        // Counted only once per call id, because repeats return above.
                        activeCalls++;
                        callSetupTime = AppCore.getTimestamp();
                        if (par[0] == null) par[0] = "";

                        x = 163;
                        callerNumber = par[0].trim();
                        AppCore.getInstance().onIncomingCaller(callerNumber);

                        // A line entry is created only for a valid line and a non-empty caller
                        // number.
                        if (currentLine > 0) {
                            String number = callerNumber;
                            if (number != null && number.length() > 0) {
                                String contactName = par[3];
                                contactName = (contactName == null ? "" : contactName).trim();
                                // The name from the message is used unless it is empty or equal to
                                // the number. Then the name is looked up by number.
                                if (contactName.length() < 1 || contactName.equals(callerNumber)) {
                                    contactName = Call.getContactName(callerNumber, true);
                                }
                                if (callLines == null) callLines = new HashMap<>();
                                // callLines entry layout: 0 number, 1 call type, 2 creation time,
                                // 3 connect time, 4 disconnect time (both -1 until set), 5 empty,
                                // 6 call id, 7 and 8 "true", 9 contact name. The CallConnect and
                                // CallDisconnect handlers above write to indexes 3 and 4 by
                                // position.
                                ArrayList<String> tmp = new ArrayList<>();
                                tmp.add(0, callerNumber);
                                tmp.add(1, par[2]);
                                tmp.add(2, Long.toString(AppCore.getTimestamp()));
                                tmp.add(3, "-1");
                                tmp.add(4, "-1");
                                tmp.add(5, "");
                                tmp.add(6, from);
                                tmp.add(7, "true");
                                tmp.add(8, "true");
                                tmp.add(9, contactName);
                                callLines.put(currentLine, tmp);
                                Call call = Call.activeInstance;
                                if (call != null) call.updateLine(currentLine, false);
                            }
                        }

                        callActive = true;
                        audioRouted = false;
                        callEstablished = false;

                        if (AppConfig.brandId == 59) {
                            boolean nativeCallEnabled = AppConfig.nativeCallEnabled;
                            AppCore.getInstance().log(2, "EVENT, nativecall received is enabled: " + Boolean.toString(false));
                        }
                        String callType = par[2];

                        x = 164;
                        // The value "incomming" is kept as spelled. Any code comparing
                        // callDirection must use the same spelling.
                        callDirection = "outgoing";
                        // call type 2 is an incoming call
                        if (callType != null && callType.equals("2") && !compactMessage.equals(incomingAddr))
                        {
                            callDirection = "incomming";
                            if (callActive) {
                                Call call = Call.activeInstance;
                                if (call != null) {
                                    View incoming = call.incomingButtons;
                                    if (incoming != null && incoming.getVisibility() == View.GONE) {
                                        Call call1 = Call.activeInstance;
                                        View buttons = call1.callButtons;
                                        if (buttons != null && call1.hangupLayout != null) {
                                            buttons.setVisibility(View.GONE);
                                            Call.activeInstance.incomingButtons.setVisibility(View.VISIBLE);
                                            Call.activeInstance.hangupLayout.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }

                            // Only logs. A null stack within three hours (10800000 ms) of a
                            // recorded start is not reported. A negative difference, meaning the
                            // clock moved back, is reported.
                            if (sipStack == null && (AppCore.getInstance().sipStartTime == 0L
                                    || AppConfig.currentTimeMillis() - AppCore.getInstance().sipStartTime >= 10800000L
                                    || AppConfig.currentTimeMillis() - AppCore.getInstance().sipStartTime < 0L))
                            {
                                AppCore.getInstance().log(2, "ERROR,phoneservice process incoming call, SipStack is NULL, probably not started");
                            }

                            // While background calls are active, the incoming call is ignored and
                            // processing stops.
                            if (backgroundCallActive) {
                                AppCore.getInstance().log(4, "call ignored because WebRTC webphone is running and handling calls: " + callerNumber);
                                sipStack.ignore(-1);
                                return;
                            }

                            callTimestamp = 0L;

                            // Requests made from the notification buttons are applied here in the
                            // order accept, reject, ignore, and only the first one set takes
                            // effect. All three are cleared afterwards whether or not any was set.
                            // After reject or ignore, processing still goes on to the checks
                            // below.
                            if (acceptRequested) {
                                AppCore.getInstance().log(4, "call accepted because user clicked on notification: " + callerNumber);
                                callAnswered = true;
                                sipStack.accept(-1);
                                Call call = Call.activeInstance;
                                if (call != null) call.acceptCall();
                            }
                            else if (rejectRequested) {
                                AppCore.getInstance().log(4, "call rejected because user clicked on notification: " + callerNumber);
                                callAnswered = true;
                                sipStack.reject(-1);
                                Activity tabAct = TabAct.instance;
                                if (tabAct != null) tabAct.finish();

                                if (Call.activeInstance != null) {
                                    AppCore.getInstance().log(3, "EVENT, call finishing activity due to reject from notification");
                                    Call.activeInstance.finish();
                                }
                            }
                            else if (ignoreRequested) {
                                AppCore.getInstance().log(4, "call ignored because user clicked on notification: " + callerNumber);
                                callAnswered = true;
                                sipStack.ignore(-1);
                                Activity tabAct = TabAct.instance;
                                if (tabAct != null) tabAct.finish();

                                if (Call.activeInstance != null) {
                                    AppCore.getInstance().log(3, "EVENT, call finishing activity due to ignore from notification");
                                    Call.activeInstance.finish();
                                }
                            }

                            acceptRequested = false;
                            rejectRequested = false;
                            ignoreRequested = false;

                            stopRingTone();
                            x = 168;

                            // The blocked-caller check and the incoming-calls switch run after the
                            // notification requests. Each hangs up with the given reason and
                            // clears callStarted before returning.
                            String blockKey = Call.normalizeNumber(callerNumber);
                            if (blockKey != null && blockKey.length() > 0 && AppCore.getInstance().isBlocked(blockKey)) {
                                callStarted = false;
                                x = 169;
                                sipStack.hangup(-1, "Blocked caller");
                                AppCore.getInstance().log(4, "call dropped because blocked contact: " + callerNumber);
                                return;
                            }

                            x = 170;
                            // Default is 1. Only an explicit 0 turns incoming calls off.
                            if (AppCore.getInstance().getSettingInt("callreceiver", 1) == 0) {
                                callStarted = false;
                                x = 171;
                                sipStack.hangup(-1, "Incoming calls disabled");
                                AppCore.getInstance().log(4, "call dropped because incoming calls are disabled: " + callerNumber);
                                return;
                            }

                            x = 172;
                            AppCore.getInstance().log(4, "EVENT, phoneservice ProcessNotifications received incoming call, starting Call activity");
                            // Default is -1, so an unset value counts as enabled. Only 0 skips the
                            // video handling.
                            int videoCallback = AppCore.getInstance().getSettingInt("callbackonincomingvideo", -1);

                            if (videoCallback != 0) {
                                x = 173;
                                if (AppCore.getInstance().isVideoEnabled()) {
                                    x = 174;
                                    SipStack stack = sipStack;
                                    if (stack == null) {
                                        if (!(AppCore.getInstance().sipStartTime != 0L
                                                && AppConfig.currentTimeMillis() - AppCore.getInstance().sipStartTime < 10800000L
                                                && AppConfig.currentTimeMillis() - AppCore.getInstance().sipStartTime >= 0L)) {
                                            AppCore.getInstance().log(2, "WARNING,sipstack is null on incoming video call");
                                        }
                                    } else {
                                        stack.prepareAudio();
                                        AppCore.getInstance().log(2, "EVENT, Incoming call, isvideocall: " + Boolean.toString(false));
                                        String[] par2 = callStatus.split(",");
                                        // the caller asked to be called back with video
                                        if (par2 != null && par2.length > 11 && par2[11] != null && par2[11].equals("1")) {
                                            AppCore.getInstance().log(2, "EVENT, Incoming call, recall with video");
                                            x = 175;
                                            sipStack.enableAutorecall();
                                            x = 176;
                                            sipStack.hangup(-1, "recall with video");
                                            x = 177;
                                            new Handler().postDelayed(new CloseCallTask(), 700L);
                                            TabAct tabAct = TabAct.instance;
                                            if (tabAct != null) {
                                                tabAct.startVideoCall(par2[0]);
                                            } else {
                                                AppCore.getInstance().log(2, "ERROR, Incoming call, recall with video TabAct instance is NULL");
                                            }
                                        }
                                    }
                                }
                            }

                            x = 178;
                            ringing = true;
                            incomingCall = true;
                            callActive = true;
                            audioRouted = false;
                            callEstablished = false;
                            x = 179;
                            putCallDetails(currentLine);

                            AppCore.getInstance().setSetting("redial", callerNumber);
                            AppCore.getInstance().setSetting("lastincalltime", Long.toString(AppConfig.currentTimeMillis()));

                            boolean activityStarted = false;
                            // If the call screen already shows more than one line, it is not
                            // started again for this call.
                            if (callActive2 && callLines != null) {
                                Call call = Call.activeInstance;
                                if (call != null && call.getLineCount() > 1) {
                                    AppCore.getInstance().log(5, "EVENT, call activity already started " + callerNumber);
                                    activityStarted = true;
                                }
                            }

                            if (!activityStarted)
                            {
                                // decides whether the call screen is started directly or through a notification
                                int launchMode;
                                // launchMode: 1 below API 29, where activities can still be
                                // started from the background; 2 when the user acted within the
                                // last 10 seconds; 3 when the screen is on and both helpers return
                                // 1; 0 when the screen is off and the helpers return -1 and 0; -1
                                // in all other cases.
                                if (AppConfig.getSdkVersion() < 29) {
                                    launchMode = 1;
                                } else if (AppConfig.lastUserActionTime != 0L && AppConfig.currentTimeMillis() - AppConfig.lastUserActionTime < 10000L
                                        && AppConfig.currentTimeMillis() - AppConfig.lastUserActionTime >= 0L) {
                                    launchMode = 2;
                                } else if (isScreenOn() && getDefaultTimeout() == 1 && getCurrentState() == 1) {
                                    launchMode = 3;
                                } else if (!isScreenOn() && getDefaultTimeout() == -1 && getCurrentState() == 0) {
                                    launchMode = 0;
                                } else {
                                    launchMode = -1;
                                }

                                // Only mode 0 shows a notification instead of starting the call
                                // screen, and at most once per 10 seconds. A negative difference
                                // after a clock change also allows it. Otherwise the activity is
                                // started directly.
                                if (launchMode == 0 && (lastCallNotificationTime == 0L || AppConfig.currentTimeMillis() - lastCallNotificationTime > 10000L
                                        || AppConfig.currentTimeMillis() - lastCallNotificationTime < 0L)) {
                                    AppCore.getInstance().log(5, "EVENT, launch call activity notification " + callerNumber + " " + AppConfig.boolToString(callActive2) + " " + AppConfig.intToString(launchMode) + " " + AppConfig.boolToString(isScreenOn()) + "/" + AppConfig.intToString(getDefaultTimeout()) + "/" + AppConfig.intToString(getCurrentState()));
                                    lastCallNotificationTime = AppConfig.currentTimeMillis();
                                    sendNotification(getAppName(), "Incoming call from " + callerNumber);
                                } else {
                                    AppCore.getInstance().log(5, "EVENT, launch call activity intent " + callerNumber + " " + AppConfig.boolToString(callActive2) + " " + AppConfig.intToString(launchMode) + " " + AppConfig.boolToString(isScreenOn()) + "/" + AppConfig.intToString(getDefaultTimeout()) + "/" + AppConfig.intToString(getCurrentState()));
                                    Intent showIntent = new Intent(getApplicationContext(), Call.class);
                                    showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    showIntent.putExtra("number", callerNumber);
                                    showIntent.putExtra("type", "incomming");
                                    // For modes 0 and -1 with no notification in the last 20
                                    // seconds, the number and time are recorded so the start of
                                    // the activity can be watched. The notification time is then
                                    // reset to 0.
                                    if (launchMode < 1 && (lastCallNotificationTime == 0L || AppConfig.currentTimeMillis() - lastCallNotificationTime > 20000L
                                            || AppConfig.currentTimeMillis() - lastCallNotificationTime < 0L)) {
                                        lastCallNotificationTime = 0L;
                                        intentWatchNumber = callerNumber;
                                        intentWatchTime = AppConfig.currentTimeMillis();
                                        AppCore.getInstance().log(5, "EVENT, will watch for activity intent");
                                    }
                                    x = 180;
                                    // This flag is added only when a call screen is already
                                    // active.
                                    if (callActive2) {
                                        showIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                                    }
                                    getApplication().startActivity(showIntent);
                                }
                            }

                            x = 181;
                            // Only on API levels below 16, after a 100 ms delay.
                            if (AppCore.getApiLevel() < 16) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public final void run() {
                                        try {
                                            int state = AppCore.state;
                                            if (AppConfig.getSdkVersion() < 16) {
                                                PhoneService.this.putNotifications(PhoneService.accountName);
                                            }
                                        } catch (Throwable e) {
                                            // best effort only
                                        }
                                    }
                                }, 100L);
                            }
                        }

                        x = 182;
                        // Keeps the first incoming text for this call and does not overwrite it
                        // while it is set.
                        String addr = incomingAddr;
                        if (addr == null || addr.length() < 1) incomingAddr = compactMessage;
                    }

                    x = 184;
                    if (notificationStatus.equals("Starting call"))
                    {
                        callActive = true;
                        audioRouted = false;
                        callEstablished = false;
                        x = 185;
                        if (AppCore.getApiLevel() < 16) putNotifications(accountName);
                        callStarted = true;
                    }

                    x = 186;
                    if (notificationStatus.equals("Speaking"))
                    {
                        callStarted = true;
                        speaking = true;
                        if (ringing)
                        {
                            ringing = false;
                            stopRingTone();
                        }
                        audioRouted = true;
                        callEstablished = true;
                        incomingAddr = "";
                        x = 188;

                        // Reads the call counter once per call. callCounterRead is cleared again
                        // on "Call Finished" and "Finished".
                        if (!callCounterRead) {
                            SipStack stack = sipStack;
                            if (stack != null) {
                                CallSession2 session = stack.stack;
                                if (session != null) {
                                    callCounterRead = true;
                                    callCounter = session.getCallCount();
                                }
                            }
                        }

                        // With two or more active calls, the incoming buttons stay on screen
                        // because they may belong to another ringing line.
                        if (activeCalls < 2)
                        {
                            Call call = Call.activeInstance;
                            if (call != null) {
                                View incoming = call.incomingButtons;
                                if (incoming != null && incoming.getVisibility() == View.VISIBLE) {
                                    Call call1 = Call.activeInstance;
                                    View buttons = call1.callButtons;
                                    if (buttons != null && call1.hangupLayout != null) {
                                        buttons.setVisibility(View.VISIBLE);
                                        Call.activeInstance.incomingButtons.setVisibility(View.GONE);
                                        Call.activeInstance.hangupLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }

                    // "unregistered" also contains "registered", so it is excluded explicitly
                    // here.
                    if (notificationStatus.toLowerCase().indexOf("registered") >= 0 && notificationStatus.toLowerCase().indexOf("unregistered") < 0) {
                        if (AppCore.getInstance().pushState < 0) {
                            AppCore.getInstance().log(2, "WARNING, FCM MyFirebase push notifications were NOT set");
                        } else if (AppCore.getInstance().pushState == 0) {
                            AppCore.getInstance().log(2, "EVENT, FCM MyFirebase push notifications were DISABLED");
                        } else {
                            AppCore.getInstance().log(2, "EVENT, FCM MyFirebase push notifications were ENABLED");
                        }

                        String callId = pushCallId;
                        if (callId != null && callId.length() > 0) pushRegisteredTime = AppConfig.currentTimeMillis();

                        // Presence starts 11 seconds after the first registration. This is set
                        // only while the value is still 0.
                        if (presenceStartTime == 0L && AppCore.getInstance().isPresenceEnabled()) presenceStartTime = AppConfig.currentTimeMillis() + 11000L;

                        if (AppCore.getInstance().getSettingInt("ever_registered", 0) < 1)
                        {
                            AppCore.getInstance().setSetting("ever_registered", "1");
                        }

                        if (!AppConfig.isRestricted() && !hasActiveSessions())
                        {
                            AppCore.getInstance().onRegistered();
                        }

                        // Raises registerState to at least 4. It is never lowered here.
                        if (registerState < 4) registerState = 4;

                        // Unlike callCounterRead, which is reset when a call finishes, this is
                        // read only once per service instance.
                        if (!counterInitialized) {
                            SipStack stack = sipStack;
                            if (stack != null) {
                                CallSession2 session = stack.stack;
                                if (session != null) {
                                    x = 198;
                                    counterInitialized = true;
                                    callCounter = session.getCallCount();
                                }
                            }
                        }
                    }

                    if (notificationStatus.toLowerCase().indexOf("unregistered") >= 0 && AppCore.getInstance().isPresenceEnabled())
                    {
                        TabAct tabAct = TabAct.instance;
                        if (tabAct != null) tabAct.setSelectedPresence("Offline", "unregistered_event");
                    }
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice status processing inner (" + Integer.toString(x) + ") ", e);
            }

            //status text, popups and log upload feedback
            try {
                // When the remaining data still holds several fields, only the status word is
                // shown as text.
                if (callStatus.indexOf(",") > 0) callStatus = notificationStatus;

                x = 200;
                int index = notificationStatus.indexOf("[ep");
                if (index > 0) {
                    x = 201;
                    notificationStatus = notificationStatus.substring(0, index).trim();
                    callStatus = notificationStatus;
                }

                if (notificationType.equals("EVENT") || notificationType.equals("ERROR") || notificationType.equals("WARNING") || notificationType.equals("STATUS"))
                {
                    x = 202;
                    String status;
                    int bx = callStatus.indexOf("(");
                    if (bx <= 0) {
                        status = callStatus;
                    } else {
                        x = 203;
                        status = callStatus.substring(0, bx).trim();
                    }
                    status.equals("Speaking");

                    x = 204;
                    // Statuses starting with a digit are not stored. Otherwise the first letter is
                    // capitalized, so "ringing" becomes "Ringing".
                    if (!Character.isDigit(status.charAt(0)))
                    {
                        x = 205;
                        String str = status.substring(0, 1).toUpperCase() + status.substring(1);
                        if (notificationType.equals("STATUS"))
                        {
                            x = 206;
                            // "Deletable" and chat statuses never become lastStatus.
                            // lastStatusLine keeps its old value when the line field is not
                            // numeric, while lastEventLine falls back to -5, which marks no line.
                            if (!str.equals("Deletable") && str.indexOf("Chat") < 0)
                            {
                                lastStatus = str;
                                String[] par = message.split(",");
                                if (par != null && par.length > 1 && AppCore.isNumeric(par[1])) {
                                    lastStatusLine = AppCore.toInt(par[1], -5);
                                }
                            }
                        }
                        else
                        {
                            x = 207;
                            lastEventStatus = str;
                            lastEventType = notificationType;
                            String[] par = message.split(",");
                            if (par != null && par.length > 1 && AppCore.isNumeric(par[1])) {
                                lastEventLine = AppCore.toInt(par[1], -5);
                            } else {
                                lastEventLine = -5;
                            }
                        }
                    }
                    x = 208;
                }

                // A popup is shown on every screen whose visible flag is set and whose instance
                // exists. If none shows it, it is shown as a status on the main tab instead.
                if (notificationType.equals("POPUP"))
                {
                    x = 210;
                    boolean displayed = false;

                    if (callActive2) {
                        Call call = Call.activeInstance;
                        if (call != null) {
                            call.showToast(callStatus);
                            displayed = true;
                        }
                    }
                    if (tabActVisible) {
                        TabAct tabAct = TabAct.instance;
                        if (tabAct != null) {
                            tabAct.showToast(callStatus);
                            displayed = true;
                        }
                    }
                    if (chatActive) {
                        Chat chat = Chat.instance;
                        if (chat != null) {
                            chat.showToast(callStatus);
                            displayed = true;
                        }
                    }
                    if (contactDetailsVisible) {
                        ContactDetails contactDetails = ContactDetails.instance;
                        if (contactDetails != null) {
                            contactDetails.showToast(callStatus);
                            displayed = true;
                        }
                    }
                    if (callLogDetailsVisible) {
                        CallLogDetails callLogDetails = CallLogDetails.instance;
                        if (callLogDetails != null) {
                            callLogDetails.showToast(callStatus);
                            displayed = true;
                        }
                    }

                    x = 211;
                    if (displayed)
                    {
                        AppCore.getInstance().log(5, "EVENT, popup displayed");
                    }
                    else
                    {
                        AppCore.getInstance().log(5, "EVENT, popup NOT displayed, try to diaplay as notification");

                        TabAct tabAct = TabAct.instance;
                        if (tabAct != null) tabAct.displayStatus(callStatus, "EVENT");
                    }
                }

                //feedback for log sending
                x = 213;
                // These exact texts come from the log upload and are compared in full.
                if (callStatus.equals("FTP Upload Successful")) {
                    TabAct tabAct = TabAct.instance;
                    if (tabAct != null) {
                        x = 214;
                        tabAct.showAlert(getResources().getString(R.string.menu_send_log), getResources().getString(R.string.send_logs_msg), false);
                    }
                }
                if (callStatus.equals("FTP login failed.") || callStatus.equals("FTP Log upload failed")) {
                    TabAct tabAct = TabAct.instance;
                    if (tabAct != null) {
                        x = 215;
                        tabAct.showAlert(getResources().getString(R.string.menu_send_log), getResources().getString(R.string.send_logs_msg_failed), true);
                    }
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "phoneservice status processing (" + Integer.toString(x) + ") ", e);
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logException(2, "phoneservice ProcessNotifications", e);
        }
    }

}
