package com.lanmelio.mizudroid.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tvisiavoip.android.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.AppCore;
import app.log.CreateAccountHelpListener;
import app.log.VoipProviderHelpListener;

/**
 * Login and settings screen: the account (server, username, password, display name) and the
 * advanced values (caller id, proxy, realm, register interval, transport, codecs), and the link to
 * the accounts list (Accounts), where accounts are added. TabAct opens it
 * on the first run and from its menu; Save writes the settings and (re)starts the registration.
 * While it is open, the service's main timer waits (PhoneService.inSettings).
 */
public class Settings extends MyBaseActivity
{
    public static Settings instance = null;
    /** Set by NewUserSignup when the signup returned a login and password; the result timer then saves and registers. */
    public static boolean autoLogin = false;
    /** Raw answers of the signup requests (NewUserSignup, NewUserReg); also their lock objects, so never null. */
    public static String lastHttpAnswer = "";
    public static String pendingText = "";

    /** The setting keys this screen edits; initializeSettings gives each an entry. */
    public static final String[] KEYS = {"serveraddress_user", "sipusername", "username", "password", "displayname", "proxyaddress", "realm", "registerinterval", "transport", "codec"};
    /** "transport" values by spinner position: auto (engine default), udp, tcp, tls. */
    public static final String[] TRANSPORT_VALUES = {"", "0", "1", "2"};
    /** Codec numbers of the "codec" setting, in the order of CODEC_IDS. */
    public static final String[] CODEC_VALUES = {"1", "2", "3", "4", "5", "6", "10", "11", "12", "13"};
    public static final int[] CODEC_IDS = {R.id.pcmu, R.id.pcma, R.id.gsm, R.id.ilbc, R.id.speex, R.id.speex_wb, R.id.opus, R.id.opus_wb, R.id.opus_uwb, R.id.opus_swb};

    public Object currentMenu = null;
    /** The screen's copy of the settings: the store's values plus what was saved through this screen. */
    public HashMap<String, String> settMapTemp = new HashMap<String, String>();
    /**
     * Chosen codecs in priority order, shared with the codec click listeners; "" is a free slot
     * and "-1" stands for the automatic choice.
     */
    public final String[] codecs = new String[CODEC_VALUES.length];

    public ScrollView listContainer;
    public EditText serverField, usernameField, passwordField, displayNameField;
    public EditText callerIdField, proxyField, realmField, registerField;
    public Spinner transportSpinner;
    public View advancedLayout;
    public CheckBox autoCodecBox;
    public CheckBox[] codecBoxes = new CheckBox[CODEC_IDS.length];

    public Handler handler = new Handler();
    public long resultTimerStart = 0;
    public Runnable resultTask = new Runnable()
    {
        @Override
        public final void run()
        {
            try {
                if (autoLogin) {
                    autoLogin = false;
                    AppCore.getInstance().log(4, "EVENT, settings result timer autologin");
                    createSettMapTemp();
                    onSaveClicked();
                    return;
                }
                // An answer shows the credentials the signup screen saved; autologin may still follow.
                if (pendingText.length() > 0 || lastHttpAnswer.length() > 0) {
                    AppCore.getInstance().log(4, "EVENT, settings result timer got answer");
                    pendingText = "";
                    lastHttpAnswer = "";
                    createSettMapTemp();
                }
                if (SystemClock.elapsedRealtime() - resultTimerStart < 60000) handler.postDelayed(this, 500);
            }
            catch (Throwable e) {
                AppCore.getInstance().logException(2, "settings result timer", e);
            }
        }
    };

    /**
     * Reads the settings file when the store is not loaded yet (reset false) and gives every key
     * of this screen an entry, "" when missing; reset true sets them all to "".
     */
    public static void initializeSettings(Context context, boolean reset)
    {
        try {
            HashMap<String, List<String>> map = AppCore.settingsMap;
            if (!reset && (map == null || map.size() < 5) && AppCore.fileExists(AppCore.getInstance().getSettingsFileName())) {
                AppCore.loadSettings(AppCore.getInstance().getSettingsFileName());
            }
            if (AppCore.settingsMap == null) AppCore.settingsMap = new HashMap<String, List<String>>();
            map = AppCore.settingsMap;
            synchronized (map) {
                for (String key : KEYS) {
                    if (reset || map.get(key) == null) {
                        List<String> value = new ArrayList<String>();
                        value.add("");
                        map.put(key, value);
                    }
                }
            }
            AppCore.getInstance().log(4, "EVENT, settings initialized from " + context.getClass().getSimpleName() + (reset ? " (reset)" : ""));
        }
        catch (Throwable e) {
            AppCore.getInstance().logException(2, "settings initialize", e);
        }
    }

