/*
 * Runs the softphone's main tabbed screen. It hosts the dial pad, contact list and call log
 * fragments in a tab host, starts the phone service, and turns launch intents, shortcut extras,
 * notification actions and sip/callto links into settings changes, account switches or numbers in
 * the dial field. Many fields are static so the service and fragments can read launch data and the
 * live instance. After start, a posted requestPermissions may show the disclaimer; closing it or
 * permission result 14 clears disclaimerPending and then runs checkAccountSettings. displayStatus
 * colours the status line, and the options menu is rebuilt for each tab.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;

import opus.AppInfo;

import app.tunnel.AppConfig;
import app.tunnel.CallSession2;

import logging.ErrorLogger;

import app.log.AppCore;
import app.log.CallLogFragment;
import app.log.ContactListFragment;
import app.log.DialpadFragment;

import com.lanmelio.mizudroid.sipstack.SipStack;
import com.tvisiavoip.android.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every static field below is shared by all instances of this activity for the life of the
 * process. Values parsed from one launch intent therefore stay in place until a later intent
 * overwrites them.
 */
public class TabAct extends MyBaseFragmentActivity
{
    /**
     * Set to true when the extras carry control "otherapp" together with a non-blank action.
     * Within this class it is only ever set to true, never back to false.
     */
    static public boolean otherAppLaunch;
    /**
     * Trimmed and lower-cased only when control is "otherapp". The value "call" makes the dial pad
     * dial launchNumber, and "register" copies launchUsername and launchPassword into the
     * sipusername and password settings.
     */
    static public String launchAction = "";
    /**
     * Kept, trimmed, only when both username and password extras are non-blank; otherwise both
     * fields are reset to "" together, so one is never set without the other.
     */
    static public String launchUsername = "";
    static public String launchPassword = "";
    /**
     * Trimmed number from the "number" extra, or from the direct-share contact lookup; an absent
     * or blank value becomes "".
     */
    static public String launchNumber = "";
    static public String pendingNumber = "";

    /**
     * Last status text stored by displayStatus and used to pick its colour. While registration is
     * enabled, "Initialized" is not stored here, so the previous text stays on screen instead.
     */
    static public String currentStatusText = "";
    /**
     * Event kind passed to displayStatus, such as STATUS, EVENT, WARNING or ERROR; it chooses the
     * colour when no text-based rule matches first.
     */
    static public String currentStatusKind = "";
    /**
     * Holds the "register" setting as it was before menu item 22 overwrote it with "0".
     */
    static public String savedRegisterValue = "";

    static public String lastTabAction = "";
    /**
     * Positive while the permission disclaimer or permission request is under way.
     * checkAccountSettings returns at once while it is positive. onStart, onStop, onRestart,
     * onDestroy, onDisclaimerClose and permission result 14 set it back to 0.
     */
    static public int disclaimerPending;
    /**
     * checkAccountSettings acts only while this is 1, and it sets the value to 2 first, so the
     * account warnings are checked once until the value is set to 1 again.
     */
    static public int accountCheckState;
    /**
     * The activity currently on screen, used by dialogs and other classes. onCreate, onStart,
     * onResume and onResumeFragments set it; onDestroy clears it only if it still points to the
     * activity being destroyed, so a newer instance is kept.
     */
    public static TabAct instance;
    //-1=unanswered, 0=old version, 1=open, 2=rejected, 3=retry later, 4=accepted
    public static int permissionRationaleState = -1;

    /**
     * Created in onCreate, or in onNewIntent if still null. setupTabs adds its tabs in the order
     * phone, contacts, call log, so the indexes 0, 1 and 2 used by setCurrentTab throughout this
     * class refer to them.
     */
    public FragmentTabHost tabHost;

    /**
     * Read from the "tab" extra in setupTabs. The values "phone", "contacts" and "callhistory"
     * select a tab, and "chatinbox" opens the chat inbox after the tabs are built.
     */
    public String initialTab = "";

    /**
     * Raw "control" extra. Only the value "otherapp", trimmed and compared without case, has an
     * effect: it marks a launch by another app.
     */
    public String control = "";

    /**
     * The status line. It stays null until the layout is set, and displayStatus returns without
     * doing anything while it is null.
     */
    public TextView statusView = null;

    public TextView userView = null;

    /**
     * Set to false in setupTabs when the "register" setting is "0". displayStatus then stores even
     * the "Initialized" text as the current status.
     */
    public boolean registerEnabled = true;

    /**
     * updateEncryptionIcon shows at most one of this icon and the following one, depending on
     * PhoneService.callCounter.
     */
    public ImageView encryptIcon = null;

    public ImageView encryptIconProbably = null;

    public ImageView presenceIcon = null;

    public LinearLayout headerTextContainer = null;

    /**
     * Tapping it opens the presence selector, but only when the user was logged in at creation;
     * choosing "disable presence" removes that listener. onCreate also reads its background colour
     * into headerBackgroundColor.
     */
    public LinearLayout statusContainer = null;

    /**
     * Has the same presence-selector click handler as the status container, and loses it together
     * with that container's handler.
     */
    public LinearLayout appLogo = null;

    /**
     * When footer text is configured, onCreate gives this container a negative top margin equal to
     * the tab host's bottom margin, so the footer sits in the space kept free below the tabs.
     */
    public LinearLayout footerContainer = null;

    public TextView headerText = null;

    public TextView footerText = null;

    /**
     * Last menu passed to onPrepareOptionsMenu. The tab change listener uses it to rebuild the
     * items for the new tab; onDestroy clears and drops it.
     */
    public Menu optionsMenu = null;

    /**
     * One of "phone", "contacts", "callog", "speeddial" or "about". onPrepareOptionsMenu uses it
     * to pick the menu items, and treats an empty value like "phone". The "callhistory" tab extra
     * is stored here as "callog".
     */
    public String currentTabName = "";

    /**
     * Colour read from the status container's background when that background is a plain
     * ColorDrawable, otherwise 0. A white header makes neutral status text grey instead of white.
     */
    public int headerBackgroundColor = 0;

    /**
     * From the "shortcut_action" and "shortcut_destination" extras. handleShortcut dials the
     * destination for "call" and opens a chat with it for any other non-empty action.
     */
    public String shortcutAction = "";
    public String shortcutDestination = "";

    /**
     * Makes sure registerActivity runs only once for each creation of this activity; onDestroy
     * resets it.
     */
    public boolean setupDone = false;

    /**
     * Every timestamp below is SystemClock.elapsedRealtime in milliseconds, with 0 meaning "not
     * yet". This one blocks showing the disclaimer again for 1800000 ms, which is 30 minutes.
     */
    public long lastDisclaimerTime = 0L;
    /**
     * The OK, cancel and dismiss listeners of the permission dialog can all fire for a single
     * close. Each one returns if another ran within 3000 ms, so only one permission request is
     * made per close.
     */
    public long lastPermissionRetryTime = 0L;
    /**
     * Makes requestPermissions skip calls made within 8000 ms of the last request, unless the call
     * comes right after the disclaimer.
     */
    public long lastPermissionRequestTime = 0L;
    /**
     * Set when no permission was missing or when result 14 arrives. After 1860000 ms, which is 31
     * minutes, requestPermissions may ask again if the rationale state is below 2 or is 3.
     */
    public long lastPermissionSkipTime = 0L;
    /**
     * startPhoneService ignores calls that are not forced when they come less than 1200 ms after
     * the previous start.
     */
    public long lastServiceStartTime = 0L;
    /**
     * Created lazily by openSettings on the thread that calls it, and used only to post
     * stopServiceTask.
     */
    public Handler handler = null;

    /**
     * Posted 50 ms after openSettings starts the settings screen. It stops the SIP stack if the
     * service exists and then finishes this activity, so the settings screen replaces the tabs.
     */
    public Runnable stopServiceTask = new Runnable()
    {
        @Override
        public final void run()
        {
            try {
                AppCore.getInstance().log(4, "EVENT, tabs mUpdateTimeTask called");
                if (PhoneService.instance != null) {
                    AppCore.getInstance().log(4, "EVENT, tabs StopSipStack called");
                    PhoneService.instance.stopSipStack();
                }
                // The check avoids finishing an activity that is already on its way out, for
                // example when handleSettingsOnCreate has already finished it.
                if (!TabAct.this.isFinishing()) TabAct.this.finish();
            }
            catch (Throwable e) {
                AppCore.getInstance().logError(2, "tabs on UiTimer run", e);
            }
        }

    };

    /**
     * Number kept while camera permission is requested with code 1659. The permission result uses
     * it to start the video call and then clears it either way.
     */
    public String pendingVideoNumber = "";

    /**
     * The labels last shown by showPresenceSelector. Its click handler reads the chosen entry by
     * index from this array, so the array must not change while the dialog is open.
     */
    public String[] presenceOptions = null;

    /**
     * The last status and kind drawn by displayStatus. An identical pair that follows is ignored,
     * which saves work and colour changes on repeated updates.
     */
    public String lastStatusMessage = "";
    public String lastStatusKind = "";

