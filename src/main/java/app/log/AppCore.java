package app.log;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.lanmelio.mizudroid.app.AboutTab;
import com.lanmelio.mizudroid.app.Accounts;
import com.lanmelio.mizudroid.app.AddEditContact;
import com.lanmelio.mizudroid.app.Call;
import com.lanmelio.mizudroid.app.CallLogDetails;
import com.lanmelio.mizudroid.app.Chat;
import com.lanmelio.mizudroid.app.ChatInboxList;
import com.lanmelio.mizudroid.app.ContactDetails;
import com.lanmelio.mizudroid.app.FileTransfer;
import com.lanmelio.mizudroid.app.Filters;
import com.lanmelio.mizudroid.app.InternalBrowser;
import com.lanmelio.mizudroid.app.LogViewer;
import com.lanmelio.mizudroid.app.MyApplication;
import com.lanmelio.mizudroid.app.NativeCall;
import com.lanmelio.mizudroid.app.NewUserReg;
import com.lanmelio.mizudroid.app.NewUserSignup;
import com.lanmelio.mizudroid.app.PhoneService;
import com.lanmelio.mizudroid.app.Settings;
import com.lanmelio.mizudroid.app.SpeedDial;
import com.lanmelio.mizudroid.app.SplashScreen;
import com.lanmelio.mizudroid.app.StartPage;
import com.lanmelio.mizudroid.app.TabAct;
import com.lanmelio.mizudroid.app.WebrtcBrowser;
import com.tvisiavoip.android.app.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import opus.AppInfo;

/**
 * The app-wide core ("commongui"): the settings store and its file, the account list, the
 * contact, presence and BLF caches, logging to logcat and to mizudroidlog.dat, the screen setup
 * and dialog helpers shared by the activities, dialling, and small parsing and file utilities.
 * Settings are kept as key to value list (the value at index 0) in settingsMap and saved as
 * key=value lines in the active account's settings file in the app's files dir.
 */
public final class AppCore
{
	private static final String LOG_FILE = "mizudroidlog.dat";
	private static final String CRASH_LOG_FILE = "wpcrashlog.dat";
	private static final String DEFAULT_SETTINGS_FILE = "softphonesettings";
	private static final String DEFAULT_CALLLOG_FILE = "softphonecalllog";
	private static final String ACCOUNTS_FILE = "softphoneaccounts";
	private static final String CONTACT_NAMES_FILE = "contactnames";
	private static final String LOCAL_CONTACTS_FILE = "localcontacts";
	private static final String PREFS_NAME = "com.lanmelio.mizudroid.app.MY_DEF_PREFS";

	private static AppCore core = null;
	private static Context context = null;
	private static final Object storeLock = new Object();
	private static final Object logLock = new Object();

	// settings store: the three names are kept pointing at one map (see store())
	public static HashMap<String, List<String>> settingsMap = new HashMap<String, List<String>>();
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static HashMap<Object, Object> settingsCache = (HashMap) settingsMap;
	@SuppressWarnings("rawtypes")
	public static HashMap settings = settingsMap;
	public static boolean settingsChanged = false;

	// accounts: 0 username, 1 active, 2 settings file, 3 call history file, 4 password, 5 server,
	// 6 friendly name, 7 enabled, 8 register interval, 9 proxy, 10 realm, 11 caller id, 12-14 spare
	public static List<List<String>> accounts = new ArrayList<List<String>>();
	public static List<List<String>> accountList = accounts;

	// caches
	public static HashMap<String, String> contactNames = null;
	/** The app's own contacts by id: 0 name, 1 numbers, 2 number types (comma separated); saved on each change. */
	public static HashMap<String, List<String>> localContacts = new HashMap<String, List<String>>()
	{
		@Override
		public List<String> put(String id, List<String> data)
		{
			List<String> old = super.put(id, data);
			if (!loadingLocalContacts) saveLocalContacts();
			return old;
		}
	};
	private static boolean loadingLocalContacts = false;
	public static HashMap<String, Long> noPictureTimes = null;
	public static boolean noPictureTimesChanged = false;
	public HashMap<String, List<String>> blfStates = new HashMap<String, List<String>>();
	public static List<List<String>> customMenuItems = new ArrayList<List<String>>();
	public static Bitmap notRegisteredIcon = null;
	private static Bitmap registeredIcon = null;

	// engine notifications waiting for PhoneService, and events queued as "#[_]#"-joined strings
	public static final List<String> pendingEvents = new ArrayList<String>();
	public static String pendingEventNames = "";
	public static String pendingEventArgs = "";
	public static String answerResults = "";
	public static String answerRequests = "";
	/** Lines handed to SipStack.addLogEntry. */
	public static final ArrayList<String> S = new ArrayList<String>();

	// logging
	public static int logLevel = 1;
	public static boolean logActive = false;
	public static boolean logWritingEnabled = true;
	public int logOpenTime = 0;
	public LogQueueThread backgroundWorker = null;
	private Writer logWriter = null;

	// state read and set by the screens and the service
	public static boolean initialized = false;
	/** The colour theme of the settings ("theme"; 22 is the dark one). */
	public static int appFlags = 0;
	public static int screenMode = 0;
	public static int state = 0;
	public static int statusCode = 0;
	public static int pendingPermissionCode = -1;
	public static long lastBackPressTime = 0L;
	public static long lastEventTime = 0L;
	public static Object pushHandler = null;
	public int pushState = -1;
	public boolean pushPollingActive = false;
	public boolean listRefreshActive = false;
	public boolean reloadRequested = false;
	public boolean saveLogsRequested = false;
	public boolean checkDozeState = false;
	public boolean checkIdleState = false;
	public boolean checkPowerState = false;
	public long lastStackStopTime = 0L;
	public long sipStartTime = 0L;
	public long webrtcStartTime = 0L;
	public String pendingDialNumber = "";
	public String pendingNativeNumber = "";
	public Activity pendingNativeCall = null;
	public ContentObserver contactObserver = null;
	private final HashMap<String, Long> timers = new HashMap<String, Long>();

	private AppCore()
	{
	}

	public static AppCore getInstance()
	{
		if (core == null)
		{
			synchronized (storeLock)
			{
				if (core == null) core = new AppCore();
			}
		}
		return core;
	}

	public static AppCore instance() { return getInstance(); }
	public static AppCore getAppCore() { return getInstance(); }
	public static AppCore getLogger() { return getInstance(); }
	public static AppCore getSettings() { return getInstance(); }
	public static AppCore w0() { return getInstance(); }