    /** Starts the settings over from empty values after an account change; an open screen shows them. */
    public static void launchSettings(Accounts accounts)
    {
        initializeSettings(accounts, true);
        if (instance != null) instance.createSettMapTemp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            instance = this;
            PhoneService.inSettings = true;
            Intent intent = getIntent();
            String startedFrom = intent.getStringExtra("startedfrom");
            AppCore.getInstance().log(3, "EVENT, settings onCreate startedfrom: " + startedFrom);

            initializeSettings(this, false);

            // A push wakes the app through here: register with the saved account and go on to the tabs.
            if ("startandregister".equals(intent.getStringExtra("fcmaction")) && AppCore.fileExists(AppCore.getInstance().getSettingsFileName())) {
                AppCore.getInstance().log(3, "EVENT, settings startandregister for " + intent.getStringExtra("fcmpeer"));
                leave("fcm");
                return;
            }

            setContentView(R.layout.settings);
            if (startedFrom == null || !startedFrom.startsWith("appstart"))
                ((TextView) findViewById(R.id.settings_title)).setText(R.string.menu_settings);

            listContainer = (ScrollView) findViewById(R.id.settings_list_container);
            serverField = (EditText) findViewById(R.id.login_srv);
            usernameField = (EditText) findViewById(R.id.login_username);
            passwordField = (EditText) findViewById(R.id.login_password);
            displayNameField = (EditText) findViewById(R.id.ac_displayname_filed);
            callerIdField = (EditText) findViewById(R.id.ac_callerid_filed);
            proxyField = (EditText) findViewById(R.id.ac_proxyaddress_filed);
            realmField = (EditText) findViewById(R.id.ac_realm_filed);
            registerField = (EditText) findViewById(R.id.ac_regival_filed);
            transportSpinner = (Spinner) findViewById(R.id.settings_transport);
            advancedLayout = findViewById(R.id.ac_advanced_layout);

            autoCodecBox = (CheckBox) findViewById(R.id.auto);
            for (int i = 0; i < CODEC_IDS.length; i++) codecBoxes[i] = (CheckBox) findViewById(CODEC_IDS[i]);
            codecBoxes[0].setOnClickListener(new PcmuCodecClickListener(codecBoxes[0], autoCodecBox, codecs));
            codecBoxes[1].setOnClickListener(new PcmaCodecClickListener(codecBoxes[1], autoCodecBox, codecs));
            codecBoxes[2].setOnClickListener(new GsmCodecClickListener(codecBoxes[2], autoCodecBox, codecs));
            codecBoxes[3].setOnClickListener(new IlbcCodecClickListener(codecBoxes[3], autoCodecBox, codecs));
            codecBoxes[4].setOnClickListener(new SpeexCodecClickListener(codecBoxes[4], autoCodecBox, codecs));
            codecBoxes[5].setOnClickListener(new SpeexWbCodecClickListener(codecBoxes[5], autoCodecBox, codecs));
            codecBoxes[6].setOnClickListener(new OpusCodecClickListener(codecBoxes[6], autoCodecBox, codecs));
            codecBoxes[7].setOnClickListener(new OpusWbCodecClickListener(codecBoxes[7], autoCodecBox, codecs));
            codecBoxes[8].setOnClickListener(new OpusUwbCodecClickListener(codecBoxes[8], autoCodecBox, codecs));
            codecBoxes[9].setOnClickListener(new OpusSwbCodecClickListener(codecBoxes[9], autoCodecBox, codecs));
            autoCodecBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppCore.getInstance().log(5, "EVENT, settings codec auto " + autoCodecBox.isChecked());
                    if (autoCodecBox.isChecked()) setCodecs("");
                    else for (int i = 0; i < codecs.length; i++) if (codecs[i].equals("-1")) codecs[i] = "";
                }
            });

            findViewById(R.id.login_advancedloginsett).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    advancedLayout.setVisibility(advancedLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });

            findViewById(R.id.settings_accounts).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(Settings.this, Accounts.class));
                }
            });

            // With a signup address the help line creates an account, otherwise it lists providers.
            TextView help = (TextView) findViewById(R.id.tv_srvaddr_help);
            if (AppCore.getInstance().getSetting("new_user_reg_uri", false).length() > 0) {
                help.setText(R.string.btn_new_user_registration);
                help.setOnClickListener(new CreateAccountHelpListener(this));
            } else {
                help.setOnClickListener(new VoipProviderHelpListener());
            }

            // The advanced part opens the number filters, the rewrite rules and, with a signup address, the registration form.
            linkTo(R.id.settings_filters, Filters.class);
            linkTo(R.id.settings_rewrite_rules, RewriteRules.class);
            if (AppCore.getInstance().getSetting("new_user_reg_uri", false).length() > 0) {
                linkTo(R.id.settings_new_user_reg, NewUserReg.class).setVisibility(View.VISIBLE);
            }

            findViewById(R.id.login_save_settings).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onSaveClicked();
                }
            });

            createSettMapTemp();
        }
        catch (Throwable e) {
            AppCore.getInstance().logException(2, "settings onCreate", e);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        instance = this;
        PhoneService.inSettings = true;
        // Back from the sign-up form or the accounts list: show what they stored.
        createSettMapTemp();
    }

    @Override
    public void onBackPressed()
    {
        AppCore.getInstance().log(4, "EVENT, settings back");
        // Without saved settings there is no account to go back to.
        if (AppCore.fileExists(AppCore.getInstance().getSettingsFileName())) {
            leave("settingsback");
        } else {
            PhoneService.inSettings = false;
            finish();
        }
    }

    @Override
    public void onDestroy()
    {
        handler.removeCallbacks(resultTask);
        if (instance == this) {
            instance = null;
            PhoneService.inSettings = false;
        }
        super.onDestroy();
    }

    /** Copies the stored settings into the screen's map and shows them. */
    public final void createSettMapTemp()
    {
        try {
            HashMap<String, String> temp = new HashMap<String, String>();
            HashMap<String, List<String>> map = AppCore.settingsMap;
            if (map != null) {
                synchronized (map) {
                    for (Map.Entry<String, List<String>> e : map.entrySet()) {
                        if (e.getValue() != null && e.getValue().size() > 0) temp.put(e.getKey(), e.getValue().get(0));
                    }
                }
            }
            settMapTemp = temp;
            if (serverField != null) showValues();
        }
        catch (Throwable e) {
            AppCore.getInstance().logException(2, "settings createSettMapTemp", e);
        }
    }

    public final String getParameter(String key)
    {
        String value = settMapTemp.get(key);
        if (value == null) value = AppCore.getInstance().getSetting(key, false);
        return value == null ? "" : value;
    }

    public final void saveParameter(String key, String value)
    {
        settMapTemp.put(key, value);
        AppCore.getInstance().saveSetting(key, value);
    }

    /** Shows the stored values again and scrolls to the given row. */
    public final void refreshListDefault(int position)
    {
        createSettMapTemp();
        if (listContainer == null) return;
        View row = ((ViewGroup) listContainer.getChildAt(0)).getChildAt(position);
        listContainer.scrollTo(0, row != null ? row.getTop() : 0);
    }

    /** Polls for the answer of a new-user request started from this screen. */
    public final void startResultTimer()
    {
        resultTimerStart = SystemClock.elapsedRealtime();
        handler.removeCallbacks(resultTask);
        handler.postDelayed(resultTask, 500);
    }

    private View linkTo(int id, final Class<?> screen)
    {
        View link = findViewById(id);
        link.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Settings.this, screen));
            }
        });
        return link;
    }

    public final void onNewUserClicked()
    {
        AppCore.getInstance().log(4, "EVENT, settings new user");
        startActivity(new Intent(this, NewUserSignup.class));
    }

    public final void showValues()
    {
        String sipUser = getParameter("sipusername");
        String callerId = getParameter("username");
        serverField.setText(getParameter("serveraddress_user"));
        usernameField.setText(sipUser);
        passwordField.setText(getParameter("password"));
        displayNameField.setText(getParameter("displayname"));
        callerIdField.setText(callerId.equals(sipUser) ? "" : callerId);
        proxyField.setText(getParameter("proxyaddress"));
        realmField.setText(getParameter("realm"));
        registerField.setText(getParameter("registerinterval"));

        // The engine takes the transport as a number or as a name.
        String transport = getParameter("transport").trim().toLowerCase();
        int position = 0;
        if (transport.equals("0") || transport.equals("udp")) position = 1;
        else if (transport.equals("1") || transport.equals("tcp")) position = 2;
        else if (transport.equals("2") || transport.equals("tls")) position = 3;
        transportSpinner.setSelection(position);

        setCodecs(getParameter("codec"));
    }

    /** Fills the codec slots and boxes from a comma-separated codec list; an empty list is the automatic choice. */
    public final void setCodecs(String list)
    {
        int n = 0;
        for (int i = 0; i < codecs.length; i++) codecs[i] = "";
        for (CheckBox box : codecBoxes) box.setChecked(false);
        for (String part : list.split(",")) {
            part = part.trim();
            for (int i = 0; i < CODEC_VALUES.length; i++) {
                if (CODEC_VALUES[i].equals(part) && !codecBoxes[i].isChecked() && n < codecs.length) {
                    codecs[n++] = part;
                    codecBoxes[i].setChecked(true);
                }
            }
        }
        if (n == 0) codecs[0] = "-1";
        autoCodecBox.setChecked(n == 0);
    }

    public final void onSaveClicked()
    {
        try {
            AppCore.getInstance().log(4, "EVENT, settings save onclick");
            String server = serverField.getText().toString().trim();
            String username = usernameField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();

            // "100@sip.example" in the username gives the server when none is entered.
            if (server.length() < 3 && username.indexOf('@') > 0) {
                server = username.substring(username.lastIndexOf('@') + 1);
                username = username.substring(0, username.lastIndexOf('@'));
            }
            if (server.length() < 3) {
                showToast(getString(R.string.dialog_ac_srv_msg));
                return;
            }
            int usernameMin = AppCore.getInstance().isStrictMode() ? 3 : 1;
            if (username.length() < 1) {
                showToast(getString(R.string.err_msg_4));
                return;
            }
            if (username.length() < usernameMin) {
                showToast(getString(R.string.err_msg_9) + " " + usernameMin);
                return;
            }
            if (!AppCore.isValidUsername(username)) {
                showToast(getString(R.string.err_msg_10));
                return;
            }
            if (password.length() < 1) {
                showToast(getString(R.string.err_msg_5));
                return;
            }

            String callerId = callerIdField.getText().toString().trim();
            String interval = registerField.getText().toString().trim();
            if (!AppCore.isValidNumber(interval)) interval = "";

            StringBuilder codecList = new StringBuilder();
            for (String codec : codecs) {
                if (codec.length() < 1 || codec.equals("-1")) continue;
                if (codecList.length() > 0) codecList.append(',');
                codecList.append(codec);
            }

            saveParameter("serveraddress_user", server);
            saveParameter("sipusername", username);
            // "username" is the caller id; without one it is the login username.
            saveParameter("username", callerId.length() > 0 ? callerId : username);
            saveParameter("password", password);
            saveParameter("displayname", displayNameField.getText().toString().trim());
            saveParameter("proxyaddress", proxyField.getText().toString().trim());
            saveParameter("realm", realmField.getText().toString().trim());
            saveParameter("registerinterval", interval);
            saveParameter("transport", TRANSPORT_VALUES[transportSpinner.getSelectedItemPosition()]);
            saveParameter("codec", codecList.toString());

            AppCore.saveSettings(AppCore.getInstance().getSettingsFile());
            AppCore.settingsChanged = false;
            // AppInfo (the header's account name among them) takes the saved values
            AppCore.getInstance().reloadSettings();
            AppCore.getInstance().log(3, "EVENT, settings saved to file");

            leave("settingssave");
        }
        catch (Throwable e) {
            AppCore.getInstance().logException(2, "settings save", e);
        }
    }

    /** Lets the service run again, (re)starts the registration and goes to the tabs. */
    public final void leave(String reason)
    {
        PhoneService.inSettings = false;
        if (PhoneService.instance != null) PhoneService.instance.startSipStackAndRegister(true, reason);
        else PhoneService.registerRequested = true;

        Intent intent = new Intent(this, TabAct.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtra("tab", extras.getString("tab"));
            intent.putExtra("app_started_by", extras.getString("app_started_by"));
        }
        startActivity(intent);
        finish();
    }

    public final void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