    // handles sip:, callto:, artcl12: and webphone: links, optionally with account parameters
    public final void handleProtocolUri(Uri uri)
    {
        // Nothing happens unless the URI has a scheme and at least three characters. Schemes other
        // than sip, callto, artcl12 and webphone return at once.
        try {
            if (uri != null && uri.getScheme() != null && uri.toString().length() >= 3) {
                if (!uri.getScheme().equals("sip") && !uri.getScheme().equals("callto")
                        && !uri.getScheme().equals("artcl12") && !uri.getScheme().equals("webphone")) {
                    return;
                }

                String uriText = uri.toString();
                AppCore.getInstance().logAt("EVENT, tabs ProtocolHandler recUri: " + uriText, 5);

                String params = uriText.replace("sip://", "").replace("callto://", "");
                if (AppConfig.brandId == 27) {
                    params = params.replace("artcl12://", "");
                }

                // A link with neither "?" nor "=" is a plain address and changes no account. Such
                // a link goes straight to the dialling part below.
                if (params.indexOf("?") < 0 && params.indexOf("=") < 0) {
                    if (params.indexOf("@") < 0 && AppCore.getInstance().getString("sipusername", false).length() > 0) {
                        AppCore.getInstance().getString("password", false);
                    }
                } else {
                    // Account data is read only when "?" comes after at least one character. A
                    // string with "=" but no "?" gives -1 here and skips the account handling.
                    int queryPos = params.indexOf("?");
                    if (queryPos > 0) {
                        String[] pairs = params.substring(queryPos + 1).trim().split("&");
                        String currentUser = AppCore.getInstance().getString("sipusername", false);
                        String username = "";
                        String password = "";
                        String serverAddress = "";

                        // Each key is found by searching for the text in the pair, and its value
                        // is everything after the first "=". When a key appears twice, the later
                        // pair overwrites the earlier one.
                        for (int i = 0; i < pairs.length; i++) {
                            if (pairs[i] != null && pairs[i].indexOf("username=") >= 0) {
                                username = pairs[i].substring(pairs[i].indexOf("=") + 1);
                            } else if (pairs[i] != null && pairs[i].indexOf("password=") >= 0) {
                                password = pairs[i].substring(pairs[i].indexOf("=") + 1);
                            } else if (pairs[i] != null && pairs[i].indexOf("serveraddress=") >= 0) {
                                serverAddress = pairs[i].substring(pairs[i].indexOf("=") + 1);
                            }
                        }

                        // The index of each account list at position 0 holds its username.
                        // accountIdx stays -1, which leads to the new-account branch, unless a
                        // stored user is set, the link names a different user and a stored account
                        // with that username is found.
                        int accountIdx = -1;
                        if (currentUser.length() > 0 && !currentUser.equals(username)) {
                            for (int i = 0; i < AppCore.accounts.size(); i++) {
                                String accountName = AppCore.accounts.get(i).get(0);
                                if (accountName != null && accountName.equals(username)) {
                                    accountIdx = i;
                                    break;
                                }
                            }
                        }

                        if (accountIdx >= 0) {
                            // existing account: make it the active one
                            for (int i = 0; i < AppCore.accounts.size(); i++) {
                                List<String> account = AppCore.accounts.get(i);
                                // Position 1 of each account list holds "true" for the active
                                // account and "false" for the others; exactly the matched account
                                // is marked active here.
                                account.set(1, i == accountIdx ? "true" : "false");
                            }
                            // Reloads the settings of the account that is now active, or fills
                            // defaults when its file is missing. The cached call list is refreshed
                            // only when a call log file exists.
                            if (AppCore.fileExists(AppCore.getInstance().getSettingsFileName())) {
                                AppCore.loadSettings(AppCore.getInstance().getSettingsFileName());
                            } else {
                                Settings.initializeSettings(this, false);
                            }
                            if (AppCore.fileExists(AppCore.getInstance().getCallLogFileName())) {
                                PhoneService.cachedPhoneList = AppCore.loadCallLog(AppCore.getInstance().getCallLogFileName());
                            }
                        } else {
                            // new account with its own settings file
                            String fileName = "softphonesettings_" + Long.toString(SystemClock.elapsedRealtime()) + "_" + username;
                            // The new account takes its password and server from the link. The
                            // register interval, proxy, realm and username are copied from the
                            // current settings.
                            AppCore.addAccount(username, fileName, "softphonecalllog", password, serverAddress, username + "@" + serverAddress,
                                    AppCore.getInstance().getString("registerinterval", false), AppCore.getInstance().getString("proxyaddress", false),
                                    AppCore.getInstance().getString("realm", false), AppCore.getInstance().getString("username", false));

                            // These values are read before the settings map is replaced. They are
                            // written back right after initializeSettings, so they carry over into
                            // the new account's settings.
                            String auliansw = AppCore.getInstance().getString("auliansw", false);
                            String auliansw2 = AppCore.getInstance().getString("auliansw2", false);
                            String allCallCount = AppCore.getInstance().getString("allcallcount", false);
                            String currTunneledCall = AppCore.getInstance().getString("currtunneledcall", false);
                            String appName = AppCore.getInstance().getAppName();

                            HashMap<String, List<String>> map = AppCore.settingsMap;
                            if (map != null) {
                                // Locks the old map while clearing it. A fresh empty map then
                                // takes its place, so initializeSettings starts from defaults
                                // rather than from the previous account.
                                synchronized (map) {
                                    AppCore.settingsMap.clear();
                                    AppCore.settingsMap = null;
                                    AppCore.settingsMap = new HashMap<>();
                                }
                            }

                            Settings.initializeSettings(this, false);

                            AppCore.getInstance().putString("auliansw", auliansw);
                            AppCore.getInstance().putString("auliansw2", auliansw2);
                            AppCore.getInstance().putString("allcallcount", allCallCount);
                            AppCore.getInstance().putString("currtunneledcall", currTunneledCall);
                            AppCore.getInstance().putString("app_name", appName);

                            // From here on, settings are read from and saved to the new account's
                            // file.
                            AppCore.setSettingsFileName(fileName);
                            AppCore.getInstance().logAt("EVENT, TabAct ProtocolHandler Settings saved to file", 5);

                            List<List<String>> accounts = AppCore.accounts;
                            // With more than one account, the first account list is marked
                            // inactive before the active file's settings are loaded.
                            if (accounts != null && accounts.size() > 1) {
                                AppCore.accounts.get(0).set(1, "false");
                            }
                            AppCore.loadSettings(AppCore.getInstance().getSettingsFileName());
                        }

                        // Every key=value pair of the query is stored as a setting, including
                        // username, password and serveraddress. Empty pairs and pairs whose "=" is
                        // missing or at position 0 are skipped.
                        for (int i = 0; i < pairs.length; i++) {
                            if (pairs[i] != null && pairs[i].length() > 0) {
                                int eqPos = pairs[i].indexOf("=");
                                if (eqPos > 0) {
                                    AppCore.getInstance().putString(pairs[i].substring(0, eqPos), pairs[i].substring(eqPos + 1));
                                }
                            }
                        }

                        // A sipusername shorter than two characters is replaced by the username
                        // setting, so registration has an account name to use.
                        if (AppCore.getInstance().getString("sipusername", false).length() < 2) {
                            AppCore.getInstance().putString("sipusername", AppCore.getInstance().getString("username", false));
                        }

                        // the running stack registers the link's account
                        if (PhoneService.instance != null) {
                            PhoneService.instance.stopSipStack();
                            PhoneService.instance.startSipStackAndRegister(true, "protocolhandler");
                        }
                    }
                }

                // Marks the settings as loaded by the link handler. handleSettingsOnCreate turns
                // any positive state into -5 after reporting it.
                PhoneService.settingsLoadState = 6;

                String fullUri = uri.toString().trim();
                if (fullUri.length() < 1) return;

                // The whole URI is lower-cased and cut at the first "@". For example,
                // "sip:Bob@host" becomes "sip:bob", and "bob" ends up in the dial field.
                String lower = fullUri.toLowerCase();
                if (lower.indexOf("@") > 0) {
                    lower = lower.substring(0, lower.indexOf("@"));
                }

                if (lower.indexOf("sip:") != 0 && lower.indexOf("webphone:") != 0) {
                    // A callto number goes to the dial field and is called only after the user
                    // confirms, and only while registered with the dial pad shown. Otherwise it is
                    // kept in pendingDialNumber for later.
                    if (lower.indexOf("callto:") == 0) {
                        String number = lower.replace("callto:", "").trim();
                        if (number.length() > 0) {
                            if (PhoneService.getConfig().isRegistered() && DialpadFragment.current != null && tabHost != null) {
                                tabHost.setCurrentTab(0);
                                AppCore.getInstance().log(4, "EVENT, ProtocolHandler handle 2");
                                DialpadFragment.current.phoneNumberField.setText(number);
                                // The dialog shows the number. OK places the call through the
                                // current dial pad, and cancel leaves the number in the field
                                // without calling.
                                new AlertDialog.Builder(this)
                                        .setMessage(number)
                                        .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialog, int which) {
                                                if (DialpadFragment.current != null) DialpadFragment.current.placeCall();
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.btn_cancel), null)
                                        .show();
                            } else {
                                AppCore.getInstance().log(4, "EVENT, ProtocolHandler handle 3");
                                AppCore.getInstance().pendingDialNumber = number;
                            }
                        }
                    }
                } else {
                    // A sip or webphone link only fills the dial field and switches to the phone
                    // tab; it does not place a call.
                    String number = lower.replace("sip:", "").replace("webphone:", "").trim();
                    if (number.length() > 0) {
                        if (tabHost != null && DialpadFragment.current != null) {
                            tabHost.setCurrentTab(0);
                            AppCore.getInstance().log(4, "EVENT, ProtocolHandler handle 1");
                            DialpadFragment.current.phoneNumberField.setText(number);
                        } else {
                            // the link creates the main screen: dialled once the dial pad exists
                            AppCore.getInstance().pendingDialNumber = number;
                        }
                    }
                }
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs ProtocolHandler", e);
        }
    }

    /**
     * Stores the chosen presence, refreshes it, and sets the header icon. Nothing happens while
     * logged out, and "online" is refused while not registered.
     */
    public final void setSelectedPresence(String selectedPresence, String from)
    {
        try {
            AppCore.getInstance().log(3, "EVENT, tabs SetSelectedPresence called from: " + from);

            if (!AppCore.getInstance().isLoggedIn()) return;

            // A null or empty argument falls back to the stored presencestatus setting.
            if (selectedPresence == null || selectedPresence.length() < 1) {
                selectedPresence = AppCore.getInstance().getString("presencestatus", false);
            }

            if (selectedPresence.equalsIgnoreCase("online") && !PhoneService.getConfig().isRegistered()) {
                AppCore.getInstance().log(2, "EVENT, SetSelectedPresence called: online but softphone is not registered.");
                return;
            }

            AppCore.getInstance().putString("presencestatus", selectedPresence);

            AppCore.getInstance().refreshPresence("SetSelectedPresence_func");

            // Matching is done on the lower-cased text, so "Away" and "away" behave the same. An
            // unknown value stores the setting but leaves the icon image as it was.
            String lower = selectedPresence.toLowerCase();

            presenceIcon.setVisibility(View.VISIBLE);

            if (lower.equals("offline") || lower.equals("invisible")) {
                presenceIcon.setImageResource(R.drawable.presence_offline);
            } else if (lower.equals("away")) {
                presenceIcon.setImageResource(R.drawable.presence_idle);
            } else if (lower.equals("dnd")) {
                // The value "dnd" deliberately maps to the presence_away image, while "away" maps
                // to presence_idle.
                presenceIcon.setImageResource(R.drawable.presence_away);
            } else if (lower.equals("online")) {
                presenceIcon.setImageResource(R.drawable.presence_available);
            } else if (lower.equals("disable presence")) {
                AppCore.getInstance().log(2, "EVENT, SetSelectedPresence user disabled presence");
                AppCore.getInstance().putString("enablepresence", "0");

                showToast(getResources().getString(R.string.pres_disabled));
                presenceIcon.setVisibility(View.GONE);

                statusContainer.setOnClickListener(null);
                appLogo.setOnClickListener(null);
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs SetSelectedPresence", e);
        }
    }

    // starts the settings activity and finishes the tabs shortly after
    public final void openSettings(String startedFrom)
    {
        // Prefixes such as "appstart_3" are reduced to "appstart" before being passed as the
        // startedfrom extra. Other sources, such as "frommenu", pass through unchanged.
        try {
            AppCore.getInstance().log(4, "EVENT, tabs Settings (start settings and finish tabs) startedFrom: " + startedFrom);

            String from = startedFrom.indexOf("appstart") == 0 ? "appstart" : startedFrom;

            Intent intent = new Intent(this, Settings.class);
            intent.putExtra("startedfrom", from);
            startActivity(intent);

            try {
                // Removing earlier callbacks first means only one stopServiceTask is pending, even
                // if the settings screen is opened twice in quick succession.
                if (handler == null) handler = new Handler();
                handler.removeCallbacks(stopServiceTask);
                handler.postDelayed(stopServiceTask, 50L);
            }
            catch (Throwable e) {
                AppCore.getInstance().logError(2, "tabs StartUiTimer", e);
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs Settings", e);
        }
    }

    /**
     * Sends a plain-text share containing the store page for this package and the app name as
     * subject. Nothing is sent if the package name is shorter than two characters.
     */
    public final void shareApp()
    {
        try {
            String packageName = getPackageName();
            if (packageName == null || packageName.length() < 2) {
                AppCore.getInstance().log(2, "ERROR, tabs ShareApp can't get packgae name");
                return;
            }

            String packageUrl = "https://play.google.com/store/apps/details?id=" + packageName;
            String appName = AppCore.getInstance().getString("app_name", false);
            String text = getResources().getString(R.string.share_msg) + ": " + packageUrl;

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_SUBJECT, appName);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.menu_share) + " " + appName));
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs ShareApp", e);
        }
    }

    public final void startPhoneService(String from, boolean force)
    {
        try {
            // skip repeated start requests within a short time
            if (!force && lastServiceStartTime != 0L) {
                if (SystemClock.elapsedRealtime() - lastServiceStartTime < 1200L && SystemClock.elapsedRealtime() - lastServiceStartTime >= 0L) {
                    AppCore.getInstance().logAt("EVENT, skip StartPS", 5);
                    return;
                }
            }

            lastServiceStartTime = SystemClock.elapsedRealtime();

            // The service is started when it is marked as not started or has no instance.
            // Otherwise only a stopped SIP stack is restarted.
            if (!PhoneService.serviceStarted || PhoneService.instance == null) {
                AppCore.getInstance().log(3, "EVENT, start service from StartPS on " + from + " ("
                        + AppConfig.toStr(PhoneService.serviceStarted) + "/" + AppConfig.toStr(PhoneService.instance == null) + ")");

                PhoneService.startedAsForeground = false;
                Intent intent = new Intent(this, PhoneService.class);
                try {
                    // A plain start is tried first. On Android 8 and later it can throw when the
                    // app is in the background, and the catch then falls back to a foreground
                    // start, recording which kind succeeded in "lastsrvstart_wasforeground".
                    startService(intent);
                    AppCore.getInstance().putBoolean("lastsrvstart_wasforeground", false);
                }
                catch (Throwable e) {
                    if (AppConfig.sdkInt() >= Build.VERSION_CODES.O) {
                        AppCore.getInstance().log(2, "EVENT, failback to foreground service at tabact");
                        PhoneService.startedAsForeground = true;
                        try {
                            startForegroundService(intent);
                            AppCore.getInstance().putBoolean("lastsrvstart_wasforeground", true);
                        }
                        catch (Throwable e2) {
                            AppCore.getInstance().logError(4, "phoneservice foreground cannot be started from tabact", e);
                        }
                    } else {
                        AppCore.getInstance().logError(4, "phoneservice cannot be started from tabact", e);
                    }
                }
            }
            // the service runs, but its stack stopped when the main screen closed (mightStop): it registers again
            else if (PhoneService.instance.sipStack != null && !PhoneService.instance.sipStack.isStarted()) {
                PhoneService.instance.sipStack.start();
            }

            // Lifecycle callbacks call this on the main thread, so that thread is named "MainGUI"
            // in logs and thread dumps.
            Thread.currentThread().setName("MainGUI");
        }
        catch (Throwable e) {
            Log.e("MZTEST", "catch on ERROR, tabs create StartPS", e);
            AppCore.getInstance().logError(2, "tabs create StartPS", e);
        }
    }

    /**
     * Builds one line per stored account and shows them in a single-choice dialog with the active
     * account preselected. Choosing a different account switches settings and registration to it.
     */
    public final void showAccountSwitcher()
    {
        try {
            AppCore.getInstance().log(5, "EVENT, tabs SwitchAccountsPopup exec");

            if (AppCore.accounts == null) {
                AppCore.getInstance().log(5, "ERROR, tabs SwitchAccountsPopup accountsL is NULL");
                return;
            }

            List<String> serviceNames = new ArrayList<>();

            int activeIdx = 0;

            for (int i = 0; i < AppCore.accounts.size(); i++) {

                List<String> account = AppCore.accounts.get(i);

                // Account lists are read by position here: 0 username, 1 active flag, 5 server, 6
                // display name, 9 password, 11 SIP username.
                String newName = account.get(6);

                PhoneService service = PhoneService.instance;
                if (service != null && service.sipStack != null) {
                    String accountUsername = account.get(0);
                    String sipusername = account.get(11);
                    // The SIP username falls back to the account username when it is missing or
                    // blank.
                    if (sipusername == null || sipusername.trim().length() < 1 && accountUsername != null && accountUsername.trim().length() > 0) {
                        sipusername = accountUsername;
                    }
                    String password = account.get(9);
                    if (password == null) password = "";

                    SipStack sipStack = PhoneService.instance.sipStack;
                    String server = account.get(5);
                    CallSession2 sipApi = sipStack.sipApi;

                    String regstate;
                    if (sipApi == null) {
                        regstate = "SIP stack not initialized";
                    } else {
                        // The registration state is asked of the SIP API per account and appended
                        // to the display name, so the list shows each account's state next to its
                        // name.
                        regstate = sipApi.getRegState(server, password, accountUsername, sipusername, false, false);
                    }
                    if (regstate == null) regstate = "";

                    AppCore.getInstance().log(2, "EVENT, SwitchAccountsPopup account: " + account.get(6) + "; username: " + accountUsername + "; sipusername: " + sipusername + "; regstate: " + regstate);

                    if (regstate.length() > 0) newName = newName + " " + regstate;
                }

                serviceNames.add(newName);

                // If several accounts are marked "true", the last one is preselected; if none is,
                // the first entry is preselected.
                if (account.get(1).equals("true")) {
                    activeIdx = i;
                }
            }

            String[] names = serviceNames.toArray(new String[0]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.acc_switch_title));

            // The active index is captured in a final local so the click handler can tell whether
            // the choice actually changed.
            final int initialSelection = activeIdx;
            builder.setSingleChoiceItems(names, activeIdx, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int item) {

                    AppCore.getInstance().log(5, new StringBuilder("EVENT, tabs SwitchAccountsPopup selected: ").append(Integer.toString(item)).toString());

                    if (PhoneService.instance == null) {
                        AppCore.getInstance().log(5, "ERROR, tabs SwitchAccountsPopup PhoneService instance is NULL");

                    } else if (initialSelection != item) {
                        // Flags are rewritten only when the chosen account is not already active.
                        // The chosen account also gets "true" at position 7, and every other
                        // account is marked inactive.
                        if (AppCore.accounts.get(item).get(1).equals("false")) {

                            for (int i = 0; i < AppCore.accounts.size(); i++) {
                                List<String> account = AppCore.accounts.get(i);

                                if (i == item) {
                                    account.set(1, "true");
                                    AppCore.accounts.get(i).set(7, "true");
                                    AppCore.getInstance().log(2, "EVENT, tabs SwitchAccountsPopup, selected active account: " + AppCore.accounts.get(i).get(0));
                                } else {
                                    account.set(1, "false");
                                    AppCore.getInstance().log(2, "EVENT, tabs SwitchAccountsPopup, set as inactive account: " + AppCore.accounts.get(i).get(0));
                                }
                            }
                        }

                        AppCore.saveAccounts();

                        // The stack is stopped before the chosen account's settings are loaded.
                        // That way the restart below registers with the new values instead of the
                        // old ones.
                        PhoneService.instance.stopSipStack();

                        if (AppCore.fileExists(AppCore.getInstance().getSettingsFileName())) {
                            AppCore.getInstance().log(2, new StringBuilder("EVENT, SwitchAccountsPopup read settings file: ").append(AppCore.getInstance().getSettingsFileName()).toString());
                            AppCore.loadSettings(AppCore.getInstance().getSettingsFileName());
                        } else {
                            // When the chosen account has no settings file yet, defaults are
                            // filled and the username setting is taken from the account now marked
                            // active.
                            Settings.initializeSettings(TabAct.instance, false);

                            String username = "";
                            if (AppCore.accounts != null) {
                                for (int i = 0; i < AppCore.accounts.size(); i++) {
                                    if (AppCore.accounts.get(i).get(1).equals("true")) {
                                        username = AppCore.accounts.get(i).get(0);
                                        break;
                                    }
                                }
                            }

                            AppCore.getInstance().putString("username", username);
                        }

                        String newSipUsername = AppCore.settingsMap.get("sipusername").get(0);
                        String newPassword = AppCore.settingsMap.get("password").get(0);

                        AppInfo.setStatus("Account Switch");

                        // Restarts the stack and registers with the newly loaded settings. The
                        // header then shows the new SIP username.
                        PhoneService.instance.startSipStackAndRegister(true, "activityclick");

                        PhoneService.accountName = AppCore.getInstance().getString("sipusername", false);
                        TabAct.this.userView.setText(PhoneService.accountName);

                    } else {
                        AppCore.getInstance().log(5, "EVENT, tabs SwitchAccountsPopup active acocunts not changed; nothing to do");
                    }

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs SwitchAccountsPopup", e);
        }
    }

    public final void requestPermissions(boolean afterDisclaimer)
    {
        // Decides whether to ask for permissions now. If not, it only refreshes recents; if so, it
        // may show the disclaimer, a rationale dialog, or the system request with code 14.
        try {
            if (permissionRationaleState < 0) {
                permissionRationaleState = AppCore.getInstance().getInt("permissionrationale", 0, false);
                if (permissionRationaleState < 0) permissionRationaleState = 0;
            }

            boolean requestEnabled;
            // Decision order: a call right after the disclaimer always asks; a declined disclaimer
            // (2) never asks; the first request asks; repeats within 8 s are skipped; no earlier
            // skip asks; otherwise ask again after 31 minutes if the state is 0, 1 or 3.
            if (afterDisclaimer) {
                requestEnabled = true;
            } else if (permissionRationaleState == 2) {
                requestEnabled = false;
            } else if (lastPermissionRequestTime == 0L) {
                requestEnabled = true;
            } else if (SystemClock.elapsedRealtime() - lastPermissionRequestTime < 8000L && SystemClock.elapsedRealtime() - lastPermissionRequestTime >= 0L) {
                // onstart is called frequently; don't repeat the request too often
                requestEnabled = false;
            } else if (lastPermissionSkipTime == 0L) {
                requestEnabled = true;
            } else if (SystemClock.elapsedRealtime() - lastPermissionSkipTime > 1860000L) {
                // Example: state 4 (accepted), last request and last skip both 40 minutes ago.
                // None of the earlier rules apply, more than 31 minutes have passed, but 4 is
                // neither below 2 nor 3, so nothing is requested.
                requestEnabled = permissionRationaleState < 2 || permissionRationaleState == 3;
            } else {
                requestEnabled = false;
            }

            if (!requestEnabled) {
                // Even without a request, the dial pad's recents are refreshed. Pending events are
                // shown directly when present and the call log is not loading; otherwise a new
                // population task starts.
                if (DialpadFragment.current != null) {
                    AppCore.getInstance().log(5, "EVENT, no need for permission requests but load recents");

                    if (!PhoneService.callLogInProgress) {
                        List<List<String>> events = PhoneService.pendingEvents;
                        if (events != null && events.size() > 0) {
                            DialpadFragment.current.onRecentsPopulated();
                            return;
                        }
                    }
                    DialpadFragment.current.startPopulateTask();
                }
                return;
            }

            lastPermissionRequestTime = SystemClock.elapsedRealtime();

            // Marks the permission flow as busy so checkAccountSettings waits until the flow ends.
            if (disclaimerPending < 1) disclaimerPending = 1;

            // A value of 0 means granted. With contacts disabled, both contact values are set to
            // -1, so they count as missing but are never added to the request list.
            int recAudioPerm = ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO");
            int camPerm = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");

            int readContactsPerm;
            int writeContactsPerm;
            if (AppCore.getInstance().isContactsEnabled()) {
                readContactsPerm = ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS");
                writeContactsPerm = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_CONTACTS");
            } else {
                readContactsPerm = -1;
                writeContactsPerm = -1;
            }

            int notificationPerm;
            if (AppConfig.sdkInt() >= Build.VERSION_CODES.TIRAMISU) {
                notificationPerm = ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS");
            } else {
                // Before Android 13 there is no notification permission, so it is treated as
                // granted.
                notificationPerm = 0;
            }

            List<String> permissionsRequired = new ArrayList<>();

            if (recAudioPerm != 0) permissionsRequired.add("android.permission.RECORD_AUDIO");

            if (camPerm != 0) permissionsRequired.add("android.permission.CAMERA");

            if (AppCore.getInstance().isContactsEnabled()) {
                if (readContactsPerm != 0) permissionsRequired.add("android.permission.READ_CONTACTS");

                if (writeContactsPerm != 0) permissionsRequired.add("android.permission.WRITE_CONTACTS");
            }

            if (AppConfig.sdkInt() >= Build.VERSION_CODES.TIRAMISU && notificationPerm != 0) {
                permissionsRequired.add("android.permission.POST_NOTIFICATIONS");
            }

            // The outgoing-call permission is asked for only when dialer integration is switched
            // on.
            if (AppCore.getInstance().getInt("dialerintegration", 0, false) > 0 && ContextCompat.checkSelfPermission(this, "android.permission.PROCESS_OUTGOING_CALLS") != 0) {
                permissionsRequired.add("android.permission.PROCESS_OUTGOING_CALLS");
            }

            AppCore.getInstance().isCallerNumberInput();
            AppCore.getInstance().log(4, "EVENT, tabs request permission exec: fromdisclaimer: " + Boolean.toString(afterDisclaimer) + ", permissionrationale: " + Integer.toString(permissionRationaleState)
                    + " cucs: " + Boolean.toString(false)
                    + ", dialerintegration: " + Integer.toString(AppCore.getInstance().getInt("dialerintegration", 0, false)));

            // With both contact permissions granted, contacts and recents are loaded right away;
            // any other missing permissions are still requested further down.
            if (writeContactsPerm == 0 && readContactsPerm == 0) {
                if (DialpadFragment.current != null) {
                    AppCore.getInstance().log(5, "EVENT, tabs request permission already has permission for contacts");

                    if (!PhoneService.callLogInProgress && PhoneService.pendingEvents != null && PhoneService.pendingEvents.size() > 0) {
                        DialpadFragment.current.onRecentsPopulated();
                    } else {
                        DialpadFragment.current.startPopulateTask();
                    }
                } else {
                    AppCore.getInstance().log(2, "EVENT, tabs request permission Phone instance is NULL");
                }

            } else {
                // With contacts disabled, both values are -1, so this branch runs but the
                // disclaimer is never offered, because it also needs contacts enabled.
                if (permissionRationaleState == 2) {
                    //rejected
                    disclaimerPending = 0;
                    if (accountCheckState == 1) checkAccountSettings();
                    return;
                }

                boolean displayDisclaimer = false;
                if (!afterDisclaimer) {
                    // The disclaimer is offered at most every 30 minutes, only when not already
                    // coming from it, and only for rationale states 0, 1 or 3. If it shows, its
                    // buttons continue the flow.
                    if ((lastDisclaimerTime == 0L || SystemClock.elapsedRealtime() - lastDisclaimerTime >= 1800000L) && AppCore.getInstance().isContactsEnabled()) {
                        displayDisclaimer = permissionRationaleState < 2 || permissionRationaleState == 3;
                    }
                }
                if (displayDisclaimer && showDisclaimer()) return;
            }

            if (permissionRationaleState == 2) return;

            // Clears the app's pending permission code before a new request is made.
            AppCore.pendingPermissionCode = -1;

            if (!permissionsRequired.isEmpty()) {

                // A copy is taken for the delayed and dialog callbacks below, which may run after
                // this method has returned.
                final List<String> clonedPermissionsRequired = new ArrayList<>(permissionsRequired);

                // If the system says no rationale is needed for any of these permissions, the
                // request goes out directly with code 14. Otherwise an explanation is built first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(instance, "android.permission.RECORD_AUDIO")
                        && (!AppCore.getInstance().isContactsEnabled() || !ActivityCompat.shouldShowRequestPermissionRationale(instance, "android.permission.READ_CONTACTS"))
                        && (!AppCore.getInstance().isContactsEnabled() || !ActivityCompat.shouldShowRequestPermissionRationale(instance, "android.permission.WRITE_CONTACTS"))
                        && !ActivityCompat.shouldShowRequestPermissionRationale(instance, "android.permission.CAMERA")
                        && (AppConfig.sdkInt() < Build.VERSION_CODES.TIRAMISU || !ActivityCompat.shouldShowRequestPermissionRationale(instance, "android.permission.POST_NOTIFICATIONS"))) {

                    StringBuilder permText = new StringBuilder();
                    for (String permission : permissionsRequired) {
                        permText.append(permission);
                        permText.append("\t");
                    }
                    AppCore.getInstance().log(4, "EVENT, tabs request permission the following: " + permText.toString());

                    ActivityCompat.requestPermissions(this, permissionsRequired.toArray(new String[permissionsRequired.size()]), 14);

                } else {
                    String permList = AppInfo.appName + " requires the following permissions:\n";
                    if (recAudioPerm != 0) permList = permList + " - microphone recording (audio calls)\n";
                    if (camPerm != 0) permList = permList + " - camera (video calls)\n";
                    if (readContactsPerm != 0 || writeContactsPerm != 0) permList = permList + " - contacts (address book display)\n";
                    if (notificationPerm != 0) permList = permList + " - notifications (incoming calls)\n";

                    // Removes the trailing newline left by the last appended line.
                    if (permList.length() > 0) permList = permList.substring(0, permList.length() - 1);

                    if (afterDisclaimer) {
                        AppCore.getInstance().log(4, "EVENT, tabs request permissions after disclaimer: " + permList);

                        // After the disclaimer, the system request is posted with a 30 ms delay,
                        // so it runs once the current click handling has returned.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    ActivityCompat.requestPermissions(TabAct.this, clonedPermissionsRequired.toArray(new String[clonedPermissionsRequired.size()]), 14);
                                }
                                catch (Throwable e2) {
                                    AppCore.getInstance().logError(2, "tabs request permissions after disclaimer", e2);
                                }
                            }
                        }, 30L);

                    } else {
                        AppCore.getInstance().log(4, "EVENT, tabs request permissions: " + permList);

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(permList);
                        builder.setNegativeButton(instance.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                AppCore.getInstance().log(4, "EVENT, tabs request permissions5 click");

                                // Guard against a second request within 3000 ms, since OK, cancel
                                // and dismiss can follow one another for the same dialog.
                                if (lastPermissionRetryTime != 0L && SystemClock.elapsedRealtime() - lastPermissionRetryTime <= 3000L) return;
                                lastPermissionRetryTime = SystemClock.elapsedRealtime();

                                ActivityCompat.requestPermissions(TabAct.this, clonedPermissionsRequired.toArray(new String[clonedPermissionsRequired.size()]), 14);
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                AppCore.getInstance().log(4, "EVENT, tabs request permissions5 cancel");

                                if (lastPermissionRetryTime != 0L && SystemClock.elapsedRealtime() - lastPermissionRetryTime <= 3000L) return;
                                lastPermissionRetryTime = SystemClock.elapsedRealtime();

                                ActivityCompat.requestPermissions(TabAct.this, clonedPermissionsRequired.toArray(new String[clonedPermissionsRequired.size()]), 14);
                            }
                        });

                        // The dismiss listener needs API level 17 or later, so older devices rely
                        // on the OK and cancel listeners only.
                        if (AppConfig.sdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public final void onDismiss(DialogInterface dialogInterface) {
                                    AppCore.getInstance().log(4, "EVENT, tabs request permissions5 dismiss");

                                    if (lastPermissionRetryTime != 0L && SystemClock.elapsedRealtime() - lastPermissionRetryTime <= 3000L) return;
                                    lastPermissionRetryTime = SystemClock.elapsedRealtime();

                                    ActivityCompat.requestPermissions(TabAct.this, clonedPermissionsRequired.toArray(new String[clonedPermissionsRequired.size()]), 14);
                                }
                            });
                        }

                        AlertDialog alert = builder.create();
                        alert.setTitle("Permission request");
                        alert.setIcon(R.drawable.icon);

                        alert.show();
                    }
                }

            } else {
                // Nothing was missing. The skip time starts the 31-minute wait, the flow is marked
                // finished, and the account check runs if it is pending.
                lastPermissionSkipTime = SystemClock.elapsedRealtime();
                disclaimerPending = 0;
                if (accountCheckState == 1) checkAccountSettings();
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(3, "phone onstart contact call log permission request", e);
        }
    }

    public final void showVideoCallDialog(String number)
    {
        // Asks for the destination of a video call. The field is pre-filled with the last dialled
        // number when that is longer than one character, and a non-blank argument replaces it.
        try {
            AppCore.getInstance().logAt("EVENT, tabs VideoCall to: " + number, 3);

            String title = getResources().getString(R.string.menu_videocall);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Passing the root layout as parent lets the inflated dialog layout pick up layout
            // parameters; a null result ends the method.
            View theLayout = inflater.inflate(R.layout.adialog_video, (ViewGroup) findViewById(R.id.root_layout));
            if (theLayout == null) {
                AppCore.getInstance().log(2, "ERROR, tabs VideoCall adialog layout is NULL");
                return;
            }

            final EditText numberField = (EditText) theLayout.findViewById(R.id.number_videocall);

            builder.setView(theLayout);

            String lastdial = AppCore.getInstance().getString("redial", false);
            if (lastdial.trim().length() > 1) numberField.setText(lastdial.trim());

            if (number.trim().length() > 0) numberField.setText(number);

            builder.setPositiveButton(getResources().getString(R.string.menu_videocall), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    AppCore.getInstance().log(5, "EVENT, VideoCall ok onclick");
                    String dst = numberField.getText().toString();

                    // An empty destination shows an error toast and leaves the dialog's dismissal
                    // to the framework; a non-empty one goes through startVideoCall and its camera
                    // permission check.
                    if (dst != null && dst.length() > 0) {
                        TabAct.this.startVideoCall(dst);
                        return;
                    }

                    Context context = TabAct.this;
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.err_msg_15), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            final AlertDialog dialog = builder.create();

            dialog.setTitle(title);
            dialog.setIcon(R.drawable.btn_transfer_txt);

            dialog.show();

            // The listener is attached after show(), when the dialog has a window. Focusing the
            // field then keeps the soft keyboard visible.
            numberField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus && dialog.getWindow() != null) {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs VideoCall", e);
        }
    }

    public final void startVideoCall(String number)
    {
        try {
            // The number is stored first, because the permission result with code 1659 uses it to
            // start the call later.
            pendingVideoNumber = number;

            if (ContextCompat.checkSelfPermission(MyApplication.appContext, "android.permission.CAMERA") == 0) {
                AppCore.getInstance().startVideoCall(this, number);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                Toast toast = Toast.makeText(this, AppInfo.appName + " needs permission to make video calls", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            ActivityCompat.requestPermissions(TabAct.this, new String[]{"android.permission.CAMERA"}, 1659);
                        }
                        catch (Throwable e2) {
                            ErrorLogger.logException(1659, new StringBuilder("tabs VideoCallTabsCheckPermissison request permission inner run: "), "", AppCore.getInstance(), 2, e2);
                        }
                    }
                }, 3000L);

            } else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 1659);
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs VideoCallTabsCheckPermissison", e);
        }
    }

    @Override
    public final void onResumeFragments()
    {
        try {
            // Sets the live instance and marks the app resumed. It then starts the service, shows
            // a loading status, and may offer a rating, a shortcut or saving the last number.
            super.onResumeFragments();

            if (instance == null) {
                AppCore.getInstance().log(2, "WARNING, TabAct instance was set in onResumeFragments, becasue it was still NULL after onCreate");
            }
            instance = this;

            PhoneService.appResumed = true;

            PhoneService.createdTime = SystemClock.elapsedRealtime();

            AppCore.getInstance().logAt("EVENT, tabs onResume", 5);

            // Not forced, so a resume within 1200 ms of onCreate's forced start does nothing
            // further.
            startPhoneService("onResume", false);

            // if there is no status yet, display the loading text
            PhoneService service = PhoneService.instance;
            String lastError;
            // "Loading" is shown only when the service has no recorded error text, so an existing
            // error stays visible.
            if (service == null || (lastError = service.lastError) == null || lastError.trim().length() < 1) {
                displayStatus(getResources().getString(R.string.loading), "EVENT");
                AppCore.getInstance().log(2, "EVENT, display loading status");
            }

            // After 2000 ms, a registered client replaces the loading text with "Registered.".
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (PhoneService.getConfig().isRegistered()) {
                            TabAct.this.displayStatus("Registered.", "STATUS");
                        }
                    }
                    catch (Throwable e) {
                        AppCore.getInstance().logError(2, "DisplayStatusRun", e);
                    }
                }
            }, 2000L);

            boolean ratingDialogDisplayed = false;

            // Rating is offered only when not yet rated, the rating counter is at least 15, there
            // were more than three successful calls, and 1209600000 ms (14 days) have passed since
            // the last rating date.
            if (AppCore.getInstance().getInt("wasrated", 0, false) < 1 && AppCore.getInstance().countValue(AppCore.ratingKey()) >= 15) {
                int callSuccess = AppCore.getInstance().getInt("successfulcalls", 0, false);
                long lastRateDate = AppCore.parseDate(AppCore.getInstance().getString("lastratedate", false), 0L);
                if (callSuccess > 3 && AppCore.currentTime() - lastRateDate > 1209600000L) {
                    AppCore.getInstance().showRatingDialog(this);
                    ratingDialogDisplayed = true;
                }
            }

            // At most one prompt appears per resume: the rating dialog, a home-screen shortcut
            // offer, or the save-contact handling for the last number.
            if (!ratingDialogDisplayed && !PhoneService.pendingNotifyDone) {
                String pendingNumber = PhoneService.pendingNotifyText;
                if (pendingNumber != null && pendingNumber.length() > 0) {
                    // The shortcut offer needs more than two successful calls. After adding the
                    // shortcut, it is disabled both in settings and in memory so it is not offered
                    // again.
                    boolean offerShortcutHere = AppCore.getInstance().getInt("successfulcalls", 0, false) > 2;

                    if (offerShortcutHere && AppInfo.showShortcutOffer && AppCore.getInstance().canAddShortcut() && instance != null) {
                        AppCore.getInstance().addShortcut(instance);
                        AppCore.getInstance().putString("showaddshortcut", "false");
                        AppInfo.showShortcutOffer = false;

                    } else if (AppCore.getInstance().getSavedContactsOption() != 1) {
                        //offer to save contact's number
                        if (AppCore.getInstance().getString("savetocontacts", false).equals("1")) {
                            if (PhoneService.longCallFlag) {
                                offerSaveContact(PhoneService.pendingNotifyText);
                                PhoneService.pendingNotifyDone = true;
                                PhoneService.pendingNotifyText = "";
                            }
                        } else if (AppCore.getInstance().getString("savetocontacts", false).equals("2")) {
                            saveNewContactNoName(PhoneService.pendingNotifyText);
                            PhoneService.pendingNotifyDone = true;
                            PhoneService.pendingNotifyText = "";
                        }
                    }
                }
            }

            // With more than one account, the notification id is set to 1.
            if (AppCore.accountCount() > 1) {
                PhoneService.notificationId = 1;
            }

            AppCore.getInstance().logAt("EVENT, tabs resumed", 5);
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs resume", e);
        }
    }

    public final void checkAccountSettings()
    {
        // Runs only once per set-up (state 1) and not while the permission flow is busy. The state
        // moves to 2 before anything else, so a second call does nothing.
        if (accountCheckState != 1) return;
        if (disclaimerPending > 0) return;

        try {
            accountCheckState = 2;

            boolean directCallErr;
            // Whether the direct-call data is missing depends on the configured mode: the access
            // string when direct access is used, the direct call number otherwise.
            if (AppConfig.useDirectAccess) {
                directCallErr = AppInfo.directCallAccess == null || AppInfo.directCallAccess.length() <= 0;
            } else {
                directCallErr = AppInfo.directCallNumber == null || AppInfo.directCallNumber.length() <= 0;
            }

            // Each warning is shown once ever, because its display count is stored as "1" in the
            // settings before the message appears.
            if (directCallErr && AppCore.getInstance().getInt("directcalls_popup_display_count", 0, false) < 1) {
                AppCore.getInstance().putString("directcalls_popup_display_count", "1");
                AppCore.getInstance().showMessage(this, getResources().getString(R.string.warning), getResources().getString(R.string.warning_msg_1), true);
            }

            if (!directCallErr) {
                // The credentials warning is considered only when direct-call data is present, and
                // appears only when both username and password are empty.
                if ((AppInfo.userName == null || AppInfo.userName.length() <= 0)
                        && (AppInfo.password == null || AppInfo.password.length() <= 0)
                        && AppCore.getInstance().getInt("userpwd_popup_display_count", 0, false) < 1) {
                    AppCore.getInstance().putString("userpwd_popup_display_count", "1");
                    AppCore.getInstance().showMessage(this, getResources().getString(R.string.warning), getResources().getString(R.string.warning_msg_3), true);
                }
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(3, "TabAct CheckAccount", e);
        }
    }

    // explains why the permissions are needed; returns true if the dialog was displayed
    public final boolean showDisclaimer()
    {
        // Marks the permission flow as busy and records that the disclaimer was opened, state 1,
        // unless a later state is already stored.
        try {
            if (disclaimerPending < 1) disclaimerPending = 1;

            AppCore.getInstance().log(4, "EVENT, tabs disclaimer show");

            if (permissionRationaleState < 1) {
                permissionRationaleState = 1;
                AppCore.getInstance().putInt("permissionrationale", permissionRationaleState);
            }

            lastDisclaimerTime = SystemClock.elapsedRealtime();

            // A section is added for each permission still missing. When none is missing, false is
            // returned and requestPermissions goes on without a dialog.
            String message = getResources().getString(R.string.permission_rationale_header) + "\n\n";
            boolean permissionNeeded = false;

            if (AppCore.getInstance().isContactsEnabled() && (ContextCompat.checkSelfPermission(this, "android.permission.READ_CONTACTS") != 0
                    || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_CONTACTS") != 0)) {
                message = message + getResources().getString(R.string.permission_rationale_contacts) + "\n\n";
                permissionNeeded = true;
            }

            if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
                message = message + getResources().getString(R.string.permission_rationale_audio) + "\n\n";
                permissionNeeded = true;
            }

            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
                message = message + getResources().getString(R.string.permission_rationale_camera) + "\n\n";
                permissionNeeded = true;
            }

            if (AppConfig.sdkInt() >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
                message = message + getResources().getString(R.string.permission_rationale_notifications) + "\n\n";
                permissionNeeded = true;
            }

            if (!permissionNeeded) return false;

            Context context = instance;
            String title = context.getResources().getString(R.string.permission_rationale_title);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            TextView text = new TextView(context);
            ScrollView sv = new ScrollView(context);
            LinearLayout layout = new LinearLayout(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            sv.setLayoutParams(lp);
            layout.setLayoutParams(lp);
            layout.setOrientation(LinearLayout.VERTICAL);
            text.setLayoutParams(lp);
            sv.setPadding(10, 0, 10, 0);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            text.setTextColor(Color.WHITE);
            text.setText(AppCore.getInstance().formatText(message));

            // When the footer text contains "Privacy Policy", those words are turned into a link
            // to the configured policy page, or to a fallback when the resource is shorter than
            // three characters. LinkMovementMethod makes the link clickable.
            String footer = getResources().getText(R.string.permission_rationale_footer).toString();
            if (footer.contains("Privacy Policy")) {
                String policyUrl = context.getResources().getString(R.string.privacy_policy_uri);
                if (policyUrl == null || policyUrl.length() < 3) {
                    policyUrl = "https://www.softphone-vendor.example/portals/0/files/android_privacy_policy.html";
                }
                if (policyUrl.length() > 0) {
                    text.append(Html.fromHtml(footer.replace("Privacy Policy", "<a href=\"" + policyUrl + "\">Privacy Policy</a>")));
                    text.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    text.append(footer);
                }
            } else {
                text.append(footer);
            }

            layout.addView(text);
            sv.addView(layout);
            builder.setView(sv);
            // Back cannot close the dialog, so the user must choose one of its buttons.
            builder.setCancelable(false);

            AppCore.pendingPermissionCode = -1;

            // Each button calls cancel, so this listener and the dismiss listener below can both
            // run onDisclaimerClose for one close. That method only resets the pending flag and
            // schedules a check, so a repeat does little.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    TabAct.this.onDisclaimerClose("cancel");
                }
            });

            if (AppConfig.sdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        TabAct.this.onDisclaimerClose("dismiss");
                    }
                });
            }

            builder.setNegativeButton(context.getResources().getString(R.string.btn_decline), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Declined is stored as state 2. From then on, requestPermissions stops asking
                    // unless called right after the disclaimer.
                    permissionRationaleState = 2;
                    AppCore.getInstance().putInt("permissionrationale", permissionRationaleState);
                    dialog.cancel();
                    TabAct.this.onDisclaimerClose("rejected");
                }
            });

            builder.setNeutralButton(context.getResources().getString(R.string.btn_later), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Later is stored as state 3. The disclaimer can then return after 30 minutes,
                    // and the request after 31 minutes.
                    permissionRationaleState = 3;
                    AppCore.getInstance().putInt("permissionrationale", permissionRationaleState);
                    dialog.cancel();
                    TabAct.this.onDisclaimerClose("delayed");
                }
            });

            builder.setPositiveButton(context.getResources().getString(R.string.btn_agree), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    try {
                        AppCore.getInstance().log(4, "EVENT, tabs disclaimer close accepted");

                        // The flow is marked busy again before the dialog closes. The request
                        // posted 30 ms later also sets it, so the account check stays blocked
                        // until the permission result arrives.
                        if (disclaimerPending < 1) disclaimerPending = 1;

                        permissionRationaleState = 4;
                        AppCore.getInstance().putInt("permissionrationale", permissionRationaleState);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    TabAct.this.requestPermissions(true);
                                }
                                catch (Throwable e) {
                                    AppCore.getInstance().logError(2, "tabs Disclaimer PositiveButton internal", e);
                                }
                            }
                        }, 30L);

                        dialog.cancel();
                    }
                    catch (Throwable e2) {
                        AppCore.getInstance().logError(3, "tabs Disclaimer PositiveButton", e2);
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.setTitle(title);
            dialog.setIcon(R.drawable.icon);
            dialog.show();

            return true;
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "DisplayDisclaimer", e);
            return false;
        }
    }

    public final void displayStatus(String status, String eventKind)
    {
        try {
            // Shows a status text in the header and picks its colour. A null view, status or kind
            // is ignored, as is a repeat of the last pair.
            if (this.statusView == null || status == null || eventKind == null) return;

            if (lastStatusMessage != null && lastStatusMessage.equals(status) && lastStatusKind != null && lastStatusKind.equals(eventKind))
                return;
            lastStatusMessage = status;
            lastStatusKind = eventKind;

            // don't display status msgs if initial message was not displayed yet
            PhoneService service = PhoneService.instance;
            if (service != null && !service.initialStatusShown && status.toLowerCase().indexOf("loading") >= 0) {
                return;
            }

            // While registration is enabled, "Initialized" is dropped, so the screen keeps the
            // previous status text.
            if (!status.equals("Initialized") || !registerEnabled) {
                currentStatusText = status;
            }

            currentStatusKind = eventKind;

            boolean isCreditLow = false;
            // Example: "Registered. Credit: 1.50 USD" gives "1.50" (the text after "credit:" up to
            // the first space), which parses to 1.5 and is below 2, so the credit is low. A value
            // that cannot be parsed stays at 100 and is not low.
            if (status.toLowerCase().indexOf("credit:") >= 0) {
                String sub = status.substring(status.toLowerCase().indexOf("credit:") + 7).trim();

                if (sub.indexOf(" ") > 0) sub = sub.substring(0, sub.indexOf(" ")).trim();

                float credit = 100.0F;
                try {
                    credit = Float.parseFloat(sub.trim());
                }
                catch (Throwable e) {
                }

                if (credit < 2) isCreditLow = true;
            }

            String text = currentStatusText;
            String displayed;
            // Call-duration texts keep their numbers and only the label is translated. Texts
            // without a credit part are translated as a whole.
            if (text.toLowerCase().indexOf("call duration:") >= 0) {
                displayed = text.replace("Call duration: ", PhoneService.translate("Call duration: "));

            } else if (text.toLowerCase().indexOf("registered. credit:") < 0 && text.toLowerCase().indexOf("registered credit:") < 0) {
                displayed = PhoneService.translate(text);

            } else {
                // With low credit, the text up to ". " keeps the normal colour and the rest is
                // wrapped in a red paragraph. The method returns early, skipping the colour rules
                // below.
                if (isCreditLow && text.indexOf(". ") > 0) {
                    String redText = text.substring(0, text.indexOf(". ") + 2) + "<p style=\"color:#FF0000\">"
                            + text.substring(text.indexOf(". ") + 2) + "</p>";

                    this.statusView.setTextColor(Color.parseColor(AppCore.getInstance().getPresenceColor(this)));

                    Spanned spanned;
                    // The compact mode flag exists only on Android 7 and later; older versions use
                    // the one-argument form.
                    if (AppConfig.sdkInt() >= Build.VERSION_CODES.N) {
                        spanned = Html.fromHtml(redText, Html.FROM_HTML_MODE_COMPACT);
                    } else {
                        spanned = Html.fromHtml(redText);
                    }
                    this.statusView.setText(spanned);

                    return;
                }

                // make it red
                this.statusView.setTextColor(Color.parseColor("#FF0000"));

                String tmp = PhoneService.translate("Registered. Credit: ");
                // The translated label is used only when it is longer than three characters;
                // otherwise the English text stays.
                displayed = tmp != null && tmp.length() > 3 ? text.replace("Registered. Credit: ", tmp) : text;
            }

            this.statusView.setText(displayed);

            // Colour rules are tried in order: registered and call states take the presence
            // colour, "success" texts are green except for brand 58, STATUS and EVENT are neutral,
            // WARNING is amber, and errors are red. Other texts keep the previous colour.
            if (currentStatusText.equals("Registered") || currentStatusText.equals("Registered.") ||
                    currentStatusText.equals("InProgress") || currentStatusText.equals("Ringing") ||
                    currentStatusText.equals("InCall") || currentStatusText.equals("Speaking") ||
                    currentStatusText.equals("MidCall") || currentStatusText.indexOf("Speaking") >= 0 ||
                    currentStatusText.equals("Chat") || currentStatusText.indexOf("Registered") >= 0
            ) {
                this.statusView.setTextColor(Color.parseColor(AppCore.getInstance().getPresenceColor(this)));

            } else if (AppConfig.brandId != 58 && currentStatusText.toLowerCase().indexOf("success") >= 0) {
                this.statusView.setTextColor(Color.parseColor("#4EC200"));

            } else if (currentStatusKind.equals("STATUS") || currentStatusKind.equals("EVENT")) {
                if (headerBackgroundColor == Color.WHITE) {
                    this.statusView.setTextColor(Color.parseColor("#888888"));
                } else {
                    this.statusView.setTextColor(Color.parseColor("#FFFFFF"));
                }
                if (AppConfig.brandId == 58) {
                    this.statusView.setTextColor(Color.parseColor(AppCore.getInstance().getPresenceColor(this)));
                }

            } else if (currentStatusKind.equals("WARNING")) {
                this.statusView.setTextColor(Color.parseColor("#D28F00"));

            } else if (currentStatusKind.equals("ERROR") ||
                    currentStatusText.indexOf("Register Failed") >= 0 ||
                    currentStatusText.indexOf("Not registered") >= 0
            ) {
                this.statusView.setTextColor(Color.parseColor("#FF0000"));
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs DisplayStatus", e);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        try {
            try {
                // Order matters: the instance is set and the service started before the extras are
                // read. Settings are handled before the theme and layout, and setupTabs runs last,
                // after the views it uses have been found.
                super.onCreate(savedInstanceState);

                instance = this;
                disclaimerPending = 0;
                PhoneService.appResumed = true;
                PhoneService.createdTime = SystemClock.elapsedRealtime();

                if (PhoneService.instance != null) {
                    SipStack sipStack = PhoneService.instance.sipStack;
                    // Tells the stack that the user interface is active again.
                    if (sipStack != null) sipStack.setIdle(false);
                }

                AppCore.getInstance().log(2, "EVENT, Main app activity started appstart");
                AppCore.getInstance().log(3, "EVENT, tabs oncreate");
                AppCore.getInstance().initAppStart();

                if (AppConfig.brandId == 48) {
                    AppCore.getInstance().putString("displaynotification", "2");
                }

                // Records the main thread's id; onDestroy sets it to -100 when no screen is left.
                PhoneService.guiThreadId = Thread.currentThread().getId();

                // Forced, so the 1200 ms throttle cannot skip the start on creation.
                startPhoneService("onCreate", true);

                Bundle extras = null;
                if (getIntent() != null) {
                    extras = getIntent().getExtras();
                }

                if (extras != null) {
                    shortcutAction = extras.getString("shortcut_action");
                    shortcutDestination = extras.getString("shortcut_destination");
                    control = extras.getString("control");
                    launchAction = extras.getString("action");
                    launchUsername = extras.getString("username");
                    launchPassword = extras.getString("password");
                    launchNumber = extras.getString("number");
                    // a direct-share target (DirectShareService) calls the chosen contact
                    if ("call".equals(extras.getString("target_chooser_action"))) {
                        control = "otherapp";
                        launchAction = "call";
                        launchNumber = ContactListFragment.tagMap.get(extras.getString("target_chooser_contact_id"));
                    }

                    String startedBy = extras.getString("app_started_by");
                    // Push starts show a toast describing why the app opened, but only before
                    // startedByPush is set. The flag is then set, so later launches in the same
                    // process show nothing.
                    if (startedBy != null && startedBy.length() > 0) {
                        extras.putString("app_started_by", "done");

                        AppCore.getInstance().log(2, "EVENT, Main app activity started after FCM " + startedBy + " " + AppConfig.toStr(PhoneService.startedByPush));

                        if (!PhoneService.startedByPush && !startedBy.equals("done")) {
                            // "call" means an incoming call, and "fcm_message" a waiting message,
                            // which records the message time. "fcm" or "fcm_call" show the
                            // waiting-call text, and other values the listening text; both of
                            // those record the push time and the call time.
                            if (startedBy.equals("call")) {
                                showToast(getResources().getString(R.string.log_incomming_call) + "...");
                                AppCore.getInstance().log(1, "EVENT," + getResources().getString(R.string.log_incomming_call) + "...");

                            } else if (startedBy.equals("fcm_message")) {
                                showToast(getResources().getString(R.string.waiting_msg) + "...");
                                AppCore.getInstance().log(1, "EVENT," + getResources().getString(R.string.waiting_msg) + "...");
                                PhoneService.lastFcmMessageTime = SystemClock.elapsedRealtime();

                            } else {
                                if (!startedBy.equals("fcm_call") && !startedBy.equals("fcm")) {
                                    AppConfig.lastPushTime = SystemClock.elapsedRealtime();
                                    showToast(getResources().getString(R.string.listening_call) + "...");
                                    AppCore.getInstance().log(1, "EVENT," + getResources().getString(R.string.listening_call) + "...");
                                } else {
                                    AppConfig.lastPushTime = SystemClock.elapsedRealtime();
                                    showToast(getResources().getString(R.string.waiting_call) + "...");
                                    AppCore.getInstance().log(1, "EVENT," + getResources().getString(R.string.waiting_call) + "...");
                                }
                                PhoneService.lastFcmCallTime = SystemClock.elapsedRealtime();
                            }
                        }
                        PhoneService.startedByPush = true;
                    }

                    String notificationAction = extras.getString("notification_action");
                    if (notificationAction != null && notificationAction.length() > 0) {
                        //"accept_call" or "ignore_call" or "reject_call" or "unreg_and_exit"
                        extras.putString("notification_action", "done");
                        extras.putString("app_started_by", "done");

                        // Outside "unreg_and_exit", the service clears its own notification.
                        // Otherwise, or without a service, the notification with the fixed id used
                        // here is cancelled directly.
                        if (PhoneService.instance != null && !notificationAction.equals("unreg_and_exit")) {
                            PhoneService.instance.clearNotification();
                        } else {
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                notificationManager.cancel(590794);
                            }
                        }

                        // Accept, reject and ignore only set request flags on PhoneService; this
                        // class does not act on the call itself.
                        if (notificationAction.equals("accept_call")) {
                            PhoneService.acceptRequested = true;
                        } else if (notificationAction.equals("reject_call")) {
                            PhoneService.rejectRequested = true;
                        } else if (notificationAction.equals("ignore_call")) {
                            PhoneService.ignoreRequested = true;
                        }

                        // Switches push notifications off on the stack, stores exitnotify "false",
                        // and exits the app.
                        if (notificationAction.equals("unreg_and_exit")) {
                            SipStack sipStack;
                            if (PhoneService.instance != null && (sipStack = PhoneService.instance.sipStack) != null) {
                                sipStack.setPushNotifications(0, "");
                            } else {
                                AppCore.getInstance().log(2, "ERROR, tabs oncreate: Unregister and exit: Phoneservice instance or sipstack is NULL");
                            }

                            AppCore.getInstance().putString("exitnotify", "false");

                            AppCore.getInstance().exitWithReason(this, "helpmenu", this);
                        }
                    }

                    if (control != null && control.length() > 0 && control.trim().equalsIgnoreCase("otherapp")) {
                        if (launchAction != null && launchAction.trim().length() > 0) {
                            launchAction = launchAction.trim().toLowerCase();
                            otherAppLaunch = true;
                        }
                    }

                    if (launchUsername != null && launchUsername.trim().length() > 0 && launchPassword != null && launchPassword.trim().length() > 0) {
                        launchUsername = launchUsername.trim();
                        launchPassword = launchPassword.trim();
                    } else {
                        launchUsername = "";
                        launchPassword = "";
                    }

                    if (launchNumber != null && launchNumber.trim().length() > 0) {
                        launchNumber = launchNumber.trim();
                    } else {
                        launchNumber = "";
                    }
                }

                if (getIntent() != null) {
                    // A null data URI is ignored by handleProtocolUri, which returns at its first
                    // check.
                    handleProtocolUri(getIntent().getData());
                }
            }
            catch (Throwable e) {
                Log.e("MZTEST", "catch on ERROR, tabs create getBundle", e);
                AppCore.getInstance().logError(2, "tabs create getBundle", e);
            }

            // Runs outside the extras try block. When no settings file exists, it opens the
            // settings screen and finishes this activity.
            handleSettingsOnCreate();

            if (!setupDone) {
                AppCore.getInstance().registerActivity(this);
            }
            setupDone = true;

            // For a "register" launch by another app, the given credentials replace the stored SIP
            // username and password before the activity is prepared.
            if (otherAppLaunch && launchAction.equals("register")) {
                AppCore.getInstance().putString("sipusername", launchUsername);
                AppCore.getInstance().putString("password", launchPassword);
            }

            AppCore.getInstance().prepareActivity(this);

            try {
                // The theme is applied before setContentView, because Android uses the theme when
                // the layout is inflated.
                AppCore.getInstance().setActivityTheme(this, "");
                setContentView(R.layout.tab_widget);
            }
            catch (Throwable e) {
                Log.e("MZTEST", "catch on ERROR, tabs create 101", e);
                AppCore.getInstance().logError(2, "tabs create 101", e);
            }

            try {
                statusContainer = (LinearLayout) findViewById(R.id.status_container);

                try {
                    // ColorDrawable.getColor exists only from Android 3.0. Backgrounds that are
                    // not a plain colour leave headerBackgroundColor at 0.
                    if (AppConfig.sdkInt() >= Build.VERSION_CODES.HONEYCOMB) {
                        Drawable background = statusContainer.getBackground();
                        if (background instanceof ColorDrawable) {
                            headerBackgroundColor = ((ColorDrawable) background).getColor();
                        }
                    }
                }
                catch (Throwable e) {
                    Log.e("MZTEST", "catch on ERROR, tabs create set header background color", e);
                    AppCore.getInstance().logError(2, "tabs create set header background color", e);
                }

                try {
                    tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
                    // Sets the container for tab fragments; this must happen before setupTabs adds
                    // the tabs.
                    tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
                }
                catch (Throwable e) {
                    Log.e("MZTEST", "catch on ERROR, tabhost setup", e);
                    AppCore.getInstance().logError(2, "tabhost setup", e);
                }

                try {
                    footerContainer = (LinearLayout) findViewById(R.id.footer_container);
                }
                catch (Throwable e) {
                    Log.e("MZTEST", "catch on ERROR, tabs create 102", e);
                    AppCore.getInstance().logError(2, "tabs create 102", e);
                }

                try {
                    headerTextContainer = (LinearLayout) findViewById(R.id.headertext_container);
                    appLogo = (LinearLayout) findViewById(R.id.app_logo);
                    statusContainer = (LinearLayout) findViewById(R.id.status_container);
                    headerText = (TextView) findViewById(R.id.headertext);
                    footerText = (TextView) findViewById(R.id.footertext);

                    if (AppInfo.headerText != null && AppInfo.headerText.length() > 0) {
                        headerTextContainer.setVisibility(View.VISIBLE);
                        headerText.setText(AppInfo.headerText.trim());
                    }

                    if (AppInfo.footerText != null && AppInfo.footerText.length() > 0) {
                        // 20 dp converted to pixels, for example 40 px at density 2.0. The tab
                        // host's bottom margin and the footer's negative top margin use the same
                        // value so the footer fills exactly that gap.
                        int footerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

                        ViewGroup.MarginLayoutParams tabParams = (ViewGroup.MarginLayoutParams) tabHost.getLayoutParams();
                        tabParams.setMargins(0, 0, 0, footerHeight);
                        tabHost.setLayoutParams(tabParams);

                        ViewGroup.MarginLayoutParams footerParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        footerParams.setMargins(0, -footerHeight, 0, 0);
                        footerContainer.setLayoutParams(footerParams);

                        footerText.setVisibility(View.VISIBLE);
                        footerText.setText(AppInfo.footerText.trim());
                    }

                    // The one-time popup message is shown and then cleared in memory and in
                    // settings, so it appears only once.
                    if (AppInfo.messagePopup != null && AppInfo.messagePopup.length() > 0) {
                        showToast(AppInfo.messagePopup.trim());
                        AppInfo.messagePopup = "";
                        AppCore.getInstance().putString("messagepopup", "");
                    }

                    // The presence selector is reachable only for a logged-in user; otherwise no
                    // click handlers are set.
                    if (AppCore.getInstance().isLoggedIn()) {
                        statusContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                TabAct.this.showPresenceSelector();
                            }
                        });
                        appLogo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                TabAct.this.showPresenceSelector();
                            }
                        });
                    }

                    AppCore.getInstance().setupHeader(this);
                    AppCore.setupWindow(this);

                    String portrait = getResources().getString(R.string.tabs_orientation_portrait).trim();
                    // The value 1 is the platform's portrait orientation constant.
                    if (portrait != null && portrait.equals("true")) {
                        setRequestedOrientation(1);
                    }

                    statusView = (TextView) findViewById(R.id.status);
                    userView = (TextView) findViewById(R.id.user);
                    encryptIcon = (ImageView) findViewById(R.id.encrypt_icon);
                    encryptIconProbably = (ImageView) findViewById(R.id.encrypt_icon_probably);
                    presenceIcon = (ImageView) findViewById(R.id.presenceimg);
                }
                catch (Throwable e) {
                    Log.e("MZTEST", "catch on ERROR, tabs create 103", e);
                    AppCore.getInstance().logError(2, "tabs create 103", e);
                }

                // setupTabs shows this name in the header.
                PhoneService.accountName = AppInfo.userName;

                AppCore.getInstance().logAt("EVENT, " + getResources().getString(R.string.loading_application), 2);

                AppCore.getInstance().onActivityCreated(this);

                // Adds the tabs, picks the first tab, and handles the launch number and shortcut.
                // It needs tabHost and userView from above.
                setupTabs();

                AppCore.getInstance().logAt("EVENT, tabs created", 5);
            }
            catch (Throwable e) {
                Log.e("MZTEST", "catch on ERROR, tabs create prepare screen", e);
                AppCore.getInstance().logError(2, "tabs create prepare screen", e);
            }
        }
        catch (Throwable e) {
            Log.e("MZTEST", "catch on ERROR, TabAct create external", e);
            AppCore.getInstance().logError(2, "TabAct create external", e);
        }
    }

    @Override
    public final void onDestroy()
    {
        try {
            // Marks the screen gone. It tells the SIP API that it may stop and clears pending
            // prompts and recents, so no later screen shows stale data.
            super.onDestroy();

            disclaimerPending = 0;
            // Cleared only if it still points to this object. A newer instance created before this
            // destroy keeps its place.
            if (instance == this) instance = null;
            PhoneService.appResumed = false;

            if (PhoneService.instance != null) {
                SipStack sipStack = PhoneService.instance.sipStack;
                if (sipStack != null) {
                    try {
                        CallSession2 sipApi = sipStack.sipApi;
                        if (sipApi != null) sipApi.API_MightStop();
                    }
                    catch (Throwable e2) {
                        sipStack.log(2, "SIPStack API_MightStop");
                    }
                }
            }

            PhoneService.guiThreadId = -100L;
            setupDone = false;

            AppCore.getInstance().logAt("EVENT, tabs destroyed", 5);

            // Marks the save-contact prompt as handled and drops its number, so the next screen
            // does not offer it.
            PhoneService.pendingNotifyDone = true;
            PhoneService.pendingNotifyText = "";

            if (optionsMenu != null) optionsMenu.clear();
            optionsMenu = null;

            if (PhoneService.pendingEvents != null) {
                PhoneService.pendingEvents.clear();
            }
            PhoneService.pendingEvents = null;
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs onDestroy", e);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try {
            // Only the first back press counts; key auto-repeat is ignored. On any tab other than
            // the phone tab, back returns to the phone tab.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

                if (tabHost.getCurrentTab() != 0) {
                    tabHost.setCurrentTab(0);
                    return false;
                }

                // exit only if back is pressed twice within 3 seconds
                long timenow = SystemClock.elapsedRealtime();
                // The press time is kept on AppCore. Example: a first press at 5000 ms shows the
                // hint; a second at 6500 ms is 1500 ms later, below 3000, so the app exits.
                long temp = AppCore.lastBackPressTime;
                AppCore.lastBackPressTime = timenow;

                if (temp > 0L && timenow - temp < 3000L) {
                    AppCore.getInstance().log(2, "EVENT, tabs Exit App on back key");
                    AppCore.getInstance().exitWithReason(this, "tabsback", this);
                    finish();
                    return true;
                }

                Toast toast = Toast.makeText(this, getResources().getString(R.string.oe_hint), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();

                return false;
            }
            return super.onKeyDown(keyCode, event);
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs onKeyDown", e);
            return false;
        }
    }

    @Override
    public final boolean onMenuItemSelected(int featureID, MenuItem item)
    {
        try {
            // Runs the action for a chosen menu item. The ids match those added in
            // onPrepareOptionsMenu, and ids from 2000 up are custom items.
            int itemId = item.getItemId();

            //Custom menu items
            if (itemId >= 2000) {
                // Each custom item list holds label, action and data at positions 0, 1 and 2. For
                // example, id 2001 reads the second list. After handling, the switch falls to its
                // default branch.
                int idx = itemId - 2000;
                String menuaction = (String) ((List) AppCore.customMenuItems.get(idx)).get(1);
                String menudata = (String) ((List) AppCore.customMenuItems.get(idx)).get(2);

                AppCore.getInstance().log(2, "EVENT, onMenuItemSelected custom menu action: " + menuaction + "; data: " + menudata);

                // "dial" sends the data to the dial pad and "link" opens it; actions are compared
                // without case. Other actions are only logged.
                if (menuaction.equalsIgnoreCase("dial")) {
                    DialpadFragment.current.dialNumber(menudata, false);
                } else if (menuaction.equalsIgnoreCase("link")) {
                    AppCore.getInstance().openLink(this, menudata, "");
                } else {
                    AppCore.getInstance().log(1, "ERROR, Invalid Menu action: " + menuaction);
                }
            }

            switch (itemId) {
                case 0:
                    if (DialpadFragment.current != null) DialpadFragment.current.dialAccessNumber();
                    return true;
                case 1:
                    if (DialpadFragment.current != null) DialpadFragment.current.openChatActivity("", "");
                    return true;
                case 2:
                    if (DialpadFragment.current != null) DialpadFragment.current.showPhone2PhoneDialog("");
                    return true;
                case 3:
                    if (DialpadFragment.current != null) DialpadFragment.current.startCallback("", this);
                    return true;
                case 4:
                    openMyProvider();
                    return true;
                case 5:
                    openMyAccount();
                    return true;
                case 6:
                    AppCore.getInstance().exitApp(this);
                    return true;
                case 7:
                    if (DialpadFragment.current != null) DialpadFragment.current.startReconnect();
                    return true;
                case 8:
                    if (DialpadFragment.current != null) DialpadFragment.current.showRating();
                    return true;
                case 9:
                    openSettings("frommenu");
                    return true;
                // Ids 12 to 46 follow the menu built in onPrepareOptionsMenu. Most of them forward
                // to a fragment and do nothing when that fragment is not present.
                case 12:
                    AppCore.getInstance().openProVersion(this);
                    return true;
                case 13:
                    if (CallLogFragment.instance != null) CallLogFragment.instance.clearCallLog();
                    return true;
                case 14:
                    if (ContactListFragment.instance != null) ContactListFragment.instance.reloadContacts();
                    return true;
                case 15:
                    if (ContactListFragment.instance != null) ContactListFragment.instance.addContact();
                    return true;
                case 16:
                    AppCore.getInstance().showHelp(this);
                    return true;
                case 17:
                    // The DevTest entry has no action here.
                    return true;
                case 18:
                    AppCore.getInstance().showMessage(this, getResources().getString(R.string.menu_lastcalldetails), PhoneService.getConfig().lastCallDetails, false);
                    return true;
                case 19:
                    if (DialpadFragment.current != null) DialpadFragment.current.placeCall();
                    return true;
                case 20: {
                    String number;
                    // The video dialog is pre-filled from the dial field only while the phone tab
                    // is active.
                    if (PhoneService.phoneActive && DialpadFragment.current != null) {
                        number = DialpadFragment.current.phoneNumberField.getText().toString().trim();
                    } else {
                        number = "";
                    }
                    showVideoCallDialog(number != null ? number : "");
                    return true;
                }
                case 21:
                    if (DialpadFragment.current != null) DialpadFragment.current.onChatClick();
                    return true;
                case 22:
                    // Saves the register setting, then sets it to "0" and reconnects, so the
                    // client reconnects without registering.
                    savedRegisterValue = AppCore.getInstance().getString("register", false);
                    AppCore.getInstance().putString("register", "0");
                    if (DialpadFragment.current != null) DialpadFragment.current.startReconnect();

                    AppCore.getInstance().log(1, "EVENT, " + getResources().getString(R.string.loaded));
                    return true;
                case 24: {
                    // An http or https value, checked without case, opens as a URL. "chat:" opens
                    // a chat and "call:" dials, both with the trimmed rest, and those two prefixes
                    // are case-sensitive. Any other non-empty value is dialled as it is. For
                    // example, "call: 123" dials "123".
                    String entryValue = AppCore.getInstance().getString("extramenuurl", false);
                    if (entryValue.toLowerCase().indexOf("http:") == 0 || entryValue.toLowerCase().indexOf("https:") == 0) {
                        AppCore.getInstance().openUrl(this, entryValue);
                    } else if (entryValue.indexOf("chat:") == 0) {
                        entryValue = entryValue.substring(entryValue.indexOf("chat:") + 5).trim();
                        if (DialpadFragment.current != null) DialpadFragment.current.openChatActivity(entryValue, "");
                    } else if (entryValue.indexOf("call:") == 0) {
                        entryValue = entryValue.substring(entryValue.indexOf("call:") + 5).trim();
                        if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(entryValue, false);
                    } else if (entryValue.length() > 0) {
                        if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(entryValue, false);
                    }
                    return true;
                }
                case 26:
                    shareApp();
                    return true;
                case 30:
                    if (ContactListFragment.instance != null) ContactListFragment.instance.syncContacts();
                    return true;
                case 31:
                    openFileTransfer();
                    return true;
                case 32:
                    if (DialpadFragment.current != null) DialpadFragment.current.openChatActivity("", "");
                    return true;
                case 33:
                    if (DialpadFragment.current != null) DialpadFragment.current.onVoicemailClick();
                    return true;
                case 34:
                    if (DialpadFragment.current != null) DialpadFragment.current.showCallAccessDialog();
                    return true;
                case 35:
                    openSettings("open_settings_direct");
                    return true;
                case 36:
                    if (CallLogFragment.instance != null) CallLogFragment.instance.showFilterDialog();
                    return true;
                case 37:
                    if (ContactListFragment.instance != null) ContactListFragment.instance.sortContacts();
                    return true;
                case 38:
                    if (ContactListFragment.instance != null) ContactListFragment.instance.filterContacts();
                    return true;
                case 40:
                    AppCore.getInstance().openUrl(this, AppConfig.followUrl);
                    return true;
                case 41:
                    AppCore.getInstance().openLink(this, "", "");
                    return true;
                case 42:
                    AppCore.getInstance().openLink(this, "", "");
                    return true;
                case 43:
                    AppCore.getInstance().openLink(this, "", "");
                    return true;
                case 44:
                    inviteSendAppUrl();
                    return true;
                case 45:
                    showAccountSwitcher();
                    return true;
                case 46:
                    // After contacts permission is requested, the item is removed so it is not
                    // offered twice in this menu.
                    if (ContactListFragment.instance != null) ContactListFragment.instance.requestContactsPermission();
                    if (optionsMenu != null) optionsMenu.removeItem(46);
                    return true;
                case 102:
                    showIncomingHelp();
                    return true;
                case 251: {
                    // Same rules as the first extra entry, using the setting for extra entry 1.
                    String entryValue = AppCore.getInstance().getString("extramenuurl1", false);
                    if (entryValue.toLowerCase().indexOf("http:") == 0 || entryValue.toLowerCase().indexOf("https:") == 0) {
                        AppCore.getInstance().openUrl(this, entryValue);
                    } else if (entryValue.indexOf("chat:") == 0) {
                        entryValue = entryValue.substring(entryValue.indexOf("chat:") + 5).trim();
                        if (DialpadFragment.current != null) DialpadFragment.current.openChatActivity(entryValue, "");
                    } else if (entryValue.indexOf("call:") == 0) {
                        entryValue = entryValue.substring(entryValue.indexOf("call:") + 5).trim();
                        if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(entryValue, false);
                    } else if (entryValue.length() > 0) {
                        if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(entryValue, false);
                    }
                    return true;
                }
                case 252: {
                    // Same rules as the first extra entry, using the setting for extra entry 2.
                    String entryValue = AppCore.getInstance().getString("extramenuurl2", false);
                    if (entryValue.toLowerCase().indexOf("http:") == 0 || entryValue.toLowerCase().indexOf("https:") == 0) {
                        AppCore.getInstance().openUrl(this, entryValue);
                    } else if (entryValue.indexOf("chat:") == 0) {
                        entryValue = entryValue.substring(entryValue.indexOf("chat:") + 5).trim();
                        if (DialpadFragment.current != null) DialpadFragment.current.openChatActivity(entryValue, "");
                    } else if (entryValue.indexOf("call:") == 0) {
                        entryValue = entryValue.substring(entryValue.indexOf("call:") + 5).trim();
                        if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(entryValue, false);
                    } else if (entryValue.length() > 0) {
                        if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(entryValue, false);
                    }
                    return true;
                }
                case 253: {
                    // Same rules as the first extra entry, using the setting for extra entry 3.
                    String entryValue = AppCore.getInstance().getString("extramenuurl3", false);
                    if (entryValue.toLowerCase().indexOf("http:") == 0 || entryValue.toLowerCase().indexOf("https:") == 0) {
                        AppCore.getInstance().openUrl(this, entryValue);
                    } else if (entryValue.indexOf("chat:") == 0) {
                        entryValue = entryValue.substring(entryValue.indexOf("chat:") + 5).trim();
                        if (DialpadFragment.current != null) DialpadFragment.current.openChatActivity(entryValue, "");
                    } else if (entryValue.indexOf("call:") == 0) {
                        entryValue = entryValue.substring(entryValue.indexOf("call:") + 5).trim();
                        if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(entryValue, false);
                    } else if (entryValue.length() > 0) {
                        if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(entryValue, false);
                    }
                    return true;
                }
                case 254: {
                    // Same rules as the first extra entry, using the setting for extra entry 4.
                    String entryValue = AppCore.getInstance().getString("extramenuurl4", false);
                    if (entryValue.toLowerCase().indexOf("http:") == 0 || entryValue.toLowerCase().indexOf("https:") == 0) {
                        AppCore.getInstance().openUrl(this, entryValue);
                    } else if (entryValue.indexOf("chat:") == 0) {
                        entryValue = entryValue.substring(entryValue.indexOf("chat:") + 5).trim();
                        if (DialpadFragment.current != null) DialpadFragment.current.openChatActivity(entryValue, "");
                    } else if (entryValue.indexOf("call:") == 0) {
                        entryValue = entryValue.substring(entryValue.indexOf("call:") + 5).trim();
                        if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(entryValue, false);
                    } else if (entryValue.length() > 0) {
                        if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(entryValue, false);
                    }
                    return true;
                }
                case 255: {
                    // Same rules as the first extra entry, using the setting for extra entry 5.
                    String entryValue = AppCore.getInstance().getString("extramenuurl5", false);
                    if (entryValue.toLowerCase().indexOf("http:") == 0 || entryValue.toLowerCase().indexOf("https:") == 0) {
                        AppCore.getInstance().openUrl(this, entryValue);
                    } else if (entryValue.indexOf("chat:") == 0) {
                        entryValue = entryValue.substring(entryValue.indexOf("chat:") + 5).trim();
                        if (DialpadFragment.current != null) DialpadFragment.current.openChatActivity(entryValue, "");
                    } else if (entryValue.indexOf("call:") == 0) {
                        entryValue = entryValue.substring(entryValue.indexOf("call:") + 5).trim();
                        if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(entryValue, false);
                    } else if (entryValue.length() > 0) {
                        if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(entryValue, false);
                    }
                    return true;
                }
                default:
                    return super.onMenuItemSelected(featureID, item);
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs PutNumber", e);
            return false;
        }
    }

    //for intents from shortcuts
    @Override
    public final void onNewIntent(Intent newintent)
    {
        // Handles a new intent for the running activity, as onCreate does for the first one.
        // Settings and views are checked again, the service is forced to start, and link,
        // shortcut, tab, notification and launch extras are applied.
        try {
            super.onNewIntent(newintent);

            AppCore.getInstance().log(5, "EVENT, tabs onNewIntent");

            Bundle tabExtras = null;
            Bundle extras = null;
            try {
                handleSettingsOnCreate();

                // Views are looked up only when still null, so this path works even if onCreate
                // failed to find them.
                if (statusContainer == null) {
                    statusContainer = (LinearLayout) findViewById(R.id.status_container);
                }

                try {
                    if (tabHost == null) {
                        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
                        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
                    }
                }
                catch (Throwable e2) {
                    Log.e("MZTEST", "catch on ERROR, onNewIntent tabhost setup", e2);
                    AppCore.getInstance().logError(2, "onNewIntent tabhost setup", e2);
                }

                if (headerTextContainer == null) headerTextContainer = (LinearLayout) findViewById(R.id.headertext_container);
                if (appLogo == null) appLogo = (LinearLayout) findViewById(R.id.app_logo);
                if (statusContainer == null) statusContainer = (LinearLayout) findViewById(R.id.status_container);
                if (headerText == null) headerText = (TextView) findViewById(R.id.headertext);
                if (footerText == null) footerText = (TextView) findViewById(R.id.footertext);

                if (statusView == null) statusView = (TextView) findViewById(R.id.status);
                if (userView == null) userView = (TextView) findViewById(R.id.user);

                if (encryptIcon == null) encryptIcon = (ImageView) findViewById(R.id.encrypt_icon);
                if (encryptIconProbably == null) encryptIconProbably = (ImageView) findViewById(R.id.encrypt_icon_probably);
                if (presenceIcon == null) presenceIcon = (ImageView) findViewById(R.id.presenceimg);

                // Forced, so the 1200 ms throttle does not skip this start.
                startPhoneService("onNewIntent", true);

                PhoneService.accountName = AppInfo.userName;
                userView.setText(PhoneService.accountName);

                if (newintent != null) {
                    handleProtocolUri(newintent.getData());

                    AppCore.getInstance().log(5, "EVENT, tabs onNewIntent Flags: " + Integer.toString(newintent.getFlags()));

                    tabExtras = newintent.getExtras();
                    extras = newintent.getExtras();
                    if (extras != null) {
                        try {
                            shortcutAction = extras.getString("shortcut_action");
                            shortcutDestination = extras.getString("shortcut_destination");
                        }
                        catch (Throwable e) {
                            AppCore.getInstance().logError(5, "tabs onNewIntent innerinner1", e);
                        }

                        // The flag is reset so handleShortcut acts on this intent's shortcut, even
                        // if an earlier shortcut was already handled.
                        PhoneService.foregroundTabCheck = false;
                        handleShortcut();
                    }
                }
            }
            catch (Throwable e) {
                AppCore.getInstance().logError(2, "tabs onNewIntent inner", e);
            }

            AppCore.getInstance().log(5, "EVENT, tabs onNewIntent");

            String tab = "";
            if (tabExtras != null) {
                try {
                    tab = tabExtras.getString("tab");
                }
                catch (Throwable e) {
                    AppCore.getInstance().logError(5, "tabs onNewIntent innerinner2", e);
                    tab = "";
                }
            }

            // Tab choice in order: a missed-call notice opens the call log tab; a missed-chat
            // notice opens the phone tab and the chat inbox; otherwise the "tab" extra decides. A
            // missing extra leaves the tab unchanged.
            if (AppCore.getInstance().getBoolean("hasmissedcallnot", false, false) && tabHost != null) {
                PhoneService.missedCallFlag = true;
                tabHost.setCurrentTab(2);
            } else if (AppCore.getInstance().getBoolean("hasmissedchatnot", false, false) && tabHost != null) {
                tabHost.setCurrentTab(0);
                PhoneService.fcmRegistered = true;

                AppCore.getInstance().log(5, "EVENT, tabs onNewIntent start Chat inbox list because there are missed chats");
                startActivity(new Intent(this, ChatInboxList.class));

            } else if (tab != null) {
                // An unknown tab value selects the phone tab without changing currentTabName.
                if (!tab.equals("phone") && !tab.equals("contacts") && !tab.equals("callhistory")) {
                    tabHost.setCurrentTab(0);
                } else {
                    if (tab.equals("phone")) {
                        tabHost.setCurrentTab(0);
                        currentTabName = "phone";
                    }

                    if (tab.equals("contacts")) {
                        tabHost.setCurrentTab(1);
                        currentTabName = "contacts";
                    }

                    if (tab.equals("callhistory")) {
                        tabHost.setCurrentTab(2);
                        currentTabName = "callog";
                    }
                }
            }

            // The launch extras are read again with the same rules as in onCreate. Here a "call"
            // from another app also dials at once, because the dial pad already exists.
            if (extras != null) {
                String notificationAction;
                try {
                    control = extras.getString("control");
                    launchAction = extras.getString("action");
                    launchUsername = extras.getString("username");
                    launchPassword = extras.getString("password");
                    launchNumber = extras.getString("number");
                    // a direct-share target (DirectShareService) calls the chosen contact
                    if ("call".equals(extras.getString("target_chooser_action"))) {
                        control = "otherapp";
                        launchAction = "call";
                        launchNumber = ContactListFragment.tagMap.get(extras.getString("target_chooser_contact_id"));
                    }
                    notificationAction = extras.getString("notification_action");
                }
                catch (Throwable e) {
                    AppCore.getInstance().logError(5, "tabs onNewIntent innerinner3", e);
                    notificationAction = "";
                }

                if (notificationAction != null && notificationAction.length() > 0) {
                    //"accept_call" or "ignore_call" or "reject_call" or "unreg_and_exit"
                    extras.putString("notification_action", "done");
                    extras.putString("app_started_by", "done");

                    if (PhoneService.instance != null && !notificationAction.equals("unreg_and_exit")) {
                        PhoneService.instance.clearNotification();
                    } else {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (notificationManager != null) {
                            notificationManager.cancel(590794);
                        }
                    }

                    if (notificationAction.equals("accept_call")) {
                        PhoneService.acceptRequested = true;
                    } else if (notificationAction.equals("reject_call")) {
                        PhoneService.rejectRequested = true;
                    } else if (notificationAction.equals("ignore_call")) {
                        PhoneService.ignoreRequested = true;
                    }

                    // Same exit handling as in onCreate: push notifications are switched off,
                    // exitnotify is stored as "false", and the app exits.
                    if (notificationAction.equals("unreg_and_exit")) {
                        SipStack sipStack;
                        if (PhoneService.instance != null && (sipStack = PhoneService.instance.sipStack) != null) {
                            sipStack.setPushNotifications(0, "");
                        } else {
                            AppCore.getInstance().log(2, "ERROR, tabs onNewIntent: Unregister and exit: Phoneservice instance or sipstack is NULL");
                        }

                        AppCore.getInstance().putString("exitnotify", "false");

                        AppCore.getInstance().exitWithReason(this, "helpmenu", this);
                    }
                }

                if (control != null && control.length() > 0 && control.trim().equalsIgnoreCase("otherapp")) {
                    if (launchAction != null && launchAction.trim().length() > 0) {
                        launchAction = launchAction.trim().toLowerCase();
                        otherAppLaunch = true;
                    }
                }

                if (launchUsername != null && launchUsername.trim().length() > 0 && launchPassword != null && launchPassword.trim().length() > 0) {
                    launchUsername = launchUsername.trim();
                    launchPassword = launchPassword.trim();
                } else {
                    launchUsername = "";
                    launchPassword = "";
                }

                if (launchNumber != null && launchNumber.trim().length() > 0) {
                    launchNumber = launchNumber.trim();
                } else {
                    launchNumber = "";
                }

                if (otherAppLaunch && launchAction != null && launchAction.equals("call") && launchNumber.length() > 0) {
                    if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(launchNumber, false);
                }
            }

            // As in onCreate, a "register" launch overwrites the stored SIP username and password.
            if (otherAppLaunch && launchAction.equals("register")) {
                AppCore.getInstance().putString("sipusername", launchUsername);
                AppCore.getInstance().putString("password", launchPassword);
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs onNewIntent", e);
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu)
    {
        try {
            // The menu is rebuilt from scratch on each call. It is kept in optionsMenu so a tab
            // change can rebuild it for the new tab.
            menu.clear();
            optionsMenu = menu;

            AppCore.getInstance().log(4, "EVENT TabAct onPrepareOptionsMenu exec: tab: " + currentTabName + "; backroudService: " + Boolean.toString(AppCore.getInstance().isBackgroundServiceOn(false)) + "; FCM: " + Boolean.toString(AppCore.getInstance().isFcmEnabled(false)));

            MenuItem item;
            // Exit has order 1115 and appears on every tab.
            item = menu.add(0, 6, 1115, R.string.menu_exit);
            item.setIcon(null);

            int helpOrder = 2;
            int settingsOrder = 1;

            if (currentTabName != null && currentTabName.length() > 0 && !currentTabName.equals("phone")) {

                if (currentTabName.equals("contacts")) {

                    // Brand 73 gets none of the add, sort, filter and sync items. Sync also needs
                    // a sync level of 0 or more and a feature level above 0.
                    if (AppConfig.brandId != 73) {
                        menu.add(0, 15, 70, R.string.menu_add_contacts).setIcon(null);
                        menu.add(0, 37, 75, R.string.menu_sort_contacts).setIcon(null);
                        menu.add(0, 38, 80, R.string.menu_filter_contacts).setIcon(null);

                        if (AppConfig.contactSyncLevel >= 0 && AppConfig.featureLevel > 0) {
                            menu.add(0, 30, 81, R.string.menu_sync_contacts).setIcon(null);
                        }
                    }

                    // The contacts-permission item appears only while the contact list reports a
                    // positive permission state.
                    if (ContactListFragment.permissionState > 0) {
                        menu.add(0, 46, 82, R.string.menu_contactspermission).setIcon(null);
                    }

                    menu.add(0, 44, 110, R.string.menu_invite).setIcon(null);

                    AppCore.getInstance().loadFileTransferLabel();

                    item = menu.add(0, 31, 111, R.string.menu_filetransfer);
                    item.setIcon(null);

                } else if (currentTabName.equals("callog")) {
                    menu.add(0, 36, 98, R.string.call_log_filter).setIcon(null);

                    if (AppConfig.brandId != 73) {
                        // Clear is offered only when the cached call list has entries, and not for
                        // brand 73.
                        if (PhoneService.cachedPhoneList != null && PhoneService.cachedPhoneList.size() > 0) {
                            menu.add(0, 13, 100, R.string.call_log_clear).setIcon(null);
                        }
                    }

                    if (PhoneService.getConfig().lastCallDetails != null &&
                            PhoneService.getConfig().lastCallDetails.length() > 0 &&
                            AppConfig.brandId != 50 &&
                            AppConfig.featureLevel > 0
                    ) {
                        item = menu.add(0, 18, 100, R.string.menu_lastcalldetails);
                        item.setIcon(null);
                    }
                }

            } else {

                // Share is offered only after a last call whose duration is over 60, and only with
                // a feature level above 0.
                if (PhoneService.getLastCallDuration() > 60L) {
                    String text = getResources().getString(R.string.menu_share) + " " + AppCore.getInstance().getString("app_name", false);
                    if (AppConfig.featureLevel > 0) {
                        menu.add(0, 26, 100, text).setIcon(null);
                    }
                }

                if (AppCore.accountCount() > 1) {
                    // Order 5 puts the account switcher near the top of the menu.
                    menu.add(0, 45, 5, R.string.accounts_title).setIcon(null);
                }

                if (AppConfig.devTest) menu.add(0, 17, 100, "DevTest").setIcon(null);

                //Custom menu items
                String entryName = AppCore.getInstance().getStringSetting("extramenutxt");
                String entryValue = AppCore.getInstance().getStringSetting("extramenuurl");
                // An extra entry needs a non-empty label and a value longer than five characters.
                // For example, "call:1" (six characters) is shown, but "tel:1" (five) is not.
                if (entryName.length() > 0 && entryValue.length() > 5) {
                    menu.add(0, 24, 90, entryName).setIcon(null);
                }

                entryName = AppCore.getInstance().getStringSetting("extramenutxt1");
                entryValue = AppCore.getInstance().getStringSetting("extramenuurl1");
                if (entryName.length() > 0 && entryValue.length() > 5) {
                    menu.add(0, 251, 90, entryName).setIcon(null);
                }

                entryName = AppCore.getInstance().getStringSetting("extramenutxt2");
                entryValue = AppCore.getInstance().getStringSetting("extramenuurl2");
                if (entryName.length() > 0 && entryValue.length() > 5) {
                    menu.add(0, 252, 90, entryName).setIcon(null);
                }

                entryName = AppCore.getInstance().getStringSetting("extramenutxt3");
                entryValue = AppCore.getInstance().getStringSetting("extramenuurl3");
                if (entryName.length() > 0 && entryValue.length() > 5) {
                    menu.add(0, 253, 90, entryName).setIcon(null);
                }

                entryName = AppCore.getInstance().getStringSetting("extramenutxt4");
                entryValue = AppCore.getInstance().getStringSetting("extramenuurl4");
                if (entryName.length() > 0 && entryValue.length() > 5) {
                    menu.add(0, 254, 90, entryName).setIcon(null);
                }

                entryName = AppCore.getInstance().getStringSetting("extramenutxt5");
                entryValue = AppCore.getInstance().getStringSetting("extramenuurl5");
                if (entryName.length() > 0 && entryValue.length() > 5) {
                    menu.add(0, 255, 90, entryName).setIcon(null);
                }

                // Callback needs a configured callback number of more than four characters, or a
                // callback access number setting, and a feature level above 0.
                if ((AppInfo.callbackNumber != null && AppInfo.callbackNumber.length() > 4 ||
                        AppCore.getInstance().getString("callback_accessnumber", false).length() > 0)
                        && AppConfig.featureLevel > 0
                ) {
                    menu.add(0, 3, 100, R.string.menu_callback).setIcon(null);
                }

                if (AppInfo.callAccessNumber != null && AppInfo.callAccessNumber.length() > 0) {
                    menu.add(0, 34, 100, R.string.menu_callaccess).setIcon(null);
                }

                if (AppInfo.accessNumber != null && AppInfo.accessNumber.length() > 0) {
                    menu.add(0, 0, 100, R.string.call_method_access_1).setIcon(null);
                }

                if (AppInfo.providerUrl != null && AppInfo.providerUrl.length() > 3) {
                    menu.add(0, 4, 101, R.string.menu_provider_link).setIcon(null);
                }

                if (AppInfo.accountUrl != null && AppInfo.accountUrl.length() > 3) {
                    menu.add(0, 5, 101, R.string.menu_account_link).setIcon(null);
                }

                if (AppCore.getLevel("menu_sett") > 2) {
                    menu.add(0, 12, 100, R.string.menu_proversion).setIcon(null);
                }

                if (AppConfig.brandId == 27) {
                    menu.add(0, 22, 999, R.string.menu_disconnect).setIcon(null);
                }

                AppCore.getInstance().loadFileTransferLabel();

                menu.add(0, 31, 90, R.string.menu_filetransfer).setIcon(null);

                // Custom items take ids 2000 and up, in list order. Voicemail is offered only when
                // there are no custom items and the voicemail count is positive.
                if (AppCore.customMenuItems != null && AppCore.customMenuItems.size() >= 1) {
                    for (int i = 0; i < AppCore.customMenuItems.size(); i++) {
                        menu.add(0, i + 2000, 96, (CharSequence) ((List) AppCore.customMenuItems.get(i)).get(0)).setIcon(null);
                    }
                } else if (PhoneService.getConfig().voicemail > 0 && PhoneService.getConfig().voicemailCount > 0) {
                    AppCore.getInstance().loadFileTransferLabel();
                    menu.add(0, 33, 95, R.string.menu_voicemail).setIcon(null);
                }

                if (DialpadFragment.current != null && AppCore.getInstance().hasVideoSupport()) {
                    menu.add(0, 20, 100, R.string.menu_videocall).setIcon(null);
                }

                if (AppConfig.followUrl != null && AppConfig.followUrl.length() > 3) {
                    item = menu.add(0, 40, 101, R.string.menu_follow_title);
                    item.setIcon(null);
                }
            }

            // On Android 4.0 and later, settings and help are pushed to the end (orders 1110 and
            // 1120); older versions keep them at the top (1 and 2).
            if (AppConfig.sdkInt() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                helpOrder = 1120;
                settingsOrder = 1110;
            }

            int settingsTitle = R.string.menu_settings;
            // Brand 59 adds a separate settings item with id 35 and renames the usual settings
            // item to the login title.
            if (AppConfig.brandId == 59) {
                menu.add(0, 35, settingsOrder, R.string.menu_settings).setIcon(null);
                settingsTitle = R.string.settings_title_login;
            }
            menu.add(0, 9, settingsOrder, settingsTitle).setIcon(null);
            menu.add(0, 16, helpOrder, R.string.menu_help).setIcon(null);
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(3, "tabs onPrepareOptionsMenu", e);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Each request code matches one request made by this class or by code it calls. In every
        // case, a first result of 0 means granted.
        AppCore.getInstance().log(5, new StringBuilder("EVENT, tabs permission result ").append(Integer.toString(requestCode)).toString());

        switch (requestCode) {
            case 10:
                // native call permission
                try {
                    // Granted runs the pending native call. Both paths clear the pending native
                    // number and call afterwards, so an old call cannot run later.
                    if (grantResults.length > 0 && grantResults[0] == 0) {
                        AppCore.getInstance().log(5, "EVENT, permission PERM_CALL_PHONE granted");
                        AppCore.getInstance().performNativeCall();
                    } else {
                        AppCore.getInstance().pendingNativeNumber = "";
                        AppCore.getInstance().pendingNativeCall = null;

                        AppCore.getInstance().log(2, "WARNING, ExecuteNativeCall User denied permission for native call");
                    }
                }
                catch (Throwable e) {
                    AppCore.getInstance().logError(2, "tabs onRequestPermissionsResult NativeCall", e);
                }

                AppCore.getInstance().pendingNativeNumber = "";
                AppCore.getInstance().pendingNativeCall = null;
                return;

            case 17:
                try {
                    if (grantResults.length > 0 && grantResults[0] == 0) {
                        AppCore.getInstance().log(5, "EVENT, tabs contacts permission allowed");

                        // Resets the contact list's permission state and the pending code before
                        // reloading contacts.
                        ContactListFragment.permissionState = -1;
                        AppCore.getInstance();
                        AppCore.pendingPermissionCode = -1;

                        AppCore.getInstance().reloadContacts();
                    } else {
                        AppCore.getInstance().log(2, "WARNING, tabs contacts permission denied");
                    }
                }
                catch (Throwable e) {
                    AppCore.getInstance().logError(2, "tabs onRequestPermissionsResult Contacts", e);
                }
                return;

            case 1659:
                // camera permission for video call
                try {
                    if (grantResults.length > 0 && grantResults[0] == 0) {
                        // The video call starts with the number kept by startVideoCall, which is
                        // cleared afterwards whatever the result.
                        AppCore.getInstance().startVideoCall(this, pendingVideoNumber);
                    } else {
                        pendingVideoNumber = "";
                        AppCore.getInstance().log(2, "WARNING, tabs VideoCallWebrtc User denied permission for video call");
                    }
                }
                catch (Throwable e) {
                    AppCore.getInstance().logError(2, "tabs onRequestPermissionsResult for video call", e);
                }
                pendingVideoNumber = "";
                return;

            case 13:
                try {
                    // The state is reset before the result is checked, so a denial also ends the
                    // pending contacts request.
                    ContactListFragment.permissionState = -1;
                    AppCore.pendingPermissionCode = -1;

                    if (grantResults.length > 0 && grantResults[0] == 0) {
                        AppCore.getInstance().log(5, "EVENT, tabs User provided permission for contacts");

                        if (DialpadFragment.current != null) DialpadFragment.current.startPopulateTask();
                    } else {
                        AppCore.getInstance().log(5, "EVENT, tabs User denied permission for contacts");
                    }
                }
                catch (Throwable e) {
                    AppCore.getInstance().logError(4, "tabs onRequestPermissionsResult Contacts", e);
                }
                return;

            case 14:
                // result of the multiple permission request
                try {
                    // Records the time for the 31-minute wait in requestPermissions and clears the
                    // pending code.
                    lastPermissionSkipTime = SystemClock.elapsedRealtime();
                    AppCore.pendingPermissionCode = -1;

                    // Audio and both contact permissions default to 0 (granted), so permissions
                    // that were not in the request count as granted. For example, when only audio
                    // was requested, the contact entries stay 0 and contacts are loaded.
                    HashMap<String, Integer> permissionMap = new HashMap<>();
                    permissionMap.put("android.permission.RECORD_AUDIO", 0);
                    permissionMap.put("android.permission.READ_CONTACTS", 0);
                    permissionMap.put("android.permission.WRITE_CONTACTS", 0);

                    // An empty result array, as Android returns for an interrupted request, skips
                    // the evaluation and shows no warning. The flow is still closed below.
                    if (grantResults.length > 0) {
                        for (int i = 0; i < permissions.length; i++) {
                            permissionMap.put(permissions[i], grantResults[i]);
                        }

                        boolean showWarning;
                        if (permissionMap.get("android.permission.READ_CONTACTS").intValue() == 0
                                && permissionMap.get("android.permission.WRITE_CONTACTS").intValue() == 0) {
                            ContactListFragment.permissionState = -1;
                            if (DialpadFragment.current == null) {
                                AppCore.getInstance().log(2, "ERROR, tabs request permission onRequestPermissionsResult Phone instance is NULL");
                                showWarning = true;
                            } else {
                                DialpadFragment.current.startPopulateTask();
                                showWarning = false;
                            }
                        } else {
                            if (AppCore.getInstance().isContactsEnabled()) {
                                AppCore.getInstance().log(2, "WARNING, phone User denied permission for contacts");
                            }

                            // A warning appears when contacts are denied and there are no recents
                            // to show, or when the dial pad or call log is not available.
                            if (DialpadFragment.current == null || PhoneService.callLogInProgress) {
                                showWarning = true;
                            } else if (PhoneService.pendingEvents == null || PhoneService.pendingEvents.size() <= 0) {
                                showWarning = true;
                            } else {
                                DialpadFragment.current.onRecentsPopulated();
                                showWarning = false;
                            }
                        }

                        if (showWarning) {
                            AppCore.getInstance().showPermissionWarning(this);
                        }
                    }

                    // Ends the permission flow and runs the account check if it is still pending.
                    disclaimerPending = 0;
                    if (accountCheckState == 1) checkAccountSettings();
                }
                catch (Throwable e) {
                    AppCore.getInstance().logError(2, "phone onRequestPermissionsResult multiple", e);
                }
                return;

            default:
                return;
        }
    }

    @Override
    public final void onResume()
    {
        try {
            // Marks the screen active and tells the SIP stack it is not idle. It also makes sure
            // the instance points to this activity.
            super.onResume();

            PhoneService.createdTime = SystemClock.elapsedRealtime();

            if (PhoneService.instance != null) {
                SipStack sipStack = PhoneService.instance.sipStack;
                if (sipStack != null) sipStack.setIdle(false);
            }

            if (instance == null) {
                AppCore.getInstance().log(2, "WARNING, TabAct instance was set in onResume, becasue it was still NULL after onCreate");
            }
            instance = this;

            PhoneService.appResumed = true;
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs resume", e);
        }
    }

    @Override
    public final void onUserInteraction()
    {
        try {
            // Records the time of the latest touch or key press on this screen.
            AppConfig.lastUserActionTime = SystemClock.elapsedRealtime();
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(3, "tabs onUserInteraction", e);
        }
    }

    // loads the settings; starts the settings screen if there are none yet
    public final void handleSettingsOnCreate()
    {
        // The settings are treated as not loaded when the map has fewer than five entries. A
        // missing map skips the check entirely.
        try {
            HashMap<String, List<String>> map = AppCore.settingsMap;
            if (map != null) {
                synchronized (map) {
                    HashMap<String, List<String>> current = AppCore.settingsMap;
                    if (current == null || current.size() < 5) {
                        // With a settings file, it is loaded and the load state set to 4. Without
                        // one, a normal launch opens settings and finishes this activity; a launch
                        // by another app uses defaults instead.
                        if (AppCore.fileExists(AppCore.getInstance().getSettingsFileName())) {
                            AppCore.loadSettings(AppCore.getInstance().getSettingsFileName());
                            PhoneService.settingsLoadState = 4;
                        } else {
                            if (!otherAppLaunch) {
                                openSettings("appstart_3");
                                AppCore.getInstance().log(2, "EVENT, tabs Settings appstart");
                                if (!isFinishing()) finish();
                                return;
                            }
                            Settings.initializeSettings(this, false);
                        }
                    }
                }
            }

            if (AppInfo.userName == null || AppInfo.userName.length() <= 0) {
                AppInfo.setStatus("Tabs obcreate");
            }

            // Any positive load state, such as 4 from here or 6 from a link, is reported once and
            // then set to -5.
            if (PhoneService.settingsLoadState > 0) {
                AppInfo.setStatus("Tabs oncreate_2");
                PhoneService.settingsLoadState = -5;
            }
        }
        catch (Throwable e) {
            Log.e("MZTEST", "catch on ERROR, tabs create handle settings", e);
            AppCore.getInstance().logError(2, "tabs create handle settings", e);
        }
    }

    public final void setupTabs()
    {
        // Fills the account line, adds the three tabs and picks the first tab. It then dials for
        // another app's launch and installs the tab-change listener that rebuilds the menu.
        try {
            AppCore.getInstance().logAt("EVENT, tabs onCreateDelayed", 5);

            userView.setText(PhoneService.accountName);

            if (AppConfig.brandId == 58) {
                userView.setTextColor(Color.parseColor("#FF121212"));
            }

            if (AppCore.getInstance().getString("register", false).equals("0")) {
                registerEnabled = false;
            }

            if (getIntent() != null) {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    initialTab = extras.getString("tab");
                }
            }

            Resources res = getResources();

            int dialpadIcon = R.drawable.tab_dialpad;
            int contactsIcon = R.drawable.tab_contacts;
            int callogIcon = R.drawable.tab_callog;
            // Theme 22 uses the grey icon set.
            if (AppCore.getInstance().getInt("theme", 0, false) == 22) {
                dialpadIcon = R.drawable.tab_dialpad_grey;
                contactsIcon = R.drawable.tab_contacts_grey;
                callogIcon = R.drawable.tab_callog_grey;
            }

            // The order of these calls fixes the tab indexes: phone 0, contacts 1, call log 2.
            tabHost.addTab(tabHost.newTabSpec("phone").setIndicator("", res.getDrawable(dialpadIcon)), DialpadFragment.class, null);
            tabHost.addTab(tabHost.newTabSpec("contacts").setIndicator("", res.getDrawable(contactsIcon)), ContactListFragment.class, null);
            tabHost.addTab(tabHost.newTabSpec("callog").setIndicator("", res.getDrawable(callogIcon)), CallLogFragment.class, null);

            // Missed chats take priority over the tab extra: the phone tab is selected and the
            // chat inbox opens on top.
            if (AppCore.getInstance().getBoolean("hasmissedchatnot", false, false) && tabHost != null) {
                tabHost.setCurrentTab(0);
                PhoneService.fcmRegistered = true;

                AppCore.getInstance().log(5, "EVENT, tabs OnCreateDelayed start Chat inbox list because there are missed chats");
                startActivity(new Intent(this, ChatInboxList.class));

            } else if (initialTab != null && (initialTab.equals("phone") || initialTab.equals("contacts") || initialTab.equals("callhistory"))) {

                if (initialTab.equals("phone")) {
                    tabHost.setCurrentTab(0);
                    currentTabName = "phone";
                } else if (initialTab.equals("contacts")) {
                    tabHost.setCurrentTab(1);
                    currentTabName = "contacts";
                } else if (initialTab.equals("callhistory")) {
                    tabHost.setCurrentTab(2);
                    currentTabName = "callog";
                } else if (initialTab.equals("about")) {
                    tabHost.setCurrentTab(3);
                } else {
                    tabHost.setCurrentTab(0);
                }

            } else {
                tabHost.setCurrentTab(0);
            }

            // A "call" launch from another app dials its number through the dial pad, when one
            // exists at this point.
            if (otherAppLaunch && launchAction.equals("call") && launchNumber.length() > 0) {
                if (DialpadFragment.current != null) DialpadFragment.current.dialNumber(launchNumber, false);
            }

            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public final void onTabChanged(String tab) {
                    try {
                        // When no menu was ever prepared, opening and closing it makes the system
                        // call onPrepareOptionsMenu, which stores the menu. If it is still null,
                        // the update is dropped.
                        if (optionsMenu == null) {
                            instance.openOptionsMenu();
                            instance.closeOptionsMenu();
                        }
                        if (optionsMenu == null) {
                            AppCore.getInstance().logAt("ERROR, tabs handle to menu is NULL", 3);
                            return;
                        }
                        if (tab == null) {
                            AppCore.getInstance().logAt("ERROR, tabs handle to menu ID is NULL", 2);
                            return;
                        }

                        // The tag of the selected tab becomes the current tab name, which decides
                        // the menu items rebuilt below. The checks that follow only log missing
                        // fragments.
                        if (tab.equals("phone")) currentTabName = "phone";
                        if (tab.equals("contacts")) currentTabName = "contacts";
                        if (tab.equals("callog")) currentTabName = "callog";
                        if (tab.equals("speeddial")) currentTabName = "speeddial";
                        if (tab.equals("about")) currentTabName = "about";

                        if (currentTabName.equals("phone")) {
                            if (DialpadFragment.current == null) AppCore.getInstance().log(2, "EVENT, onTabChanged Phone instance is NULL");
                            if (!PhoneService.phoneActive) AppCore.getInstance().log(2, "EVENT, onTabChanged Phone Activity is NOT running");
                        } else if (currentTabName.equals("contacts")) {
                            if (ContactListFragment.instance == null) AppCore.getInstance().log(2, "EVENT, onTabChanged ContactsList instance is NULL");
                            if (!PhoneService.contactsRunning) AppCore.getInstance().log(2, "EVENT, onTabChanged ContactsList Activity is NOT running");
                        } else if (currentTabName.equals("callog")) {
                            if (CallLogFragment.instance == null) AppCore.getInstance().log(2, "EVENT, onTabChanged CallLogList instance is NULL");
                            if (!PhoneService.callLogActive) AppCore.getInstance().log(2, "EVENT, onTabChanged CallLogList Activity is NOT running");
                        } else if (currentTabName.equals("speeddial")) {
                            if (SpeedDial.instance == null) AppCore.getInstance().log(2, "EVENT, onTabChanged SpeedDial instance is NULL");
                            if (!PhoneService.echoCancelEnabled) AppCore.getInstance().log(2, "EVENT, onTabChanged SpeedDial Activity is NOT running");
                        } else if (currentTabName.equals("about")) {
                            if (AboutTab.instance == null) AppCore.getInstance().log(2, "EVENT, onTabChanged AboutTab instance is NULL");
                            if (!PhoneService.flagS) AppCore.getInstance().log(2, "EVENT, onTabChanged AboutTab Activity is NOT running");
                        }

                        optionsMenu.clear();
                        onPrepareOptionsMenu(optionsMenu);
                    }
                    catch (Throwable e) {
                        Log.e("MZTEST", "catch on ERROR, tabs onTabChanged", e);
                        AppCore.getInstance().logError(2, "tabs onTabChanged", e);
                    }
                }
            });

            AppCore.getInstance().logAt("EVENT, tabs created delayed", 5);

            // A null initial tab is only logged. "chatinbox" opens the chat inbox after the tabs
            // are set up.
            if (initialTab == null) {
                AppCore.getInstance().logAt("EVENT, tabs oncreatedelayed action is NULL", 2);
            } else if (initialTab.equals("chatinbox")) {
                AppCore.getInstance().log(3, "EVENT, tabs open ChatInbox because incoming FCM chat received");
                startActivity(new Intent(this, ChatInboxList.class));
            }

            // Reset so handleShortcut acts on this launch's shortcut extras.
            PhoneService.foregroundTabCheck = false;
            handleShortcut();
        }
        catch (Throwable e) {
            Log.e("MZTEST", "catch on ERROR, tabs OnCreateDelayed", e);
            AppCore.getInstance().logError(3, "tabs OnCreateDelayed", e);
        }
    }

    public final void showPresenceSelector()
    {
        try {
            // An empty stored presence is set to "Online" before the dialog opens.
            String selectedPresence = AppCore.getInstance().getString("presencestatus", false);

            if (selectedPresence.length() < 1) {
                AppCore.getInstance().putString("presencestatus", "Online");
                selectedPresence = "Online";
            }

            presenceOptions = new String[]{
                    "Online", "Away", "DND", "Invisible", "Offline", "Disable presence"};

            // Brand 73 offers only three states, without invisible, offline or disable.
            if (AppConfig.brandId == 73) {
                presenceOptions = new String[]{
                        "Online", "Away", "DND"};
            }

            int initialSel = -1;
            // Preselects the entry that matches the stored value regardless of case. When none
            // matches, -1 leaves the list without a selection.
            for (int i = 0; i < presenceOptions.length; i++) {
                if (presenceOptions[i].equalsIgnoreCase(selectedPresence.toLowerCase())) {
                    initialSel = i;
                    break;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getResources().getString(R.string.presence_alert_title));

            builder.setSingleChoiceItems(presenceOptions, initialSel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int item) {

                    // The choice is also stored and refreshed here, whatever setSelectedPresence
                    // did with it.
                    setSelectedPresence(presenceOptions[item], "PresenceSelector_popup");

                    AppCore.getInstance().putString("presencestatus", presenceOptions[item]);

                    AppCore.getInstance().refreshPresence("popup_by_user");

                    dialog.dismiss();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs PresenceSelector", e);
        }
    }

    public final void saveNewContactNoName(String number)
    {
        // Uses the legacy People provider: it inserts a person named after the number, then adds
        // the number as a phone of type "other". An empty number returns without inserting.
        try {
            AppCore.getInstance().log(5, "EVENT, tabs SaveNewContactNoName");

            if (number == null || number.length() < 1) return;

            ContentValues values = new ContentValues();

            values.put(Contacts.People.NAME, number);

            values.put(Contacts.People.STARRED, Integer.valueOf(0));

            ContentResolver contentResolver = getContentResolver();
            if (contentResolver == null) {
                AppCore.getInstance().log(3, "ERROR, SaveNewContactNoName can't create ContentResolver");
                return;
            }

            // A null result skips adding the phone entry, but the "saved" toast is still shown.
            Uri contactUri = contentResolver.insert(Contacts.People.CONTENT_URI, values);
            if (contactUri != null) {
                ContentValues nvalues = new ContentValues();

                // add the phone number
                Uri phoneUri = Uri.withAppendedPath(contactUri, Contacts.People.Phones.CONTENT_DIRECTORY);
                nvalues.put(Contacts.Phones.NUMBER, number);
                nvalues.put(Contacts.Phones.TYPE, Integer.valueOf(Contacts.Phones.TYPE_OTHER));
                contentResolver.insert(phoneUri, nvalues);
            }

            Toast toast = Toast.makeText(this, getResources().getString(R.string.contact_saved), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();

        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs SaveNewContactNoName", e);
        }
    }

    public final void saveNewContactWithName(String number, String displayname, String email, String sipAddress)
    {
        // Creates a local raw contact with no account, then adds rows for name, mobile phone, SIP
        // address and email. Name and phone are always added; the SIP address and email only when
        // given. An empty number returns early.
        try {
            AppCore.getInstance().log(5, "EVENT, tabs SaveNewContactWithName");

            if (number == null || number.length() < 1) return;

            ContentResolver resolver = getContentResolver();
            if (resolver == null) {
                AppCore.getInstance().log(3, "ERROR, tabs SaveNewContactWithName cannot create ContentResolver");
                return;
            }

            ContentValues values = new ContentValues();

            values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, (String) null);
            values.put(ContactsContract.RawContacts.ACCOUNT_NAME, (String) null);

            // ContentUris.parseId reads the id from the end of the returned URI; the name row
            // refers to it by RAW_CONTACT_ID.
            Uri rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(rawContactUri);

            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, Long.valueOf(rawContactId));
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayname);

            resolver.insert(ContactsContract.Data.CONTENT_URI, values);

            // Later rows are inserted under this raw contact's data directory, and the same
            // ContentValues object is cleared and reused for each row.
            Uri dataUri = Uri.withAppendedPath(rawContactUri, ContactsContract.RawContacts.Data.CONTENT_DIRECTORY);

            // add the phone number
            values.clear();
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            values.put(ContactsContract.CommonDataKinds.Phone.STARRED, "1");
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, Integer.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));

            getContentResolver().insert(dataUri, values);

            if (sipAddress != null && sipAddress.trim().length() > 0) {
                String lower = sipAddress.trim().toLowerCase();
                // A SIP address is lower-cased and gets "sip:" in front unless it already starts
                // with "sip:" or "sips:". For example, "Bob@Host" becomes "sip:bob@host". It is
                // stored as an IM entry.
                String sipUri = lower.indexOf("sip:") != 0 && lower.indexOf("sips:") != 0 ? "sip:" + lower : lower;

                values.clear();
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Im.TYPE, Integer.valueOf(ContactsContract.CommonDataKinds.Im.TYPE_OTHER));
                values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, Integer.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER));
                values.put(ContactsContract.CommonDataKinds.Im.DATA, sipUri);

                getContentResolver().insert(dataUri, values);
            }

            // An email is stored only when its trimmed length is over three characters.
            if (email != null && email.trim().length() > 3) {
                values.clear();
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
                values.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email);

                getContentResolver().insert(dataUri, values);
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs SaveNewContactWithName", e);
        }
    }

    public final void showAlert(String title, String text, boolean viewLog)
    {
        try {
            AppCore.getInstance().showMessage(this, title, text, viewLog);
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs ShowAlert", e);
        }
    }

    // Helper to display a toast
    public final void showToast(String message)
    {
        try {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs ShowToast", e);
        }
    }

    public final void showIncomingHelp()
    {
        try {
            // Shows the raw help text in a scrolling dialog. Web and email addresses in it become
            // links.
            AppCore.getInstance().log(5, "EVENT, tabs StartARTCLHelp");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            TextView text = new TextView(this);
            ScrollView sv = new ScrollView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            sv.setLayoutParams(lp);
            text.setLayoutParams(lp);
            sv.setPadding(10, 0, 10, 0);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            text.setTextColor(Color.WHITE);
            text.setText(AppCore.getInstance().readRawResource(R.raw.help_customized_artcl_utf8));

            Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

            sv.addView(text);
            builder.setView(sv);

            builder.setNegativeButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();

            dialog.setTitle("Help");
            dialog.setIcon(R.drawable.icon);
            dialog.show();
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs StartARTCLHelp", e);
        }
    }

    public final void startAddEditContact(String numberToAdd)
    {
        try {
            // Opens the contact editor in add mode with the given number filled in.
            AppCore.getInstance().log(4, "EVENT, tabs StartAddEditContactsNew");

            AppCore.getInstance().log(5, "EVENT, tabs StartAddEditContactsNew");

            Intent myIntent = new Intent(this, AddEditContact.class);
            myIntent.putExtra("action", "add");
            myIntent.putExtra("numbertoadd", numberToAdd);
            startActivity(myIntent);
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs StartAddEditContacts", e);
        }
    }

    public void RecClickHandle(View view)
    {
        // Forwards the click to the call log only while the call log is active and present;
        // otherwise the click is only logged.
        try {
            if (PhoneService.callLogActive && CallLogFragment.instance != null) {
                CallLogFragment.instance.RecClickHandle(view);
                return;
            }
            AppCore.getInstance().log(2, "ERROR, tabs RecClickHandle cannot forward onclick to CallLogList");
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs RecClickHandle", e);
        }
    }

    public void RecentMenuClickHandle(View view)
    {
        // Forwards the click to the dial pad with position -1; without a dial pad, the click is
        // only logged.
        try {
            if (DialpadFragment.current != null) {
                DialpadFragment.current.onRecentMenuClick(view, -1);
            } else {
                AppCore.getInstance().log(2, "ERROR, tabs RecentMenuClickHandle Phone instance is NULL");
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs RecentMenuClickHandle", e);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        try {
            super.onConfigurationChanged(newConfig);
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs onConfigurationChanged", e);
        }
    }

    @Override
    public final void onPause()
    {
        try {
            super.onPause();

            // Marks the app as not in front and blanks the status line. Because the duplicate
            // check now holds "", the same status is shown again after resume.
            PhoneService.appResumed = false;

            AppCore.getInstance().logAt("EVENT, tabs paused", 5);

            displayStatus("", "EVENT");
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs onPause", e);
        }
    }

    @Override
    public final void onRestart()
    {
        try {
            super.onRestart();

            // Marks the app as in front and the stack as not idle. disclaimerPending is reset, so
            // a flow interrupted by leaving the screen does not block the account check.
            PhoneService.appResumed = true;
            disclaimerPending = 0;

            AppCore.getInstance().logAt("EVENT, tabs restarted", 5);
            if (PhoneService.instance != null) {
                SipStack sipStack = PhoneService.instance.sipStack;
                if (sipStack != null) sipStack.setIdle(false);
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs onRestart", e);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState)
    {
        try {
            super.onSaveInstanceState(outState);
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(3, "tabs onSaveInstanceState", e);
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // The instance is set before the try block, so it is in place even if posting the
        // permission check fails.
        instance = this;
        disclaimerPending = 0;

        try {
            // The permission check runs 100 ms after start. Frequent starts are limited by the
            // 8-second throttle in requestPermissions.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    try {
                        TabAct.this.requestPermissions(false);
                    }
                    catch (Throwable e) {
                        AppCore.getInstance().logError(2, "tabs onstart request permissions timer", e);
                    }
                }
            }, 100L);

            if (PhoneService.instance != null) {
                SipStack sipStack = PhoneService.instance.sipStack;
                if (sipStack != null) sipStack.setIdle(false);
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(3, "phone onstart", e);
        }
    }

    @Override
    public final void onStop()
    {
        super.onStop();

        // A stop also clears disclaimerPending, so a disclaimer left open when the screen went
        // away does not block the account check later.
        PhoneService.appResumed = false;
        disclaimerPending = 0;

        AppCore.getInstance().logAt("EVENT, tabs stopped", 5);
    }

    @Override
    public final void onTrimMemory(int level)
    {
        super.onTrimMemory(level);

        // Forwards the memory level to the service, tagged with "tabs" as the source.
        if (PhoneService.instance != null) PhoneService.instance.onTrimMemoryRestart(level, "tabs");
    }

    public final void updateEncryptionIcon()
    {
        try {
            if (encryptIcon != null && encryptIconProbably != null) {
                // A call counter below 1 hides both icons, 1 shows the "probably" icon, and 2 or
                // more shows the full encryption icon.
                int level = PhoneService.callCounter;
                if (level < 1) {
                    encryptIcon.setVisibility(View.GONE);
                    encryptIconProbably.setVisibility(View.GONE);
                } else if (level == 1) {
                    encryptIcon.setVisibility(View.GONE);
                    encryptIconProbably.setVisibility(View.VISIBLE);
                } else {
                    encryptIconProbably.setVisibility(View.GONE);
                    encryptIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs EncryptionIcon", e);
        }
    }

    public final void openFileTransfer()
    {
        try {
            // The dial field's trimmed number is passed as destination only while the phone tab is
            // active and the number is non-empty.
            String number = "";
            if (PhoneService.phoneActive && DialpadFragment.current != null && DialpadFragment.current.phoneNumberField != null) {
                number = DialpadFragment.current.phoneNumberField.getText().toString();
            }
            if (number == null) number = "";
            number = number.trim();

            Intent myIntent = new Intent(this, FileTransfer.class);
            if (number.length() > 0) {
                myIntent.putExtra("destination", number);
            }
            startActivity(myIntent);
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "phone FileTransfer", e);
        }
    }

    public final void handleShortcut()
    {
        // The flag is set once a shortcut is handled, so the same shortcut is not handled twice
        // when both setupTabs and onNewIntent reach this point. onNewIntent and setupTabs reset it
        // before calling.
        if (PhoneService.foregroundTabCheck) return;

        try {
            if (shortcutAction != null && shortcutAction.length() > 0 && shortcutDestination != null && shortcutDestination.length() > 0) {
                AppCore.getInstance().log(2, "EVENT, tabact handle shortcut action: " + shortcutAction + "; destination: " + shortcutDestination);

                // Without a dial pad nothing happens and the flag stays false, so a later call can
                // still handle the shortcut.
                if (DialpadFragment.current != null) {

                    if (shortcutAction.equals("call")) {
                        PhoneService.foregroundTabCheck = true;
                        DialpadFragment.current.dialNumber(shortcutDestination, false);
                    } else {
                        PhoneService.foregroundTabCheck = true;
                        DialpadFragment.current.startChat(shortcutDestination);
                    }
                }
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs HandleShortcut", e);
        }
    }

    public final void inviteSendAppUrl()
    {
        try {
            AppCore.getInstance().logAt("EVENT, tabs InviteSendAppUrl", 3);

            String packageName = getPackageName();
            if (packageName == null || packageName.length() < 2) {
                AppCore.getInstance().log(2, "ERROR, tabs InviteSendAppUrl can't get package name");
                return;
            }

            // The invitation has the app name and invite texts, then the store page for this
            // package, with lines separated by CRLF.
            String packageUrl = "https://play.google.com/store/apps/details?id=" + packageName;

            String finalText = AppInfo.appName + " " + getResources().getString(R.string.text_invite1);
            finalText += "\r\n";
            finalText += "\r\n";
            finalText += getResources().getString(R.string.text_invite2);
            finalText += "\r\n";
            finalText += packageUrl;

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to email apps. An empty recipient list
            // lets the user fill in the address. ActivityNotFoundException shows a toast instead.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppInfo.appName + " " + getResources().getString(R.string.invite_subject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, finalText);

            try {
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.menu_invite)));
            }
            catch (ActivityNotFoundException ex) {
                showToast(getResources().getString(R.string.invite_err));
                AppCore.getInstance().log(2, "ERROR, tabs InviteSendAppUrl no email clients found");
            }
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(3, "tabs InviteSendAppUrl", e);
        }
    }

    public final void openMyAccount()
    {
        try {
            String url = AppInfo.accountUrl;

            // Brand 50 opens the account page inside the app under the title "My Account"; other
            // brands open the URL directly.
            if (AppConfig.brandId == 50) {
                AppCore.getInstance().openLink(this, url, "My Account");
                return;
            }
            AppCore.getInstance().openUrl(this, url);
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs MyAccount", e);
        }
    }

    public final void openMyProvider()
    {
        try {
            AppCore.getInstance().openUrl(this, AppInfo.providerUrl);
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs MyProvider", e);
        }
    }

    public final void offerSaveContact(final String number)
    {
        try {
            // Numbers longer than 17 characters are not offered for saving.
            if (number.length() > 17) return;

            AppCore.getInstance().log(5, "EVENT, tabs OfferSaveContact");

            // alarmFlag stays true while the offer is open. Save, cancel, the automatic close and
            // the cancel listener each reset it.
            PhoneService.alarmFlag = true;

            String title = getResources().getString(R.string.save_to_contacts_title);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View theLayout = inflater.inflate(R.layout.adialog_save_ct, (ViewGroup) findViewById(R.id.root_layout));
            if (theLayout == null) {
                AppCore.getInstance().log(2, "ERROR, tabs OfferSaveContact adialog layout is NULL");
                return;
            }

            TextView lblMsg = (TextView) theLayout.findViewById(R.id.dialog_message);
            TextView lblNumber = (TextView) theLayout.findViewById(R.id.dialog_number);

            lblMsg.setText(getResources().getString(R.string.save_to_contacts_msg));
            lblNumber.setText(number);

            Button savebtn = (Button) theLayout.findViewById(R.id.btn_save_1);
            AppCore.getInstance().styleButton(this, savebtn);

            Button cancelbtn = (Button) theLayout.findViewById(R.id.btn_save_cancel);
            AppCore.getInstance().styleButton(this, cancelbtn);

            final CheckBox dontask = (CheckBox) theLayout.findViewById(R.id.dontask);

            builder.setView(theLayout);

            final AlertDialog dialog = builder.create();

            dialog.setTitle(title);
            dialog.setIcon(R.drawable.dropdown);

            dialog.show();

            savebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        // When "don't ask" is ticked, savetocontacts is stored as "0", which
                        // matches neither "1" nor "2" in onResumeFragments, so no further offers
                        // appear.
                        if (dontask.isChecked()) {
                            AppCore.getInstance().putString("savetocontacts", "0");
                        }

                        TabAct.this.startAddEditContact(number);

                        dialog.cancel();

                        AppCore.getInstance().log(5, "EVENT, tabs OfferSaveContact save onclick");

                        PhoneService.alarmFlag = false;
                    }
                    catch (Throwable e) {
                        AppCore.getInstance().logException(3, "set onclick for view ggfdssuyt76543mnbv", e);
                    }
                }
            });

            cancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    try {
                        if (dontask.isChecked()) {
                            AppCore.getInstance().putString("savetocontacts", "0");
                        }
                        dialog.cancel();
                        PhoneService.alarmFlag = false;
                    }
                    catch (Throwable e) {
                        AppCore.getInstance().logException(3, "set onclick for view fdsr456rgfe6", e);
                    }
                }
            });

            // close the offer automatically after a while
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            AppCore.getInstance().log(5, "EVENT, tabs OfferSaveContact autoclose");

                            if (dontask.isChecked()) {
                                AppCore.getInstance().putString("savetocontacts", "0");
                            }

                            dialog.cancel();
                            PhoneService.alarmFlag = false;
                        }
                    }
                    catch (Throwable e) {
                        AppCore.getInstance().logException(3, "OfferSaveContact close", e);
                    }
                }
            }, 20000L);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialogInterface) {
                    PhoneService.alarmFlag = false;
                }
            });
        }
        catch (Throwable e) {
            AppCore.getInstance().logError(2, "tabs OfferSaveContact", e);
        }
    }

    public final void onDisclaimerClose(String reason)
    {
        // Ends the disclaimer flow. When the account check is still pending, it runs 1500 ms
        // later, so its warning does not appear on top of a closing dialog.
        AppCore.getInstance().log(4, "EVENT, tabs disclaimer close: " + reason);

        disclaimerPending = 0;

        if (accountCheckState == 1) {
            try {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            TabAct.this.checkAccountSettings();
                        }
                        catch (Throwable e) {
                            AppCore.getInstance().logError(2, "tabs ondisclaimercheckdisplay", e);
                        }
                    }
                }, 1500L);
            }
            catch (Throwable e) {
                AppCore.getInstance().logError(3, "phone OnDisclaimerClose", e);
            }
        }
    }
}