	public static void initContext(Context ctx)
	{
		if (ctx != null) context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	private static Context ctx()
	{
		if (context == null && MyApplication.appContext != null) context = MyApplication.appContext;
		return context;
	}

	// ------------------------------------------------------------------ settings store

	/** The store; re-points settingsCache and settings when a caller replaced settingsMap or them. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static HashMap<String, List<String>> store()
	{
		synchronized (storeLock)
		{
			if (settingsMap == null) settingsMap = new HashMap<String, List<String>>();
			if (settingsCache != (Object) settingsMap) settingsCache = (HashMap) settingsMap;
			if (settings != settingsMap) settings = settingsMap;
			return settingsMap;
		}
	}

	/** The value of a setting, "" when it is not set. */
	private static String value(String key)
	{
		if (key == null) return "";
		HashMap<String, List<String>> map = store();
		synchronized (map)
		{
			List<String> v = map.get(key);
			if (v == null || v.size() < 1 || v.get(0) == null) return "";
			return v.get(0);
		}
	}

	private static void putValue(String key, String val)
	{
		if (key == null) return;
		if (val == null) val = "";
		HashMap<String, List<String>> map = store();
		synchronized (map)
		{
			List<String> v = map.get(key);
			if (v != null && v.size() > 0) v.set(0, val);
			else
			{
				v = new ArrayList<String>();
				v.add(val);
				map.put(key, v);
			}
		}
		settingsChanged = true;
	}

	/** "true" and "1" (and other positive numbers) read as true, "false" and "0" as false. */
	private static boolean toBool(String val, boolean def)
	{
		if (val == null) return def;
		val = val.trim();
		if (val.length() < 1) return def;
		if (val.equalsIgnoreCase("true")) return true;
		if (val.equalsIgnoreCase("false")) return false;
		if (isNumeric(val)) return toInt(val, 0) > 0;
		return def;
	}

	public String getSetting(String key) { return value(key); }
	public String getSetting(String key, boolean unused) { return value(key); }
	public String getString(String key, boolean unused) { return value(key); }
	public String getStringSetting(String key) { return value(key); }
	public String getStringSetting(String key, boolean unused) { return value(key); }
	public String getStringPref(String key) { return value(key); }
	public String getStringPref(String key, boolean unused) { return value(key); }
	public String getSavedString(String key) { return value(key); }
	public String getParameter(String key, boolean unused) { return value(key); }
	public String getPreference(String key, boolean unused) { return value(key); }
	public String readSetting(String key, boolean unused) { return value(key); }
	public String y0(String key, boolean unused) { return value(key); }

	public int getInt(String key, int def, boolean unused) { return toInt(value(key), def); }
	public int getIntPref(String key, int def) { return toInt(value(key), def); }
	public int getIntPref(String key, int def, boolean unused) { return toInt(value(key), def); }
	public int getIntSetting(String key, int def) { return toInt(value(key), def); }
	public int getIntSetting(String key, int def, boolean unused) { return toInt(value(key), def); }
	public int getSettingInt(String key, int def) { return toInt(value(key), def); }
	public int countValue(Object key) { return toInt(value(String.valueOf(key)), 0); }

	public boolean getBoolean(String key, boolean def) { return toBool(value(key), def); }
	public boolean getBoolean(String key, boolean def, boolean unused) { return toBool(value(key), def); }
	public boolean getBooleanSetting(String key, boolean def) { return toBool(value(key), def); }
	public boolean getBooleanSetting(String key, boolean def, boolean unused) { return toBool(value(key), def); }
	public boolean isSettingEnabled(String key, boolean def) { return toBool(value(key), def); }

	public void setSetting(String key, String val) { putValue(key, val); }
	public void saveSetting(String key, String val) { putValue(key, val); }
	public void SaveSetting(String key, String val) { putValue(key, val); }
	public void setStringSetting(String key, String val) { putValue(key, val); }
	public void putString(String key, String val) { putValue(key, val); }
	public void putSetting(String key, String val) { putValue(key, val); }
	public void setPref(String key, String val) { putValue(key, val); }
	public void setPreference(String key, String val) { putValue(key, val); }
	public void saveParameter(String key, String val) { putValue(key, val); }
	public void putInt(String key, int val) { putValue(key, Integer.toString(val)); }
	public void putBoolean(String key, boolean val) { putValue(key, val ? "true" : "false"); }
	public void setBoolean(String key, boolean val) { putValue(key, val ? "true" : "false"); }
	public void setBooleanSetting(String key, boolean val) { putValue(key, val ? "true" : "false"); }

	/** Reads one key from the settings file into the store, leaving the other keys as they are. */
	public void loadSetting(String key)
	{
		String file = getSettingsFileName();
		if (!fileExists(file)) return;
		HashMap<String, String> values = readKeyValueFile(file);
		if (values.containsKey(key)) putValue(key, values.get(key));
	}

	/** Re-reads the settings file, but only while nothing is waiting to be saved. */
	public void reloadSettings()
	{
		if (!settingsChanged && store().size() < 5 && fileExists(getSettingsFileName())) loadSettings(getSettingsFileName());
		logLevel = getBoolean("log", false) ? Math.max(5, getIntSetting("loglevel", 5)) : 1;
		appFlags = getIntSetting("theme", 0);
		applyToAppInfo();
	}

	public void refreshSettings() { reloadSettings(); }

	/** Replaces the store with the content of the settings file. */
	public static void loadSettings(Object fileName)
	{
		String file = String.valueOf(fileName);
		HashMap<String, String> values = readKeyValueFile(file);
		HashMap<String, List<String>> map = store();
		synchronized (map)
		{
			map.clear();
			for (Map.Entry<String, String> e : values.entrySet())
			{
				List<String> v = new ArrayList<String>();
				v.add(e.getValue());
				map.put(e.getKey(), v);
			}
		}
		settingsChanged = false;
		applyToAppInfo();
		getInstance().log(3, "EVENT, settings loaded from " + file + " (" + values.size() + ")");
	}

	/** The loaded settings replace AppInfo's defaults: the account, and the dialling and messaging modes when set. */
	private static void applyToAppInfo()
	{
		AppInfo.userName = value("sipusername");
		AppInfo.username = value("username").length() > 0 ? value("username") : AppInfo.userName;
		AppInfo.password = value("password");
		AppInfo.serverAddress = value("serveraddress_user");
		AppInfo.proxyAddress = value("proxyaddress");
		if (isNumeric(value("usevoip"))) AppInfo.useVoip = AppInfo.usevoipMode = AppInfo.dialMode = toInt(value("usevoip"), 1);
		if (isNumeric(value("chatmode"))) AppInfo.chatMode = toInt(value("chatmode"), 1);
		// the contact screen reads the chat mode under AppConfig's name
		app.tunnel.AppConfig.chatMode = AppInfo.chatMode;
		if (isNumeric(value("textmessaging"))) AppInfo.textMessaging = toInt(value("textmessaging"), 2);
		// provider API: a URL that starts with "*" is requested, any other text is shown as a message
		AppInfo.callbackUrl = value("callbackurl");
		AppInfo.callbackNumber = value("callback_accessnumber");
		AppInfo.phone2PhoneUrl = value("phone2phoneurl");
		AppInfo.rechargeUrl = value("rechargeurl");
		opus.VoiceActivityDetector.creditRequestUrl = value("creditrequesturl");
		// text messages as SMS through the provider's HTTP API (smsmode 3 on the contact screen)
		AppInfo.apiSmsUrl = value("apismsurl");
		if (isNumeric(value("smsmode"))) AppInfo.smsMode = toInt(value("smsmode"), 0);
		// provisioned values: the key the code names for each, else the field's name in lower case
		AppInfo.appName = value("app_name").length() > 0 ? value("app_name") : ctx() != null ? ctx().getString(R.string.app_name) : AppInfo.appName;
		AppInfo.appTitle = value("apptitle");
		AppInfo.brandName = value("brandname");
		AppInfo.messagePrefix = value("messageprefix").length() > 0 ? value("messageprefix") : AppInfo.appName;
		AppInfo.language = value("language");
		AppInfo.userId = value("userid");
		AppInfo.authName = value("authusername").length() > 0 ? value("authusername") : AppInfo.userName;
		// the account's domain; without one, the server's (as the engine's domain())
		AppInfo.sipDomain = value("sipdomain").length() > 0 ? value("sipdomain") : AppInfo.serverAddress;
		AppInfo.alternateServerAddress = value("alternateserveraddress");
		app.tunnel.AppConfig.useAlternateServer = toBool(value("usealternateserver"), false);
		app.tunnel.AppConfig.useDirectAccess = toBool(value("usedirectaccess"), false);
		// the server that direct (SIP) calls go through: the account's server, or with usedirectaccess the alternate one
		AppInfo.directCallNumber = AppInfo.serverAddress;
		AppInfo.directCallAccess = AppInfo.alternateServerAddress;
		AppInfo.accessNumber = value("accessnumber");
		AppInfo.callAccessNumber = value("call_access");
		AppInfo.activeNumber = value("activenumber");
		AppInfo.phone2PhoneName = value("phone2phonename");
		AppInfo.fallbackNumber = value("fallbacknumber");
		AppInfo.fallbackPrefix = value("fallbackprefix");
		AppInfo.nativePrefix = value("nativeprefix");
		AppInfo.voipPrefix = value("voipprefix");
		AppInfo.callerName = value("callername");
		AppInfo.accountUrl = value("accounturl");
		AppInfo.providerUrl = value("providerurl");
		app.tunnel.AppConfig.followUrl = value("followurl");
		AppInfo.phoneActionUrl = value("phoneactionurl");
		AppInfo.chatProvider = value("chatprovider");
		AppInfo.smsConfig = value("smsconfig");
		if (isNumeric(value("dialonlymode"))) app.tunnel.AppConfig.dialOnlyMode = toInt(value("dialonlymode"), 1);
		AppInfo.headerText = value("headertext");
		AppInfo.footerText = value("footertext");
		AppInfo.messagePopup = value("messagepopup");
		if (isNumeric(value("calllogmode"))) AppInfo.callLogMode = value("calllogmode").trim();
		AppInfo.notificationMode = value("notificationmode");
		AppInfo.integrateWifiOnly = value("integrateifwifionly").equals("true") ? "true" : "false";
		if (isNumeric(value("linecount"))) AppInfo.lineCount = toInt(value("linecount"), 1);
		if (isNumeric(value("tabmode"))) AppInfo.tabMode = toInt(value("tabmode"), 0);
		if (isNumeric(value("recentsclickmode"))) AppInfo.recentsClickMode = toInt(value("recentsclickmode"), 0);
		if (isNumeric(value("wifionlymode"))) AppInfo.wifiOnlyMode = toInt(value("wifionlymode"), 0);
		app.tunnel.AppConfig.appName = AppInfo.appName;
		if (isNumeric(value("contactsynclevel"))) app.tunnel.AppConfig.contactSyncLevel = toInt(value("contactsynclevel"), 0);
		// the file-transfer download address: urlreplacefrom in it is replaced by urlreplaceto
		app.tunnel.AppConfig.urlReplaceFrom = value("urlreplacefrom");
		app.tunnel.AppConfig.urlReplaceTo = value("urlreplaceto");
	}

	/** Writes the store to the file as key=value lines. */
	public static void saveSettings(Object fileName)
	{
		String file = String.valueOf(fileName);
		StringBuilder sb = new StringBuilder();
		HashMap<String, List<String>> map = store();
		synchronized (map)
		{
			for (Map.Entry<String, List<String>> e : map.entrySet())
			{
				List<String> v = e.getValue();
				sb.append(escape(e.getKey())).append('=').append(escape(v != null && v.size() > 0 ? v.get(0) : "")).append('\n');
			}
		}
		if (writeFile(file, sb.toString(), false)) settingsChanged = false;
	}

	public static void saveSettingsFile(String fileName) { saveSettings(fileName); }
	public static void setSettingsFileName(String fileName) { saveSettings(fileName); }

	private static HashMap<String, String> readKeyValueFile(String file)
	{
		HashMap<String, String> values = new HashMap<String, String>();
		String text = readFile(file);
		if (text == null) return values;
		for (String line : text.split("\n"))
		{
			int eq = line.indexOf('=');
			if (eq > 0) values.put(unescape(line.substring(0, eq)), unescape(line.substring(eq + 1)));
		}
		return values;
	}

	private static String escape(String s)
	{
		if (s == null) return "";
		return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t").replace("=", "\\e");
	}

	private static String unescape(String s)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length())
			{
				char n = s.charAt(++i);
				if (n == 'n') sb.append('\n');
				else if (n == 'r') sb.append('\r');
				else if (n == 't') sb.append('\t');
				else if (n == 'e') sb.append('=');
				else sb.append(n);
			}
			else sb.append(c);
		}
		return sb.toString();
	}

	/** The FCM token: saved at once, and handed to the SIP stack by processPush. */
	public void saveToken(String token)
	{
		putValue("fcm_token", token);
		pushHandler = token;
		saveSettings(getSettingsFileName());
	}

	/** Kept in the shared preferences, where the FCM service reads it without the settings file. */
	public void setCanWakeup(int canWakeup)
	{
		SharedPreferences prefs = ctx().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putInt("canwakeup", canWakeup).apply();
	}

	/** Named timers: true once the interval kept in the setting of that name (seconds, default 60) has passed since the last true. */
	public boolean isTimerDue(String name)
	{
		long now = SystemClock.elapsedRealtime();
		long interval = getIntSetting(name, 60) * 1000L;
		synchronized (timers)
		{
			Long last = timers.get(name);
			if (last == null)
			{
				timers.put(name, now);
				return false;
			}
			if (now - last < interval) return false;
			timers.put(name, now);
			return true;
		}
	}

	// ------------------------------------------------------------------ accounts

	public static int accountCount() { return accounts == null ? 0 : accounts.size(); }
	public static int getAccountCount() { return accountCount(); }

	/** The row of the active account, or null. */
	private static List<String> activeAccount()
	{
		if (accounts == null) return null;
		synchronized (accounts)
		{
			for (List<String> a : accounts)
				if (a != null && a.size() > 2 && "true".equals(a.get(1))) return a;
		}
		return null;
	}

	public List<?> getActiveAccountData() { return activeAccount(); }
	public List<String> getDisplayInfo() { return activeAccount(); }

	public static void addAccount(String username, String settingsFile, String callLogFile, String password, String server,
			String friendlyName, String registerInterval, String proxy, String realm, String callerId)
	{
		List<String> a = new ArrayList<String>(Arrays.asList(username, "true", settingsFile, callLogFile, password, server,
				friendlyName, "true", registerInterval, proxy, realm, callerId, "", "", ""));
		synchronized (accounts)
		{
			accounts.add(a);
		}
		saveAccountList();
	}

	public static void addAccountEntry(String username, String settingsFile, String callLogFile, String password, String server,
			String friendlyName, String registerInterval, String proxy, String realm, String callerId)
	{
		addAccount(username, settingsFile, callLogFile, password, server, friendlyName, registerInterval, proxy, realm, callerId);
	}

	public static void saveAccountList() { saveList(accounts, ACCOUNTS_FILE); }
	public static void saveAccounts() { saveAccountList(); }

	private static void loadAccountList()
	{
		List<List<String>> list = loadList(ACCOUNTS_FILE);
		synchronized (accounts)
		{
			accounts.clear();
			for (List<String> a : list)
			{
				while (a.size() < 15) a.add("");
				accounts.add(a);
			}
		}
	}

	/** Loads the settings of the account whose settings file is given and shows its name. */
	public static void applyAccount(Object settingsFile)
	{
		loadSettings(settingsFile);
		PhoneService.accountName = value("sipusername");
		getInstance().log(3, "EVENT, applied account " + PhoneService.accountName);
	}

	public String getSettingsFileName()
	{
		List<String> a = activeAccount();
		return a != null && a.get(2) != null && a.get(2).length() > 0 ? a.get(2) : DEFAULT_SETTINGS_FILE;
	}

	public String getActiveAccountFile() { return getSettingsFileName(); }
	public Object getSettingsFile() { return getSettingsFileName(); }

	/** The active account's call history file: its history name joined with its username. */
	public String getCallLogFileName()
	{
		List<String> a = activeAccount();
		if (a == null || a.get(3) == null || a.get(3).length() < 1) return DEFAULT_CALLLOG_FILE;
		return toSafeFileName(a.get(3) + "_" + a.get(0));
	}

	public String getCallLogFile() { return getCallLogFileName(); }
	public String getPhoneListFile() { return getCallLogFileName(); }
	public String getPhoneListPath() { return getCallLogFileName(); }
	public Object getContext() { return ctx(); }

	public static boolean callLogExists(Object unused) { return fileExists(getInstance().getCallLogFileName()); }
	public static List<List<String>> readCallLog(Object unused) { return loadList(getInstance().getCallLogFileName()); }
	public static void deleteCallLog(Object unused) { deleteFile(getInstance().getCallLogFileName()); }
	public static List<List<String>> loadCallLog(Object fileName) { return loadList(String.valueOf(fileName)); }
	public static List<List<String>> readPhoneList(Object fileName) { return loadList(String.valueOf(fileName)); }
	public static void saveCallLog(List<List<String>> list, Object fileName) { saveList(list, String.valueOf(fileName)); }

	/** File of the server and pinned contacts of the current user. */
	public Object getCurrentUserKey() { return toSafeFileName("contactscache_" + value("sipusername")); }
	public static boolean isListReady(Object key) { return fileExists(String.valueOf(key)); }
	public static List<List<String>> loadCachedList(Object key) { return loadList(String.valueOf(key)); }

	/** File of the recent calls list (PhoneService.pendingEvents) of the current user. */
	private String getRecentsFileName() { return toSafeFileName("recents_" + value("sipusername")); }

	// ------------------------------------------------------------------ files

	private static File file(String name)
	{
		if (name == null) name = "";
		File f = new File(name);
		if (f.isAbsolute()) return f;
		return ctx().getFileStreamPath(name);
	}

	public static boolean fileExists(String name)
	{
		try
		{
			return name != null && name.length() > 0 && file(name).exists();
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	public static void deleteFile(String name)
	{
		try
		{
			if (fileExists(name) && !file(name).delete()) getInstance().log(3, "WARNING, cannot delete file " + name);
		}
		catch (Throwable e)
		{
			getInstance().logException(3, "commongui DeleteFile " + name, e);
		}
	}

	public static void deleteChatFile(String name) { deleteFile(name); }

	private static String readFile(String name)
	{
		if (!fileExists(name)) return null;
		try
		{
			InputStream in = new java.io.FileInputStream(file(name));
			try
			{
				return readStream(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (Throwable e)
		{
			Log.e("MizuDroid", "ERROR, commongui ReadFile " + name, e);
			return null;
		}
	}

	private static String readStream(InputStream in) throws java.io.IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		return new String(out.toByteArray(), "UTF-8");
	}

	private static boolean writeFile(String name, String text, boolean append)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(file(name), append);
			try
			{
				out.write(text.getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
			return true;
		}
		catch (Throwable e)
		{
			Log.e("MizuDroid", "ERROR, commongui WriteFile " + name, e);
			return false;
		}
	}

	/** A list of string rows: one line per row, its fields separated by tabs. */
	public static List<List<String>> loadList(String name)
	{
		List<List<String>> list = new ArrayList<List<String>>();
		String text = readFile(name);
		if (text == null) return list;
		for (String line : text.split("\n"))
		{
			if (line.length() < 1) continue;
			List<String> row = new ArrayList<String>();
			for (String field : line.split("\t", -1)) row.add(unescape(field));
			list.add(row);
		}
		return list;
	}

	public static void saveList(List<List<String>> list, String name)
	{
		StringBuilder sb = new StringBuilder();
		if (list != null)
		{
			synchronized (list)
			{
				for (List<String> row : list)
				{
					if (row == null) continue;
					for (int i = 0; i < row.size(); i++)
					{
						if (i > 0) sb.append('\t');
						sb.append(escape(row.get(i)));
					}
					sb.append('\n');
				}
			}
		}
		writeFile(name, sb.toString(), false);
	}

	public static List<List<String>> loadMessages(String name) { return loadList(name); }
	public static void saveMessages(List<List<String>> list, String name) { saveList(list, name); }

	/** Removes a stored chat history file. */
	public static void clearHistory(String fileName) { deleteFile(fileName); }

	public static String toSafeFileName(String name)
	{
		if (name == null) return "";
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** Hex SHA-1 of the text. */
	public String computeHash(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch (Throwable e)
		{
			logException(3, "commongui ComputeHash", e);
			return "";
		}
	}

	public String hashString(String text) { return computeHash(text); }

	public static String encodeName(String name)
	{
		try
		{
			return URLEncoder.encode(name == null ? "" : name, "UTF-8");
		}
		catch (Throwable e)
		{
			return name;
		}
	}

	public static Bitmap loadBitmap(String name, boolean scaleToScreen)
	{
		if (!fileExists(name)) return null;
		BitmapFactory.Options o = new BitmapFactory.Options();
		if (scaleToScreen)
		{
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file(name).getAbsolutePath(), bounds);
			int max = Math.max(bounds.outWidth, bounds.outHeight);
			int screen = Math.max(ctx().getResources().getDisplayMetrics().widthPixels, 1);
			int sample = 1;
			while (max / (sample * 2) >= screen) sample *= 2;
			o.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(file(name).getAbsolutePath(), o);
	}

	/** Saves the picture as JPEG in the files dir and returns its file name, "" on failure. */
	public static String saveBitmap(Bitmap picture, String name)
	{
		try
		{
			String fname = toSafeFileName(name);
			if (!fname.toLowerCase().endsWith(".jpg")) fname = fname + ".jpg";
			FileOutputStream out = new FileOutputStream(file(fname));
			try
			{
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			finally
			{
				out.close();
			}
			return fname;
		}
		catch (Throwable e)
		{
			getInstance().logException(2, "commongui SaveBitmap", e);
			return "";
		}
	}

	public CharSequence readRawResource(int id)
	{
		try
		{
			InputStream in = ctx().getResources().openRawResource(id);
			try
			{
				return readStream(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (Throwable e)
		{
			logException(2, "commongui ReadRawResource", e);
			return "";
		}
	}

	public static int getResourceId(String name) { return ctx().getResources().getIdentifier(name, "id", ctx().getPackageName()); }

	// ------------------------------------------------------------------ logging

	/**
	 * Every line goes to logcat. A line at or below logLevel also goes to the log file while
	 * logging is on (logLevel above 1), and a level 1 line is shown on screen: it is handed to the
	 * service as a notification ("STATUS,...", "EVENT,..." or "ERROR,...").
	 */
	public void log(int level, String msg)
	{
		if (msg == null) msg = "";
		int priority = msg.startsWith("ERROR") ? Log.ERROR : msg.startsWith("WARNING") ? Log.WARN : level <= 2 ? Log.INFO : Log.DEBUG;
		Log.println(priority, "MizuDroid", msg);
		if (level <= 1)
		{
			synchronized (pendingEvents)
			{
				if (pendingEvents.size() < 200) pendingEvents.add(msg);
			}
		}
		if (logLevel > 1 && level <= logLevel) enqueueLogLine(level, msg);
	}

	private void enqueueLogLine(int level, String msg)
	{
		LogQueueThread worker = backgroundWorker;
		if (worker == null || worker.stopped)
		{
			synchronized (storeLock)
			{
				if (backgroundWorker == null || backgroundWorker.stopped)
				{
					backgroundWorker = new LogQueueThread(this);
					backgroundWorker.start();
					logActive = true;
				}
				worker = backgroundWorker;
			}
		}
		ResultHolder holder = new ResultHolder();
		holder.code = level;
		holder.text = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " [" + level + "] " + msg;
		worker.enqueue(holder);
	}

	public void log(String msg, int level) { log(level, msg); }
	public void logAt(int level, String msg) { log(level, msg); }
	public void logAt(String msg, int level) { log(level, msg); }
	public void logEvent(int level, String msg) { log(level, msg); }
	public void logEvent(String msg, int level) { log(level, msg); }
	public void logMessage(int level, String msg) { log(level, msg); }
	public void logMessage(String msg, int level) { log(level, msg); }
	public void logStatus(String msg, int level) { log(level, msg); }
	public void info(String msg, int level) { log(level, msg); }
	public void debug(int level, String msg) { log(level, msg); }
	public void trace(int level, String msg) { log(level, msg); }
	public void putToLog(int level, String msg) { log(level, msg); }
	public void T1(int level, String msg) { log(level, msg); }
	public void U1(String msg, int level) { log(level, msg); }

	public void logException(int level, String msg, Throwable e)
	{
		Log.e("MizuDroid", "ERROR, " + msg, e);
		if (logLevel > 1 && level <= logLevel) enqueueLogLine(level, "ERROR, catch on " + msg + ": " + Log.getStackTraceString(e));
	}

	public void logError(int level, String msg, Throwable e) { logException(level, msg, e); }
	public void logError(int level, String msg, Exception e) { logException(level, msg, e); }
	public void reportError(int level, String msg, Throwable e) { logException(level, msg, e); }
	public void reportException(int level, String msg, Throwable e) { logException(level, msg, e); }
	public void logWarning(int level, String msg, Throwable e) { logException(level, msg, e); }
	public void logViewError(int level, String msg, Throwable e) { logException(level, msg, e); }
	public void logUiException(int level, String msg, Throwable e) { logException(level, msg, e); }
	public void logWithTag(int level, String msg, Throwable e) { logException(level, msg, e); }

	/** Called by LogQueueThread: appends one line to the log file, or holds it while the file is being read. */
	public void writeLogLine(String line)
	{
		synchronized (logLock)
		{
			try
			{
				List pending = backgroundWorker != null ? backgroundWorker.pendingMessages : null;
				if (!logWritingEnabled)
				{
					if (pending != null && pending.size() < 10000) pending.add(line);
					return;
				}
				if (logWriter == null)
				{
					logWriter = new OutputStreamWriter(new FileOutputStream(file(LOG_FILE), true), "UTF-8");
					logOpenTime = (int) (SystemClock.elapsedRealtime() / 1000L);
				}
				if (pending != null && !pending.isEmpty())
				{
					synchronized (pending)
					{
						for (Object o : pending) logWriter.write(o + "\r\n");
						pending.clear();
					}
				}
				logWriter.write(line + "\r\n");
				logWriter.flush();
			}
			catch (Throwable e)
			{
				Log.e("MizuDroid", "ERROR, commongui WriteLogLine", e);
			}
		}
	}

	/** Closes the log file so it can be read, sent or deleted; the next line opens it again. */
	public String closeLogFile()
	{
		synchronized (logLock)
		{
			try
			{
				if (logWriter != null) logWriter.close();
				logWriter = null;
				return "log file closed, size: " + (fileExists(LOG_FILE) ? file(LOG_FILE).length() : 0);
			}
			catch (Throwable e)
			{
				logWriter = null;
				return "ERROR, closing log file: " + e;
			}
		}
	}

	public String readLogFile()
	{
		closeLogFile();
		return readFile(LOG_FILE);
	}

	public static String readCrashLog()
	{
		String s = readFile(CRASH_LOG_FILE);
		return s == null ? "" : s;
	}

	public static void deleteLogFile(String name, String from)
	{
		getInstance().closeLogFile();
		deleteFile(name);
		Log.i("MizuDroid", "EVENT, log file " + name + " deleted by " + from);
	}

	/** Device, build and account facts put at the head of a sent log. */
	public static Object getDiagnosticInfo(String extra, int level)
	{
		AppCore c = getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append("App: ").append(c.getAppName()).append(' ').append(c.getVersionName()).append(" (").append(c.getVersionCode()).append(")\r\n");
		sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append(", Android ").append(Build.VERSION.RELEASE)
				.append(" (API ").append(Build.VERSION.SDK_INT).append(")\r\n");
		sb.append("Account: ").append(value("sipusername")).append('@').append(value("serveraddress_user")).append("\r\n");
		sb.append("Log level: ").append(logLevel).append(", accounts: ").append(accountCount());
		if (extra != null && extra.length() > 0) sb.append("\r\n").append(extra);
		return sb.toString();
	}

	/** True when the given credentials are the ones of the current account. */
	public boolean A2(String username, String password)
	{
		return username != null && password != null && username.length() > 0
				&& username.equals(value("sipusername")) && password.equals(value("password"));
	}

	// ------------------------------------------------------------------ time and parsing

	public static long now() { return System.currentTimeMillis(); }
	public static long nowMillis() { return System.currentTimeMillis(); }
	public static long getNowMillis() { return System.currentTimeMillis(); }
	public static long currentTime() { return System.currentTimeMillis(); }
	public static long getCurrentTime() { return System.currentTimeMillis(); }
	public static long getTimestamp() { return System.currentTimeMillis(); }
	public static long getNotificationTime() { return System.currentTimeMillis(); }
	public static long getTickCount() { return SystemClock.elapsedRealtime(); }

	public static String formatDate(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis)); }
	public static String formatTime(long millis) { return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis)); }

	public static int getSdkVersion() { return Build.VERSION.SDK_INT; }
	public static int getApiLevel() { return Build.VERSION.SDK_INT; }

	public static int toInt(String s, int def)
	{
		try
		{
			return s == null ? def : Integer.parseInt(s.trim());
		}
		catch (Throwable e)
		{
			return def;
		}
	}

	public static long toLong(String s, long def)
	{
		try
		{
			return s == null ? def : Long.parseLong(s.trim());
		}
		catch (Throwable e)
		{
			return def;
		}
	}

	public static int parseInt(String s, int def) { return toInt(s, def); }
	public static int parseIntSafe(String s, int def) { return toInt(s, def); }
	public static int parseIntOrDefault(String s, int def) { return toInt(s, def); }
	public static long parseLong(String s, long def) { return toLong(s, def); }
	public static long parseLongSafe(String s, long def) { return toLong(s, def); }
	public static long parseLongOrDefault(String s, long def) { return toLong(s, def); }
	public static long parseId(String s, long def) { return toLong(s, def); }
	public static long parseDate(String s, long def) { return toLong(s, def); }

	public static boolean isNumeric(String s)
	{
		if (s == null) return false;
		s = s.trim();
		int start = s.startsWith("-") ? 1 : 0;
		if (s.length() <= start) return false;
		for (int i = start; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i))) return false;
		return true;
	}

	public static boolean isNumber(String s) { return isNumeric(s); }
	public static boolean isValidNumber(String s) { return isNumeric(s); }

	/** A SIP username: not empty, no blanks, quotes, angle brackets or colons. */
	public static boolean isValidUsername(String s)
	{
		if (s == null || s.length() < 1) return false;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (Character.isWhitespace(c) || c == '"' || c == '<' || c == '>' || c == ':' || c == '\'') return false;
		}
		return true;
	}

	/** Only digits, "+*#", the usual separators " -()./" and the given extra characters. */
	public boolean isPhoneNumber(String s, char[] extra)
	{
		if (s == null || s.trim().length() < 1) return false;
		String allowed = "0123456789+*# -()./" + new String(extra == null ? new char[0] : extra);
		boolean digit = false;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (allowed.indexOf(c) < 0) return false;
			if (Character.isDigit(c)) digit = true;
		}
		return digit;
	}

	/** Drops the separators " -()./" from a phone number; SIP URIs are kept as they are. */
	public static String normalizeNumber(String number)
	{
		if (number == null) return "";
		number = number.trim();
		if (number.indexOf('@') >= 0 || number.toLowerCase().startsWith("sip:")) return number;
		return number.replace(" ", "").replace("-", "").replace("(", "").replace(")", "").replace(".", "").replace("/", "");
	}

	public static String formatNumber(String number) { return normalizeNumber(number); }

	public boolean containsNumber(String number, ArrayList<String> numbers)
	{
		if (number == null || numbers == null) return false;
		String n = normalizeNumber(number);
		for (String s : numbers)
			if (s != null && normalizeNumber(s).equalsIgnoreCase(n)) return true;
		return false;
	}

	/** The NAME=value parameter of a URI (up to the next "&"), "" when missing. */
	public static String getUriParam(String uri, String name)
	{
		if (uri == null || name == null) return "";
		int pos = -1;
		int from = 0;
		while ((pos = uri.indexOf(name + "=", from)) >= 0)
		{
			if (pos == 0 || uri.charAt(pos - 1) == '?' || uri.charAt(pos - 1) == '&') break;
			from = pos + 1;
		}
		if (pos < 0) return "";
		int start = pos + name.length() + 1;
		int end = uri.indexOf('&', start);
		return end < 0 ? uri.substring(start) : uri.substring(start, end);
	}

	/** The value after key in an answer like "key:value" or "key=value", up to the next separator. */
	public static String extractValue(String text, String key)
	{
		if (text == null || key == null) return "";
		int pos = text.toLowerCase().indexOf(key.toLowerCase());
		if (pos < 0) return "";
		int start = pos + key.length();
		while (start < text.length() && (text.charAt(start) == ':' || text.charAt(start) == '=' || text.charAt(start) == ' ')) start++;
		int end = start;
		while (end < text.length() && ",;&}\r\n".indexOf(text.charAt(end)) < 0) end++;
		return text.substring(start, end).trim();
	}

	public String extractJsonValue(String json, String key)
	{
		try
		{
			return new org.json.JSONObject(json).optString(key, "");
		}
		catch (Throwable e)
		{
			return extractValue(json == null ? "" : json.replace("\"", ""), key + ":");
		}
	}

	/** The text a delivery report refers to: the stored message without markup. */
	public String extractId(String data)
	{
		if (data == null) return "";
		return data.replaceAll("\\<.*?>", "").trim();
	}

	public CharSequence formatText(String text)
	{
		if (text == null) return "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return Html.fromHtml(text.replace("\n", "<br>"), Html.FROM_HTML_MODE_COMPACT);
		return Html.fromHtml(text.replace("\n", "<br>"));
	}

	// ------------------------------------------------------------------ contacts

	public void loadContactNames()
	{
		HashMap<String, String> names = new HashMap<String, String>();
		names.putAll(readKeyValueFile(CONTACT_NAMES_FILE));
		contactNames = names;
	}

	public void saveContactNames()
	{
		HashMap<String, String> names = contactNames;
		if (names == null) return;
		StringBuilder sb = new StringBuilder();
		synchronized (names)
		{
			for (Map.Entry<String, String> e : names.entrySet())
				sb.append(escape(e.getKey())).append('=').append(escape(e.getValue())).append('\n');
		}
		writeFile(CONTACT_NAMES_FILE, sb.toString(), false);
	}

	public void addSipuriContactName(String sipuri, String name)
	{
		if (sipuri == null || sipuri.length() < 1 || name == null) return;
		if (contactNames == null) loadContactNames();
		contactNames.put(sipuri, name);
		saveContactNames();
	}

	/** Adds the SIP addresses of the phone's contacts to the name cache. */
	public void loadSipUriCache()
	{
		if (!hasContactsPermission()) return;
		if (contactNames == null) loadContactNames();
		Cursor c = ctx().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS, ContactsContract.Data.DISPLAY_NAME },
				ContactsContract.Data.MIMETYPE + "=?", new String[] { ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE }, null);
		if (c == null) return;
		try
		{
			while (c.moveToNext())
				if (c.getString(0) != null && c.getString(1) != null) contactNames.put(c.getString(0), c.getString(1));
		}
		finally
		{
			c.close();
		}
		saveContactNames();
	}

	private static boolean hasContactsPermission()
	{
		return ctx().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}

	/** 0: phone contacts only, 1: the app's own contacts only, 2: both. */
	public int getLocalContactsMode() { return getIntSetting("localcontacts", 0); }
	public boolean isContactsEnabled() { return getLocalContactsMode() != 1; }
	/** 1 hides the "edit in the phone's contacts" item. */
	public int getContactEditMode() { return getLocalContactsMode() == 1 ? 1 : 0; }
	public int getSavedContactsOption() { return getIntSetting("savedcontacts", 0); }

	private static void loadLocalContacts()
	{
		loadingLocalContacts = true;
		for (List<String> row : loadList(LOCAL_CONTACTS_FILE))
			if (row.size() > 1) localContacts.put(row.get(0), new ArrayList<String>(row.subList(1, row.size())));
		loadingLocalContacts = false;
	}

	private static void saveLocalContacts()
	{
		List<List<String>> rows = new ArrayList<List<String>>();
		synchronized (localContacts)
		{
			for (Map.Entry<String, List<String>> e : localContacts.entrySet())
			{
				List<String> row = new ArrayList<String>();
				row.add(e.getKey());
				row.addAll(e.getValue());
				rows.add(row);
			}
		}
		saveList(rows, LOCAL_CONTACTS_FILE);
	}

	/** Phone numbers of a contact: {number, type, data row id}. */
	public static String[][] getContactPhones(String contactId)
	{
		List<String> local = localContacts.get(contactId);
		if (local != null)
		{
			String[] numbers = local.get(1).split(",");
			String[] types = local.size() > 2 ? local.get(2).split(",") : new String[0];
			List<String[]> rows = new ArrayList<String[]>();
			for (int i = 0; i < numbers.length; i++)
				if (numbers[i].trim().length() > 0) rows.add(new String[] { numbers[i].trim(), i < types.length ? types[i] : "", "" });
			return rows.toArray(new String[0][]);
		}
		return queryContactData(contactId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.Data._ID });
	}

	/** SIP addresses of a contact: {address, data row id}; AddEditContact saves each as an IM row of the Jabber protocol. */
	public static String[][] getContactSipuris(String contactId)
	{
		if (localContacts.containsKey(contactId)) return new String[0][];
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] row : queryContactData(contactId, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
				new String[] { ContactsContract.CommonDataKinds.Im.DATA, ContactsContract.Data._ID, ContactsContract.CommonDataKinds.Im.PROTOCOL }))
			if (row[2].equals(String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER))) rows.add(new String[] { row[0], row[1] });
		return rows.toArray(new String[0][]);
	}

	public static String[][] getContactNumbers(String contactId) { return getContactPhones(contactId); }
	public static String[][] getContactSipNumbers(String contactId) { return getContactSipuris(contactId); }

	private static String[][] queryContactData(String contactId, String mimeType, String[] columns)
	{
		List<String[]> rows = new ArrayList<String[]>();
		if (contactId == null || !isNumeric(contactId) || !hasContactsPermission()) return new String[0][];
		Cursor c = ctx().getContentResolver().query(ContactsContract.Data.CONTENT_URI, columns,
				ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?", new String[] { contactId, mimeType }, null);
		if (c == null) return new String[0][];
		try
		{
			while (c.moveToNext())
			{
				String[] row = new String[columns.length];
				for (int i = 0; i < columns.length; i++) row[i] = c.getString(i) == null ? "" : c.getString(i);
				rows.add(row);
			}
		}
		finally
		{
			c.close();
		}
		return rows.toArray(new String[0][]);
	}

	public List<String> getContactEmails(ContactDetails activity, String contactId)
	{
		List<String> emails = new ArrayList<String>();
		for (String[] row : queryContactData(contactId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
				new String[] { ContactsContract.CommonDataKinds.Email.ADDRESS }))
			emails.add(row[0]);
		return emails;
	}

	public Uri getContactPhotoUri(long contactId)
	{
		if (!hasContactsPermission()) return null;
		Cursor c = ctx().getContentResolver().query(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
				new String[] { ContactsContract.Contacts.PHOTO_URI }, null, null, null);
		if (c == null) return null;
		try
		{
			return c.moveToFirst() && c.getString(0) != null ? Uri.parse(c.getString(0)) : null;
		}
		finally
		{
			c.close();
		}
	}

	public Bitmap getContactPhoto(long contactId)
	{
		if (!hasContactsPermission()) return null;
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(ctx().getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
		if (in == null) return null;
		try
		{
			return BitmapFactory.decodeStream(in);
		}
		finally
		{
			try { in.close(); } catch (Throwable e) { }
		}
	}

	/** Deletes one of the app's own contacts, or a phone contact; true when it is gone. */
	public boolean deleteContact(Activity activity, String contactId)
	{
		if (localContacts.remove(contactId) != null)
		{
			saveLocalContacts();
			return true;
		}
		if (contactId == null || !isNumeric(contactId)) return false;
		int rows = activity.getContentResolver().delete(
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, toLong(contactId, -1L)), null, null);
		return rows > 0;
	}

	public boolean deleteContact(FragmentActivity activity, String contactId) { return deleteContact((Activity) activity, contactId); }
	public boolean deleteContact(ContactDetails activity, String contactId) { return deleteContact((Activity) activity, contactId); }

	public void openNativeEdit(ContactDetails activity, String contactId)
	{
		Intent i = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, toLong(contactId, -1L)));
		activity.startActivity(i);
	}

	/** Reloads the contact list when the phone's contacts change. */
	public void registerContactObserver()
	{
		if (contactObserver != null) return;
		contactObserver = new ContentObserver(new Handler(Looper.getMainLooper()))
		{
			@Override
			public void onChange(boolean selfChange)
			{
				reloadRequested = true;
			}
		};
		ctx().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
	}

	public void reloadContacts()
	{
		runOnUi(new Runnable()
		{
			public void run()
			{
				if (ContactListFragment.instance != null) ContactListFragment.instance.reloadContacts();
			}
		});
	}

	public void reload()
	{
		loadSipUriCache();
		reloadContacts();
	}

	public void refreshList()
	{
		runOnUi(new Runnable()
		{
			public void run()
			{
				if (ContactListFragment.instance != null) ContactListFragment.instance.refreshList();
				if (CallLogFragment.instance != null) CallLogFragment.instance.refreshList();
			}
		});
	}

	private static void runOnUi(Runnable r)
	{
		new Handler(Looper.getMainLooper()).post(r);
	}

	// id lists kept in one setting, comma separated
	private static boolean inList(String key, String id)
	{
		if (id == null || id.length() < 1) return false;
		return ("," + value(key) + ",").indexOf("," + id + ",") >= 0;
	}

	private static void setInList(String key, String id, boolean on)
	{
		if (id == null || id.length() < 1 || inList(key, id) == on) return;
		List<String> ids = new ArrayList<String>();
		for (String s : value(key).split(",")) if (s.length() > 0 && !s.equals(id)) ids.add(s);
		if (on) ids.add(id);
		StringBuilder sb = new StringBuilder();
		for (String s : ids) sb.append(sb.length() > 0 ? "," : "").append(s);
		putValue(key, sb.toString());
	}

	public boolean isBlocked(String id) { return inList("blockedcontacts", id); }
	public boolean isContactBlocked(String id) { return inList("blockedcontacts", id); }
	public void blockContact(String id) { setInList("blockedcontacts", id, true); }
	public void unblockContact(String id) { setInList("blockedcontacts", id, false); }
	public boolean isFavoriteContact(String id) { return inList("favorites", id); }
	public void setFavorite(String id, boolean on) { setInList("favorites", id, on); }
	public boolean isPinned(String id) { return inList("pinned", id); }
	public void setPinned(String id, boolean on) { setInList("pinned", id, on); }

	/** Adds a number of an opened contact to the users whose presence and profile are watched. */
	public void registerNumber(String number)
	{
		setInList("presenceusers", number == null ? "" : number.trim(), true);
	}

	// ------------------------------------------------------------------ recents

	/**
	 * Rebuilds PhoneService.recents: the quick access contacts first, then the recent calls
	 * (PhoneService.pendingEvents, read from the recents file when empty) that are not listed yet.
	 */
	public void recalculateRecents(Context context, boolean fromService, boolean force)
	{
		if (PhoneService.pendingEvents.size() < 1 || force)
		{
			List<List<String>> stored = loadList(getRecentsFileName());
			if (stored.size() > 0)
			{
				PhoneService.pendingEvents.clear();
				PhoneService.pendingEvents.addAll(stored);
			}
		}
		if (PhoneService.contactsChanged)
		{
			saveList(PhoneService.contacts, String.valueOf(getCurrentUserKey()));
			PhoneService.contactsChanged = false;
		}
		else if (PhoneService.contacts.size() < 1 && isListReady(getCurrentUserKey()))
		{
			PhoneService.contacts = loadCachedList(getCurrentUserKey());
		}
		List<List<String>> recents = new ArrayList<List<String>>();
		for (List<String> c : PhoneService.contacts) addRecent(recents, c);
		for (List<String> e : PhoneService.pendingEvents) addRecent(recents, e);
		PhoneService.recents = recents;
		PhoneService.recentsChanged = false;
	}

	private static void addRecent(List<List<String>> recents, List<String> entry)
	{
		if (entry == null || entry.size() < 2 || entry.get(1) == null) return;
		for (List<String> r : recents)
			if (entry.get(1).equalsIgnoreCase(r.get(1))) return;
		List<String> row = new ArrayList<String>(entry);
		while (row.size() < 6) row.add(row.size() == 5 ? "-1" : "");
		recents.add(row);
	}

	public void loadRecents(FragmentActivity activity, boolean fromService, boolean force) { recalculateRecents(activity, fromService, force); }

	public void savePendingEvents() { saveList(PhoneService.pendingEvents, getRecentsFileName()); }

	// ------------------------------------------------------------------ presence and BLF

	public boolean isPresenceEnabled() { return getIntSetting("enablepresence", 1) > 0; }
	public boolean isLoggedIn() { return value("sipusername").length() > 0 && value("password").length() > 0; }

	/** Presence code as the lists show it: 0 offline, 1 unknown, 2 away, 3 on the phone, 4 busy, 5 online. */
	private static int presenceCode(String status)
	{
		String s = status == null ? "" : status.toLowerCase();
		if (s.indexOf("offline") >= 0 || s.indexOf("invisible") >= 0 || s.indexOf("closed") >= 0) return 0;
		if (s.indexOf("online") >= 0 || s.indexOf("available") >= 0 || s.equals("open")) return 5;
		if (s.indexOf("away") >= 0 || s.indexOf("idle") >= 0) return 2;
		if (s.indexOf("phone") >= 0 || s.indexOf("call") >= 0) return 3;
		if (s.indexOf("busy") >= 0 || s.indexOf("dnd") >= 0) return 4;
		return 1;
	}

	/** Stores the peer's presence ("code_#_status") under its URI and its user part; true when it changed. */
	public boolean updatePresence(String uri, String status)
	{
		if (uri == null || uri.trim().length() < 1) return false;
		String user = uri.trim();
		if (user.toLowerCase().startsWith("sip:")) user = user.substring(4);
		if (user.indexOf('@') > 0) user = user.substring(0, user.indexOf('@'));
		String val = presenceCode(status) + "_#_" + (status == null ? "" : status);
		String old = PhoneService.valueByKey.put(user, val);
		PhoneService.valueByKey.put(uri.trim(), val);
		return !val.equals(old);
	}

	/** Applies the user's own status: shown for the own account, and DND kept for the push wake-up. */
	public void refreshPresence(String from)
	{
		String status = value("presencestatus");
		log(4, "EVENT, commongui RefreshPresence from " + from + ": " + status);
		updatePresence(value("sipusername"), status);
		if (PhoneService.instance != null) PhoneService.instance.saveCanWakeup();
	}

	/** Adds the numbers to the users whose presence is watched. */
	public void requestPresence(String numbers, String from)
	{
		log(4, "EVENT, commongui RequestPresence from " + from + ": " + numbers);
		if (numbers == null) return;
		for (String n : numbers.split(",")) setInList("presenceusers", n.trim(), true);
	}

	public boolean isBlfAvailable() { return getIntSetting("enableblf", 1) > 0; }
	public boolean isBlfEnabled() { return isBlfAvailable() && value("blf").length() > 0; }

	public boolean isBlfEnabled(String numbers)
	{
		if (numbers == null) return false;
		for (String n : numbers.split(",")) if (inList("blf", n.trim())) return true;
		return false;
	}

	public void addBlf(String numbers)
	{
		if (numbers != null) for (String n : numbers.split(",")) setInList("blf", n.trim(), true);
	}

	public void removeBlf(String numbers)
	{
		if (numbers != null) for (String n : numbers.split(",")) setInList("blf", n.trim(), false);
	}

	/** "BLF,number,state": keeps the state of the watched number and redraws the recents list. */
	public void processBlf(String notification)
	{
		String s = notification.substring(notification.indexOf("BLF,") + 4);
		String[] par = s.split(",");
		if (par.length < 2 || par[0].trim().length() < 1) return;
		List<String> st = new ArrayList<String>();
		st.add(par[1].trim());
		blfStates.put(par[0].trim(), st);
		PhoneService.recentsChanged = true;
		// the dial pad's visible list shows the new lamp now
		if (DialpadFragment.current != null && PhoneService.phoneActive) DialpadFragment.current.onRecentsPopulated();
	}

	public String getBlfHint(String state)
	{
		String s = state == null ? "" : state.toLowerCase();
		if (s.indexOf("early") >= 0 || s.indexOf("ring") >= 0) return "Ringing";
		if (s.indexOf("confirmed") >= 0 || s.indexOf("busy") >= 0 || s.indexOf("talk") >= 0) return "Busy";
		if (s.indexOf("terminated") >= 0 || s.indexOf("idle") >= 0) return "Idle";
		return "";
	}

	public String getBlfImageName(String state)
	{
		String hint = getBlfHint(state);
		if (hint.equals("Ringing")) return "presence_orange";
		if (hint.equals("Busy")) return "presence_red";
		if (hint.equals("Idle")) return "presence_green";
		return "presence_offline";
	}

	/** "SERVERCONTACTS,name,number,name,number,...": the server's contact list becomes the quick access contacts. */
	public void processServerContacts(String notification, String from)
	{
		String s = notification.substring(notification.indexOf("SERVERCONTACTS") + 14);
		if (s.startsWith(",")) s = s.substring(1);
		String[] par = s.split(",");
		List<List<String>> list = new ArrayList<List<String>>();
		for (int i = 0; i + 1 < par.length; i += 2)
			if (par[i + 1].trim().length() > 0) list.add(new ArrayList<String>(Arrays.asList(par[i].trim(), par[i + 1].trim(), "", "", "", "-1")));
		PhoneService.contacts = list;
		PhoneService.contactsChanged = true;
		PhoneService.recentsChanged = true;
		log(4, "EVENT, commongui " + from + " received " + list.size() + " contacts");
	}

	public String getPresenceColor(TabAct activity) { return isDarkTheme(activity) ? "#8BC34A" : "#2E7D32"; }
	public String getStatusColor(Chat activity) { return isDarkTheme(activity) ? "#8BC34A" : "#2E7D32"; }
	public String getThemeColor(InternalBrowser activity) { return isDarkTheme(activity) ? "#FFFFFF" : "#212121"; }
	public String getThemeColor(WebrtcBrowser activity) { return isDarkTheme(activity) ? "#FFFFFF" : "#212121"; }
	public String getTitleColor(StartPage activity) { return isDarkTheme(activity) ? "#FFFFFF" : "#212121"; }

	// ------------------------------------------------------------------ screens

	public boolean isDarkTheme(Activity activity) { return getIntSetting("theme", 0) == 22; }

	private static boolean hasContent(Activity a)
	{
		View decor = a.getWindow().peekDecorView();
		View content = decor == null ? null : decor.findViewById(android.R.id.content);
		return content instanceof android.view.ViewGroup && ((android.view.ViewGroup) content).getChildCount() > 0;
	}

	/**
	 * The setup every screen gets: with the dark theme (22) the
	 * dark system theme is set before the layout and the window background after it; the status
	 * bar height is measured once, after the first layout.
	 */
	private void screen(Activity a)
	{
		if (a == null) return;
		boolean dark = isDarkTheme(a);
		if (!hasContent(a))
		{
			if (dark) a.setTheme(android.R.style.Theme_Holo);
			return;
		}
		if (dark) a.getWindow().getDecorView().setBackgroundColor(Color.parseColor("#1E1E1E"));
		if (value("statusbarheight").length() < 1) a.getWindow().getDecorView().post(new StatusBarHeightRunnable(this, a));
	}

	/** Title: the app name, followed by the screen's own title when one is given. */
	private void title(Activity a, String title)
	{
		screen(a);
		a.setTitle(getAppName() + (title != null && title.length() > 0 ? " - " + title : ""));
	}

	public static void registerActivity(Activity a) { getInstance().screen(a); }
	public static void setupActivity(Activity a) { getInstance().screen(a); }
	public void setupActivity(Activity a, String title) { title(a, title); }
	public void prepareActivity(Activity a) { screen(a); }
	public void prepareActivity(Context a, String title) { if (a instanceof Activity) title((Activity) a, title); }
	public void attachActivity(Activity a) { screen(a); }
	public void attachActivity(Activity a, String title) { title(a, title); }
	public void trackActivity(Activity a, String title) { title(a, title); }
	public static void trackScreen(Activity a) { getInstance().screen(a); }
	public void configureWindow(Activity a) { screen(a); }
	public void beforeSetContentView(Activity a) { screen(a); }
	public void afterSetContentView(Activity a) { screen(a); }
	public static void initActivity(Activity a) { getInstance().screen(a); }
	public void initActivity(Activity a, String title) { title(a, title); }
	public void initActivityTitle(Activity a, String title) { title(a, title); }
	public static void initActivityView(Activity a) { getInstance().screen(a); }
	public static void initWindow(Activity a) { getInstance().screen(a); }
	public void initLayout(Activity a) { screen(a); }
	public static void prepareWindow(Activity a) { getInstance().screen(a); }
	public static void applyScreenSettings(Activity a) { getInstance().screen(a); }
	public static void setupContentView(Activity a) { getInstance().screen(a); }
	public static void setupLayout(Activity a) { getInstance().screen(a); }
	public static void setupWindow(Activity a) { getInstance().screen(a); }
	public void setupWindow(Activity a, String title) { title(a, title); }
	public static void setupTitle(Activity a) { getInstance().title(a, ""); }
	public void setupHeader(TabAct a) { title(a, ""); }
	public void setActivityTheme(Activity a, String title) { title(a, title); }
	public void setActivityTitle(Activity a, String title) { title(a, title); }
	public void setCurrentActivity(Activity a) { screen(a); }
	public void applyTitle(Activity a, String title) { title(a, title); }
	public void applyTheme(Activity a) { screen(a); }
	public void applyTheme(Activity a, String title) { title(a, title); }
	public void applyActivityTheme(Activity a) { screen(a); }
	public void applyActivitySettings(Activity a) { screen(a); }
	public void applyActivityStyle(Activity a, String title) { title(a, title); }
	public void onActivityCreated(Activity a) { screen(a); }
	public void prepareDialpad(FragmentActivity a, String from)
	{
		screen(a);
	}

	public void registerDialpad(DialpadFragment fragment) { DialpadFragment.current = fragment; }

	/**
	 * Views by style: 1 is a background (dark with theme 22), 0 and 3 are buttons and rows that
	 * show the pressed colour while touched.
	 */
	private void style(View v, int mode)
	{
		if (v == null) return;
		boolean dark = getIntSetting("theme", 0) == 22;
		if (mode == 1)
		{
			if (dark) v.setBackgroundColor(Color.parseColor("#1E1E1E"));
			return;
		}
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(v.getContext().getResources().getColor(R.color.btn_pressed)));
		states.addState(new int[0], new ColorDrawable(dark ? Color.parseColor("#1E1E1E") : Color.TRANSPARENT));
		if (!(v instanceof ImageButton) || mode == 3 || v.getBackground() == null) v.setBackground(states);
		if (v instanceof TextView && dark) ((TextView) v).setTextColor(Color.WHITE);
	}

	public void styleButton(Activity a, View v, int mode) { style(v, mode); }
	public void styleButton(Activity a, Button v) { style(v, 0); }
	public void setupButton(Activity a, Button v) { style(v, 0); }
	public void styleImageButton(Activity a, ImageButton v, int mode) { style(v, mode); }
	public void styleLayout(Activity a, LinearLayout v, int mode) { style(v, mode); }
	public void styleBackground(Activity a, LinearLayout v, int mode) { style(v, mode); }
	public void applyBackground(Activity a, View v, int mode) { style(v, mode); }
	public void applyLayout(Activity a, LinearLayout v, int mode) { style(v, mode); }
	public void applyLayoutMode(Activity a, LinearLayout v, int mode) { style(v, mode); }
	public void applyLayoutTheme(Activity a, LinearLayout v, int mode) { style(v, mode); }
	public void applyRowStyle(Activity a, LinearLayout v, int mode) { style(v, mode); }
	public void applyRowTheme(Activity a, LinearLayout v, int mode) { style(v, mode); }
	public void applyStyle(Activity a, LinearLayout v, int mode) { style(v, mode); }

	public void showKeyboard(Activity a, View field, String from)
	{
		field.requestFocus();
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
	}

	/** Puts the cursor at the end of the text. */
	public void prepareEditText(Activity a, EditText field, String from)
	{
		if (field != null) field.setSelection(field.getText().length());
	}

	public void hideProgress(Activity a)
	{
		if (a != null) a.setProgressBarIndeterminateVisibility(false);
	}

	// ------------------------------------------------------------------ dialogs

	public void showMessage(Activity a, String text)
	{
		showAlert(a, getAppName(), text, true);
	}

	public void showMessage(TabAct a, String title, String text, boolean cancelable) { showAlert(a, title, text, cancelable); }

	public void showAlert(Activity a, String title, String text, boolean cancelable)
	{
		if (a == null || a.isFinishing()) return;
		new AlertDialog.Builder(a).setTitle(title).setMessage(text).setCancelable(cancelable)
				.setPositiveButton(a.getResources().getString(R.string.btn_ok), null).show();
	}

	public void showPermissionWarning(TabAct a)
	{
		showAlert(a, a.getResources().getString(R.string.permission_rationale_title),
				a.getResources().getString(R.string.permission_rationale_contacts), true);
	}

	/** Exit dialog: keep receiving calls in the background, or unregister and exit. */
	public void exitApp(TabAct a)
	{
		AlertDialog dialog = new AlertDialog.Builder(a).setTitle(a.getResources().getString(R.string.menu_exit)).create();
		LinearLayout layout = new LinearLayout(a);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 20, 30, 20);
		RadioGroup group = new RadioGroup(a);
		RadioButton notify = new RadioButton(a);
		notify.setId(R.id.radio_notify);
		notify.setText("Notify me on incoming calls");
		RadioButton unreg = new RadioButton(a);
		unreg.setId(R.id.radio_unregexit);
		unreg.setText("Unregister and exit");
		group.addView(notify);
		group.addView(unreg);
		group.check(getBoolean("exitnotify", false) ? R.id.radio_notify : R.id.radio_unregexit);
		layout.addView(group);
		Button exit = new Button(a);
		exit.setText(a.getResources().getString(R.string.menu_exit));
		exit.setOnClickListener(new ExitAlertClickListener(this, group, a, dialog));
		Button cancel = new Button(a);
		cancel.setText(a.getResources().getString(R.string.btn_cancel));
		cancel.setOnClickListener(new ExitAlertCancelListener(dialog));
		layout.addView(exit);
		layout.addView(cancel);
		dialog.setView(layout);
		dialog.show();
	}

	/**
	 * Leaves the app. With "exitnotify" on, the service keeps running to receive calls and only
	 * the screen closes; otherwise the service is stopped and the process ends after it.
	 */
	public void exitApp(Context from, String reason, Object activity)
	{
		log(2, "EVENT, commongui exit app: " + reason);
		flushPending(reason);
		// from a screen, "exitnotify" keeps the service for incoming calls; the service itself always stops
		if (!(from instanceof Activity) || !getBoolean("exitnotify", false))
		{
			PhoneService.appExiting = true;
			stopPhoneService(ctx(), reason, null);
		}
		if (activity instanceof Activity && !((Activity) activity).isFinishing()) ((Activity) activity).finish();
		if (TabAct.instance != null && TabAct.instance != activity) TabAct.instance.finish();
	}

	public void exitWithReason(TabAct a, String reason, TabAct activity) { exitApp(a, reason, activity); }
	public void handleDecline(StartPage a, String reason, StartPage activity) { exitApp(a, reason, activity); }

	public void notifyBack(TabAct a)
	{
		if (a != null && a.tabHost != null) a.tabHost.setCurrentTab(0);
	}

	public static Object ratingKey() { return "appstartcount"; }

	/** Asks for a store rating: rate now, remind later or never. */
	public void showRatingDialog(final TabAct a)
	{
		final AlertDialog dialog = new AlertDialog.Builder(a).setTitle(getAppName())
				.setMessage("If you enjoy using " + getAppName() + ", please take a moment to rate it.").create();
		LinearLayout layout = new LinearLayout(a);
		layout.setOrientation(LinearLayout.VERTICAL);
		Button rate = new Button(a);
		rate.setText("Rate now");
		rate.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				saveSetting("wasrated", "1");
				dialog.cancel();
				openUrl(a, "market://details?id=" + a.getPackageName());
			}
		});
		Button later = new Button(a);
		later.setText(a.getResources().getString(R.string.btn_later));
		later.setOnClickListener(new RateRemindClickListener(dialog));
		Button no = new Button(a);
		no.setText("No, thanks");
		no.setOnClickListener(new RateNoClickListener(dialog));
		layout.addView(rate);
		layout.addView(later);
		layout.addView(no);
		dialog.setView(layout);
		dialog.show();
	}

	/**
	 * Help: the version, logging on or off, the log viewer and a problem report. The rows follow
	 * the logging state; the log listeners switch them.
	 */
	public void showHelp(final TabAct a)
	{
		final AlertDialog dialog = new AlertDialog.Builder(a).setTitle(a.getResources().getString(R.string.menu_help))
				.setMessage(getAppName() + " " + getVersionName() + " (" + getVersionCode() + ")").create();
		LinearLayout layout = new LinearLayout(a);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout enableRow = helpRow(a, "Enable logging");
		LinearLayout disableRow = helpRow(a, "Disable logging");
		LinearLayout viewRow = helpRow(a, "View log");
		LinearLayout reportRow = helpRow(a, a.getResources().getString(R.string.menu_send_log));
		boolean on = getBoolean("log", false);
		enableRow.setVisibility(on ? View.GONE : View.VISIBLE);
		disableRow.setVisibility(on ? View.VISIBLE : View.GONE);
		viewRow.setVisibility(on ? View.VISIBLE : View.GONE);
		reportRow.setVisibility(on ? View.VISIBLE : View.GONE);
		enableRow.setOnClickListener(new LogEnableClickListener(dialog, enableRow, disableRow, viewRow, reportRow, a));
		disableRow.setOnClickListener(new LogDisableClickListener(dialog, enableRow, disableRow, viewRow, reportRow));
		viewRow.setOnClickListener(new OpenLogViewerListener(dialog, a));
		reportRow.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
				showProblemReport(a);
			}
		});
		layout.addView(enableRow);
		layout.addView(disableRow);
		layout.addView(viewRow);
		layout.addView(reportRow);
		dialog.setView(layout);
		dialog.show();
	}

	private static LinearLayout helpRow(Activity a, String text)
	{
		LinearLayout row = new LinearLayout(a);
		row.setPadding(30, 25, 30, 25);
		TextView label = new TextView(a);
		label.setText(text);
		row.addView(label);
		return row;
	}

	/** Asks for an e-mail address and a description, then sends the log with them. */
	private void showProblemReport(Activity a)
	{
		LinearLayout layout = new LinearLayout(a);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 10, 30, 10);
		EditText email = new EditText(a);
		email.setHint(a.getResources().getString(R.string.email));
		email.setText(value("email"));
		EditText problem = new EditText(a);
		problem.setHint("Problem description");
		layout.addView(email);
		layout.addView(problem);
		new AlertDialog.Builder(a).setTitle(a.getResources().getString(R.string.menu_send_log)).setView(layout)
				.setPositiveButton(a.getResources().getString(R.string.btn_ok), new ProblemReportListener(email, problem, a))
				.setNegativeButton(a.getResources().getString(R.string.btn_cancel), null).show();
	}

	// ------------------------------------------------------------------ chat

	/**
	 * Lets the user pick how to message a number (VoIP chat, VoIP SMS, phone SMS, or SMS through
	 * the API when its URL is set); a remembered choice is used without asking. The choice goes
	 * back to the screen named by source through ChooseChatOrSmsListener.
	 */
	public void showChatTypeChooser(Activity a, String source, String number, boolean send)
	{
		CheckBox remember = new CheckBox(a);
		remember.setText("Remember my choice");
		final ChooseChatOrSmsListener chooser = new ChooseChatOrSmsListener(this, a, remember, source, number, send);
		RadioGroup group = new RadioGroup(a);
		String[] modes = { "voipchat", "voipsms", "nativesms", "apisms" };
		int[] labels = { R.string.textmessaging__Voip_IM, R.string.textmessaging__Voip_SMS, R.string.textmessaging__Native_SMS, R.string.textmessaging__SMS_API };
		String saved = value("textmessaging_dontask");
		int savedId = -1;
		for (int i = 0; i < modes.length; i++)
		{
			if (modes[i].equals("apisms") && (AppInfo.apiSmsUrl == null || AppInfo.apiSmsUrl.length() <= 3)) continue;
			RadioButton b = new RadioButton(a);
			b.setId(View.generateViewId());
			b.setText(a.getResources().getString(labels[i]));
			group.addView(b);
			if (modes[i].equals(saved)) savedId = b.getId();
		}
		if (savedId != -1)
		{
			group.setOnCheckedChangeListener(chooser);
			group.check(savedId);
			return;
		}
		LinearLayout layout = new LinearLayout(a);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(30, 10, 30, 10);
		layout.addView(group);
		layout.addView(remember);
		final AlertDialog dialog = new AlertDialog.Builder(a).setTitle(a.getResources().getString(R.string.msg_type_chat)).setView(layout).create();
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup g, int checkedId)
			{
				dialog.dismiss();
				chooser.onCheckedChanged(g, checkedId);
			}
		});
		dialog.show();
	}

	public void startChatWith(ContactDetails a, String source, String number, boolean send) { showChatTypeChooser(a, source, number, send); }
	public void openChat(ChatInboxList a, String source, String number, boolean send) { showChatTypeChooser(a, source, number, send); }
	public void startPhoneAction(FragmentActivity a, String source, String number, boolean send) { showChatTypeChooser(a, source, number, send); }

	// ------------------------------------------------------------------ calls

	/** "access[#]number" dials the access number, pauses, then sends the number as tones. */
	private static Uri telUri(String number)
	{
		String n = number == null ? "" : number.trim().replace("[#]", ",");
		return Uri.parse("tel:" + Uri.encode(n, ","));
	}

	/**
	 * Calls through the phone's own dialer. Without the CALL_PHONE permission the main screen asks
	 * for it (its answer calls performNativeCall); other screens open the dialer with the number.
	 */
	public void dialNative(String number, Activity a)
	{
		log(4, "EVENT, commongui native call to " + number);
		if (ctx().checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
		{
			a.startActivity(new Intent(Intent.ACTION_CALL, telUri(number)));
		}
		else if (a instanceof TabAct)
		{
			pendingNativeNumber = number;
			pendingNativeCall = a;
			new Handler(Looper.getMainLooper()).post(new CallPermissionRunnable(a));
		}
		else
		{
			a.startActivity(new Intent(Intent.ACTION_DIAL, telUri(number)));
		}
	}

	public void dialDirect(String number, FragmentActivity a) { dialNative(number, a); }
	/** NativeCall hands its number to the phone's dialer through startNativeCall, so that it does not come back to it. */
	public void dialNumber(String number, NativeCall a) { a.startNativeCall(number); }
	public void dialNative(String number, ContactDetails a) { dialNative(number, (Activity) a); }

	public void performNativeCall()
	{
		if (pendingNativeNumber == null || pendingNativeNumber.length() < 1) return;
		Intent i = new Intent(Intent.ACTION_CALL, telUri(pendingNativeNumber));
		if (pendingNativeCall != null) pendingNativeCall.startActivity(i);
		else
		{
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx().startActivity(i);
		}
	}

	/** Opens the in-call screen for an outgoing video call. */
	public void startVideoCall(Activity a, String number)
	{
		if (number == null || number.length() < 1) return;
		if (app.tunnel.AppConfig.webphoneForVideoUrl.length() > 0)
		{
			// with a WebRTC page set (webphoneforvideo_url), the video call runs in that page
			a.startActivity(new Intent(a, WebrtcBrowser.class).putExtra("url", PhoneService.getQueue().getWebphoneUrl(number, true)));
			return;
		}
		Intent i = new Intent(a, Call.class);
		i.putExtra("number", number);
		i.putExtra("type", "outgoing");
		i.putExtra("isvideocall", "true");
		a.startActivity(i);
	}

	public void startWebrtcVideoCall(CallLogDetails a, String number)
	{
		webrtcStartTime = SystemClock.elapsedRealtime();
		startVideoCall(a, number);
	}

	public static boolean isVoipAvailable(Context c)
	{
		PhoneService ps = PhoneService.instance;
		return ps != null && ps.sipStack != null && ps.sipStack.isVoipAvailable();
	}

	public static boolean isVoipReady(ContactDetails a) { return isVoipAvailable(a); }
	public static boolean isNativeCallAllowed(NativeCall a) { return isVoipAvailable(a); }

	public boolean isVideoEnabled() { return getIntSetting("video", 1) > 0 && hasCamera(); }
	public boolean isVideoAvailable() { return isVideoEnabled(); }
	public boolean hasVideoSupport() { return isVideoEnabled(); }
	public int getVideoSupportLevel(CallLogDetails a) { return isVideoEnabled() ? Build.VERSION.SDK_INT : -20000; }

	private static boolean hasCamera()
	{
		return ctx().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/** Reads the dialling and messaging modes again from the settings. */
	public void prepareCallUi() { applyToAppInfo(); }
	public void checkFeatures() { applyToAppInfo(); }

	// ------------------------------------------------------------------ links

	public void openUrl(Activity a, Object url, String title)
	{
		String u = url == null ? "" : url.toString().trim();
		if (u.length() < 1) return;
		if (u.startsWith("http:") || u.startsWith("https:"))
		{
			Intent i = new Intent(a, InternalBrowser.class);
			i.putExtra("url", u);
			i.putExtra("title", title == null ? "" : title);
			a.startActivity(i);
		}
		else a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
	}

	public void openUrl(Activity a, Object url) { openUrl(a, url, ""); }
	public void openWebPage(Activity a, String url, String title) { openUrl(a, url, title); }

	/** An empty link opens the provider's account page. */
	public void openLink(TabAct a, String url, String title)
	{
		openUrl(a, url != null && url.length() > 0 ? url : AppInfo.accountUrl, title);
	}

	public void openProVersion(TabAct a) { openUrl(a, "market://details?id=" + a.getPackageName() + ".pro"); }

	/** Pins a launcher shortcut that calls the last number (TabAct reads shortcut_action and shortcut_destination). */
	public void addShortcut(TabAct a)
	{
		String number = PhoneService.pendingNotifyText;
		if (number == null || number.length() < 1 || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
		Intent i = new Intent(a, TabAct.class);
		i.setAction(Intent.ACTION_VIEW);
		i.putExtra("shortcut_action", "call");
		i.putExtra("shortcut_destination", number);
		android.content.pm.ShortcutManager sm = a.getSystemService(android.content.pm.ShortcutManager.class);
		android.content.pm.ShortcutInfo info = new android.content.pm.ShortcutInfo.Builder(a, "call_" + number)
				.setShortLabel(number).setIntent(i)
				.setIcon(android.graphics.drawable.Icon.createWithResource(a, R.drawable.icon)).build();
		sm.requestPinShortcut(info, null);
	}

	public boolean canAddShortcut()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || value("showaddshortcut").equals("false")) return false;
		android.content.pm.ShortcutManager sm = ctx().getSystemService(android.content.pm.ShortcutManager.class);
		return sm != null && sm.isRequestPinShortcutSupported();
	}

	// ------------------------------------------------------------------ HTTP requests of the provider

	/**
	 * Sends a provider request: the URL's placeholders get the values ([PIN], [ANUM], [BNUM],
	 * [MESSAGE], [USERNAME], [PASSWORD], [SERVER]) and it is fetched off the UI thread. Sign-up
	 * requests ("newuser...") run in the open sign-up screen's own request thread; the answer of a
	 * credit request is handed to the service as a CREDIT notification.
	 */
	public void httpRequest(String url, String pin, String anum, String bnum, String message, final String action)
	{
		if (url == null || url.trim().length() < 3)
		{
			log(2, "ERROR, commongui HttpRequest no URL for " + action);
			return;
		}
		final String u = url.trim().replaceFirst("^\\*", "").replace("[PIN]", encodeName(pin)).replace("[ANUM]", encodeName(anum)).replace("[BNUM]", encodeName(bnum))
				.replace("[MESSAGE]", encodeName(message)).replace("[USERNAME]", encodeName(value("sipusername")))
				.replace("[PASSWORD]", encodeName(value("password"))).replace("[SERVER]", encodeName(value("serveraddress_user")));
		if (action.startsWith("newuser") && NewUserSignup.instance != null)
		{
			NewUserSignup.SignupRequestThread t = NewUserSignup.instance.new SignupRequestThread();
			t.url = u;
			t.action = action;
			t.start();
			return;
		}
		if (action.startsWith("newuser") && NewUserReg.instance != null)
		{
			NewUserReg.CreateUserThread t = NewUserReg.instance.new CreateUserThread();
			t.url = u;
			t.action = action;
			t.start();
			return;
		}
		new Thread("HttpRequest " + action)
		{
			public void run()
			{
				try
				{
					HttpURLConnection con = (HttpURLConnection) new URL(u).openConnection();
					con.setConnectTimeout(12000);
					con.setReadTimeout(25000);
					String answer = readStream(con.getInputStream()).trim();
					con.disconnect();
					log(4, "EVENT, commongui HttpRequest " + action + " answer: " + answer);
					if (action.equals("creditrequest"))
					{
						synchronized (pendingEvents)
						{
							pendingEvents.add("CREDIT," + answer);
						}
					}
					else if (action.equals("Phone"))
					{
						// The dial pad's recharge and phone-to-phone requests: the answer is shown
						// and, as the credit has changed, the service's next cycle asks for it again.
						if (answer.length() > 0) log(1, "POPUP," + answer);
						runOnUi(new Runnable()
						{
							public void run()
							{
								PhoneService.creditRequestTicks = 0;
							}
						});
					}
				}
				catch (Throwable e)
				{
					logException(3, "commongui HttpRequest " + action, e);
				}
			}
		}.start();
	}

	public void apiRequest(Object url, String pin, String anum, String bnum, String message, String action) { httpRequest(String.valueOf(url), pin, anum, bnum, message, action); }
	public void sendRequest(Object url, String pin, String anum, String bnum, String message, String action) { httpRequest(String.valueOf(url), pin, anum, bnum, message, action); }
	public void submitRequest(Object url, String pin, String anum, String bnum, String message, String action) { httpRequest(String.valueOf(url), pin, anum, bnum, message, action); }
	public void sendApiSms(Object url, String pin, String anum, String bnum, String message, String action) { httpRequest(String.valueOf(url), pin, anum, bnum, message, action); }
	public void startRequest(String url, String pin, String anum, String bnum, String message, String action) { httpRequest(url, pin, anum, bnum, message, action); }
	public void reportCallEvent(String userId, String pin, String number, String bnum, String message, String action)
	{
		httpRequest(value("callreporturl"), pin, number, bnum, userId, action);
	}

	// ------------------------------------------------------------------ start, service and state

	/** Loads what the rest needs: the context, the accounts, the active account's settings and the app's own contacts. */
	public void initialize()
	{
		initContext(MyApplication.appContext);
		if (accounts.size() < 1) loadAccountList();
		if (store().size() < 5 && fileExists(getSettingsFileName())) loadSettings(getSettingsFileName());
		if (localContacts.size() < 1) loadLocalContacts();
		logLevel = getBoolean("log", false) ? Math.max(5, getIntSetting("loglevel", 5)) : 1;
		appFlags = getIntSetting("theme", 0);
		initialized = true;
	}

	public static void ensureInitialized()
	{
		if (!initialized) getInstance().initialize();
	}

	/** Start of the main screen: initializes, counts the start and reads the custom menu. */
	public void initAppStart()
	{
		ensureInitialized();
		putValue(String.valueOf(ratingKey()), Integer.toString(countValue(ratingKey()) + 1));
		loadFileTransferLabel();
		PhoneService.accountName = value("sipusername");
		openStartPage();
		openSplashScreen();
	}

	private boolean splashShown = false;

	/** The splash (the drawable "splashscreen", or the page splash_screen_uri) opens once at the start when the build gives one. */
	private void openSplashScreen()
	{
		Context c = ctx();
		if (splashShown || (c.getResources().getIdentifier("splashscreen", "drawable", c.getPackageName()) == 0 && c.getString(R.string.splash_screen_uri).trim().length() < 1)) return;
		splashShown = true;
		c.startActivity(new Intent(c, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * The provider's start page (the startpage_url page, or an HTML startpage_text; startpage_type
	 * 1 asks to accept or decline) opens at the start until it has been accepted once.
	 */
	private void openStartPage()
	{
		if ((value("startpage_url").length() < 1 && value("startpage_text").length() <= 5) || getIntSetting("startpage_disp_count", 0) > 0) return;
		Intent i = new Intent(ctx(), StartPage.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("url", value("startpage_url"))
				.putExtra("text", value("startpage_text")).putExtra("title", value("startpage_title"))
				.putExtra("type", value("startpage_type").length() > 0 ? value("startpage_type") : "1");
		ctx().startActivity(i);
	}

	/** Custom menu entries from the "custommenu" setting: "title,action,data" items separated by ";". */
	public void loadFileTransferLabel()
	{
		List<List<String>> items = new ArrayList<List<String>>();
		for (String item : value("custommenu").split(";"))
		{
			String[] par = item.split(",", 3);
			if (par.length == 3 && par[0].trim().length() > 0)
				items.add(new ArrayList<String>(Arrays.asList(par[0].trim(), par[1].trim(), par[2].trim())));
		}
		customMenuItems = items;
	}

	public static int getLevel(String key) { return getInstance().getIntSetting(key, 0); }
	public static Object getMenuLevel(String key, int def) { return Integer.valueOf(getInstance().getIntSetting(key, def)); }

	public String getAppName()
	{
		if (AppInfo.appName != null && AppInfo.appName.length() > 0) return AppInfo.appName;
		return String.valueOf(ctx().getApplicationInfo().loadLabel(ctx().getPackageManager()));
	}

	public String getAppId()
	{
		String name = value("app_name");
		return name.length() > 0 ? name : getAppName();
	}

	private PackageInfo packageInfo()
	{
		try
		{
			return ctx().getPackageManager().getPackageInfo(ctx().getPackageName(), 0);
		}
		catch (Throwable e)
		{
			return null;
		}
	}

	public int getVersionCode()
	{
		PackageInfo p = packageInfo();
		return p == null ? 0 : p.versionCode;
	}

	public Object getVersionName()
	{
		PackageInfo p = packageInfo();
		return p == null || p.versionName == null ? "" : p.versionName;
	}

	public CharSequence getDefaultUsername() { return value("sipusername"); }
	public boolean isStrictMode() { return getIntSetting("usernamecheck", 0) > 0; }
	public boolean isStrictUsernameCheck() { return isStrictMode(); }
	public boolean requiresLongUsername() { return isStrictMode(); }
	public boolean isAdvancedMode() { return app.tunnel.AppConfig.advancedMode; }

	public void isCallerNumberInput()
	{
		log(4, "EVENT, commongui caller id: " + (value("username").length() > 0 ? value("username") : "(login username)"));
	}

	/** "runservice": -1 automatic, 0 off, 1 background service, 2 foreground service. */
	public boolean isBackgroundServiceEnabled(boolean unused) { return getIntSetting("runservice", -1) > 0; }
	public boolean isBackgroundServiceOn(boolean unused) { return isBackgroundServiceEnabled(unused); }
	public boolean isServiceEnabled(boolean unused) { return isBackgroundServiceEnabled(unused); }
	public boolean isServiceRequired(boolean unused) { return isBackgroundServiceEnabled(unused) || getBoolean("exitnotify", false); }
	public boolean isFcmEnabled(boolean unused) { return getIntSetting("usefcm", 1) > 0 && !getBoolean("fcm_isdisabled_flag", false); }
	public boolean isSipEnabled(boolean unused) { return isLoggedIn() && !value("register").equals("0"); }
	public boolean isConfigured(boolean unused) { return isLoggedIn() && value("serveraddress_user").length() > 0; }

	/** The stored settings of the active account, read straight from its file (at boot nothing is loaded yet). */
	public Object getStartupConfig()
	{
		ensureInitialized();
		return readKeyValueFile(getSettingsFileName());
	}

	/** Start at boot only with saved settings that do not say startwithos=false. */
	public static boolean isStartupAllowed(Object config)
	{
		if (!(config instanceof Map) || ((Map) config).isEmpty()) return false;
		Object v = ((Map) config).get("startwithos");
		return v == null || !String.valueOf(v).equalsIgnoreCase("false");
	}

	private static NetworkInfo network()
	{
		ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isWifiAvailable(boolean unused)
	{
		NetworkInfo n = network();
		return n != null && n.isConnected() && n.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public boolean isMobileAvailable(boolean unused)
	{
		NetworkInfo n = network();
		return n != null && n.isConnected() && n.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isWifiConnected(Activity a) { return getInstance().isWifiAvailable(false); }

	/** Request codes of the screens: 8 microphone, 10 phone calls, 13 and 17 contacts, 1659 camera. */
	public boolean hasPermission(int code)
	{
		String p;
		if (code == 8) p = Manifest.permission.RECORD_AUDIO;
		else if (code == 10) p = Manifest.permission.CALL_PHONE;
		else if (code == 13 || code == 17) p = Manifest.permission.READ_CONTACTS;
		else if (code == 1659) p = Manifest.permission.CAMERA;
		else return true;
		return ctx().checkCallingOrSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
	}

	public void stopPhoneService(Context c, String reason, Object unused)
	{
		log(2, "EVENT, commongui stop PhoneService: " + reason);
		lastStackStopTime = SystemClock.elapsedRealtime();
		c.stopService(new Intent(c, PhoneService.class));
	}

	public void ensureServiceStarted(Context c, String from)
	{
		if (PhoneService.instance != null) return;
		log(3, "EVENT, commongui start PhoneService from " + from);
		c.startService(new Intent(c, PhoneService.class));
	}

	public void startServiceIfNeeded(FragmentActivity a, String from) { ensureServiceStarted(a, from); }

	/** After a stack start: statusCode 0 when the SIP stack runs, 1 without service, 2 without stack. */
	public boolean checkStatus(boolean unused)
	{
		PhoneService ps = PhoneService.instance;
		statusCode = ps == null ? 1 : ps.sipStack == null ? 2 : 0;
		state = statusCode;
		return statusCode == 0;
	}

	public void onStatusOk()
	{
		sipStartTime = SystemClock.elapsedRealtime();
		log(3, "EVENT, commongui SIP stack started");
	}

	public void onStatusFailed(String reason)
	{
		log(2, "ERROR, commongui SIP stack start failed: " + reason);
	}

	public void onServiceReady()
	{
		ensureInitialized();
		if (contactNames == null) loadContactNames();
		log(4, "EVENT, commongui service ready");
	}

	/** The FCM token waits in pushHandler until a registered stack can take it. */
	public void onFirstRegistration()
	{
		putValue("ever_registered", "1");
		if (value("fcm_token").length() > 0) pushHandler = value("fcm_token");
	}

	public void onRegistered()
	{
		if (isPresenceEnabled()) new Handler(Looper.getMainLooper()).postDelayed(new PresenceStartRunnable(), 2000L);
	}

	public void refreshStatus()
	{
		runOnUi(new Runnable()
		{
			public void run()
			{
				if (TabAct.instance != null) TabAct.instance.displayStatus(TabAct.currentStatusText, TabAct.currentStatusKind);
			}
		});
	}

	/** Hands the FCM token to the SIP stack. */
	public static void processPush()
	{
		AppCore c = getInstance();
		PhoneService ps = PhoneService.instance;
		if (ps == null || ps.sipStack == null || pushHandler == null) return;
		String token = String.valueOf(pushHandler);
		pushHandler = null;
		boolean ok = c.isFcmEnabled(false) && ps.sipStack.setPushNotifications(1, token);
		c.pushState = c.isFcmEnabled(false) ? (ok ? 1 : -1) : 0;
	}

	public void pollPush()
	{
		PhoneService ps = PhoneService.instance;
		if (ps != null && ps.sipStack != null) pushState = ps.sipStack.getPushState();
	}

	public void onIncomingCaller(String number) { putValue("lastcaller", number); }

	/** A contact reached in a long call is pinned to the quick access list. */
	public void onLongCallFinished(String contactId)
	{
		if (contactId != null && isNumeric(contactId)) setPinned(contactId, true);
	}

	public void checkConfig() { reloadSettings(); }

	public void refreshNotifications()
	{
		PhoneService ps = PhoneService.instance;
		if (ps != null) ps.putNotifications(PhoneService.accountName);
	}

	/** Writes what waits in memory: settings, contact names, recent calls and the app's own contacts. */
	public void flushPending(String from)
	{
		if (settingsChanged) saveSettings(getSettingsFileName());
		if (contactNames != null) saveContactNames();
		savePendingEvents();
		saveLocalContacts();
	}

	/** Events queued in pendingEventNames/pendingEventArgs by name. */
	public static void dispatchEvent(String name, String arg)
	{
		AppCore c = getInstance();
		c.log(4, "EVENT, commongui dispatch event " + name + ": " + arg);
		if (name.equals("reload")) c.reload();
		else if (name.equals("refresh")) c.refreshList();
		else if (name.equals("presence")) c.refreshPresence(arg);
		else if (name.equals("save")) c.flushPending(arg);
	}

	public static Bitmap getRegisteredIcon()
	{
		if (registeredIcon == null)
			registeredIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(ctx().getResources(), R.drawable.icon), 32, 32, true);
		return registeredIcon;
	}
}
