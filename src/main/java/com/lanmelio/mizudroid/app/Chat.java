/*
 * Runs one SMS or chat conversation screen. It loads a peer's stored history into the static
 * messages list, shows it through SpecialAdapter, and sends typed text, pictures, contact cards
 * and group notices through the SIP stack or SMS intents. The lifecycle methods drive the data
 * path: onCreate and onNewIntent read the intent extras and call createChatList, and onResume
 * either rebuilds the list or only refreshes it. onPause writes the history back to a text file
 * keyed by account and peer, then drops the in-memory list. The conversation state (instance,
 * peerNumber, messages, historyChanged, statusText) is static, so it outlives one instance and a
 * newer Chat overwrites what an older one set. A picture goes through a permission check, a
 * preview dialog, an FTP upload request and then a delayed link message.
 */
package com.lanmelio.mizudroid.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import activityutil.PermissionRequester;

import opus.AppInfo;

import app.tunnel.AppConfig;
import app.tunnel.CallSession2;

import com.tvisiavoip.android.app.R;

import contextutil.PermissionChecker;

import app.log.AppCore;
import app.log.ClearHistoryCancelListener;
import app.log.ClearHistoryOkListener;
import app.log.DialpadFragment;
import app.log.FtpUploadThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The views and per-screen flags are instance fields, while the peer, the message list and the
 * status are static, so they can be reached through the class even when no Chat is showing;
 * Chat.instance points at the most recently created screen.
 */
public class Chat extends ListActivity
{
    /**
     * The status text is shared between instances; displayStatus keeps the previous value when the
     * incoming status is "Initialized", so that word never replaces a real status.
     */
    public static String statusText = "";
    public static String statusType = "";
    public TextView statusView = null;
    public TextView titleView = null;
    public EditText messageInput = null;
    public TableRow pickContactRow = null;
    public EditText toNumberInput = null;
    public ImageButton pickContactButton = null;
    public ImageButton sendButton = null;
    public TextView charCountView = null;

    public ImageButton cameraButton = null;

    /**
     * Stays 0 unless onCreate could read a ColorDrawable background from the header row;
     * displayStatus compares it with Color.WHITE to pick grey instead of white text for STATUS and
     * EVENT messages.
     */
    public int headerColor = 0;

    /**
     * Set to "chat" when the action extra is "chat" or "voipchat", and to "sms" otherwise; it
     * selects the history file prefix (chata___ or smsa___), the send path and whether the
     * character counter is shown.
     */
    public String mode = "";
    /**
     * The raw action extra; sendSms branches on the values "apisms", "nativesms" and "voipsms",
     * and any other value sends nothing in SMS mode.
     */
    public String action = "";
    public String msgTypeLabel = "";

    /**
     * The conversation partner's number; it forms part of the history file name and is written at
     * index 0 of every record that addMessage creates, for outgoing messages as well.
     */
    public static String peerNumber = "";
    public static String peerName = "";
    /**
     * Copied from peerNumber just before onCreate or onNewIntent overwrite it with the new
     * intent's value.
     */
    public static String previousPeerNumber = "";

    /**
     * The message and date carried in by the launching intent; createChatList appends the message
     * as a new entry when it is non-empty.
     */
    public static String initialMessage = "";
    public static String messageDate = "";

    /**
     * Each entry is a list of strings: 0 peer number, 1 display name, 2 text, 3 date, 4 status.
     * onPause nulls the list after saving, createChatList recreates it, and addMessage creates it
     * if it is null.
     */
    public static List<List<String>> messages;
    public boolean messageSent = false;

    public static volatile boolean historyChanged; //true ha volt uj uzenet

    public String contactId = "";
    public String contactName = "";
    /**
     * Menu item ids; onMenuItemSelected switches on them, and the order argument passed in
     * onPrepareOptionsMenu (10 to 80) fixes their position in the menu.
     */
    private static final int DELETE_ID = 1;
    private static final int FILETRANSFER_ID = 2;
    private static final int CALL_ID = 3;
    private static final int PICK_CONTACT_ID = 4;
    private static final int CONTACT_DETAILS_ID = 5;
    private static final int GROUPCHAT_ID = 6;
    private static final int SENDPICTURE_ID = 7;
    private static final int SENDCONTACT_ID = 8;
    /**
     * Request codes for the contact pickers, matched in onActivityResult; picture loading and
     * camera capture use the literal codes 3299 and 3244 instead.
     */
    private static final int RQ_PICK_CONTACT = 28339;
    private static final int RQ_PICK_GROUPCHAT = 58645;
    /**
     * Set in onCreate and cleared in onDestroy only when it still refers to that instance; static
     * helpers such as getPictureFromUri and SpecialAdapter use it as their Context.
     */
    public static Chat instance;
    public SpecialAdapter adapter = null;
    /**
     * createChatList sets this true and onPause sets it false, so after a pause onResume rebuilds
     * the whole list from the file, while the first resume after onCreate only refreshes it.
     */
    public boolean chatLoaded = false;

    /**
     * Starts false and is reset in onDestroy. sendMessage and showIncomingChat set it true. While
     * it is false, sendMessage sends a "[gc_message: …]" notice to each recipient; once it is
     * true, addToGroupChat announces newly added members.
     */
    public boolean groupMode = false;
    /**
     * A comma-separated list of display names passed as the group argument of every sendChat call;
     * groupNumbers is the matching list of numbers that is appended to the title.
     */
    public String groupMembers = "";
    public String groupNumbers = "";

    /**
     * Backs the adapter with one map per message, keyed "name", "text", "date" and "sent_status".
     * populateList only appends, so callers must clear it first; refreshList does, and so does
     * onPause before onResume rebuilds.
     */
    public final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

    /**
     * The file that the camera intent writes into; the 3244 branch of onActivityResult decodes it.
     */
    public File photoFile = null;
    /**
     * Cached by generatePictureName, so the camera file and the later saveBitmap call share one
     * name; both preview buttons clear it so the next picture gets a fresh name.
     */
    public String pictureName = "";

    /**
     * The last status pair that was displayed; displayStatus returns early when the same text and
     * type arrive again.
     */
    public String lastStatusText = "";
    public String lastStatusType = "";


    /**
     * Two try blocks keep a window-configuration failure from stopping the layout setup. The views
     * must be looked up before createChatList uses them, and the old peer is saved before the
     * extras replace it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            // Records the creation time on the monotonic clock, which is unaffected by changes to
            // the wall clock.
            PhoneService.lastActivityCreateTime = SystemClock.elapsedRealtime();
            Chat.instance = this;

            AppCore.getInstance().configureWindow(Chat.instance);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat create config window", e);
        }


        try
        {
            AppCore.getInstance().prepareActivity(this,"");
            setContentView(R.layout.chat_list);

            TableRow tr = (TableRow) findViewById(R.id.chat_row_header);
            try
            {
                // ColorDrawable.getColor exists only from API 11, so older devices keep
                // headerColor at 0.
                if (AppConfig.getApiLevel() >= Build.VERSION_CODES.HONEYCOMB)
                {
                    Drawable backgroundColor = tr.getBackground();
                    if(backgroundColor instanceof ColorDrawable)
                    {
                        headerColor = ((ColorDrawable)backgroundColor).getColor();
                    }
                }
            }
            catch (Throwable e)
            {
                AppCore.getInstance().logException(2, "chat create set header background color", e);
            }

            AppCore.applyScreenSettings(this);
            AppCore.getInstance().applyActivityTheme(this);

            // Marks the chat as visible, resets the notification counter to 1 and hides any chat
            // notification that is already showing.
            PhoneService.chatActive = true;
            PhoneService.chatNotifCount = 1;
            if(PhoneService.chatNotified && PhoneService.instance!=null)
                PhoneService.instance.hideChatNotifications();

            statusView = (TextView) findViewById(R.id.status);
            titleView = (TextView) findViewById(R.id.title);
            messageInput = (EditText) findViewById(R.id.message);
            pickContactRow = (TableRow) findViewById(R.id.layout_pick_ct);
            toNumberInput = (EditText) findViewById(R.id.to_number);
            pickContactButton = (ImageButton) findViewById(R.id.pick_contact);
            AppCore.getInstance().styleImageButton(this, pickContactButton, 0);

            ScrollView msgScroll = (ScrollView) findViewById(R.id.msg_scroll);
            sendButton = (ImageButton) findViewById(R.id.send);
            charCountView = (TextView) findViewById(R.id.char_count);

            cameraButton = (ImageButton) findViewById(R.id.chat_camera_shot);

            AppCore.getInstance().refreshSettings();
            int appColorTheme = AppCore.getInstance().getIntSetting("theme", 0, false);
            // Theme value 22 and build variants 49 and 26 change only text colors, icons and
            // backgrounds here.
            if(appColorTheme == 22)
            {
                // Integer.toHexString turns the ARGB resource color into hex digits (for example
                // 0xFFEEEEEE becomes "ffeeeeee"), and parseColor reads them back into the same
                // color.
                toNumberInput.setTextColor(Color.parseColor("#" + Integer.toHexString(PermissionChecker.getColor(Chat.this, R.color.text_color_white_22))));
                toNumberInput.setHintTextColor(Color.parseColor("#cccccc"));
                pickContactButton.setImageResource(R.drawable.btn_add_contact_txt_grey);
            }
            if(AppConfig.buildVariant == 49)
                toNumberInput.setTextColor(getResources().getColor(R.color.text_color_theme_13));

            if(AppConfig.buildVariant == 26)
                messageInput.setBackgroundColor(Color.parseColor("#FFFFFF"));

            // Multi-line text with autocorrect and sentence capitalisation; without
            // TYPE_CLASS_TEXT the flags would have no base class.
            messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            messageInput.setHintTextColor(Color.parseColor("#FF565656"));

            previousPeerNumber = peerNumber;

            Bundle extras = getIntent().getExtras();
            // Without extras, action, mode and the static peer fields keep whatever an earlier
            // Chat left in them.
            if (extras != null)
            {
                action = extras.getString("action");
                if (action.equals("chat") || action.equals("voipchat"))
                    mode = "chat";
                else
                    mode = "sms";

                peerNumber = extras.getString("tofrom");
                peerName = extras.getString("tofromname");
                messageDate = extras.getString("date");
                initialMessage = extras.getString("message");
                // The non-greedy pattern removes each tag on its own, so "<b>hi</b> " becomes "hi"
                // rather than the whole span being removed.
                initialMessage = initialMessage.replaceAll("\\<.*?>","").trim();
            }
            statusText = TabAct.currentStatusText;
            statusType = TabAct.currentStatusKind;

            // "Loading" is shown while createChatList runs; because its text differs from the
            // stored status, the deduplication in displayStatus still lets the real status through
            // afterwards.
            displayStatus(getResources().getString(R.string.loading), "EVENT");

            createChatList(peerName, messageDate, initialMessage);

            displayStatus(statusText, statusType);

        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat create initialize", e);
        }

    }


    /**
     * Reloads the list from the file after a pause, or only redraws it when the screen was just
     * created.
     */
    @Override
    public void onResume()
    {
        try
        {
            super.onResume();

            PhoneService.chatActive = true;

            PhoneService.lastActivityCreateTime = SystemClock.elapsedRealtime();

            AppCore.getInstance().logMessage("EVENT, chat resumed", 5);

            if (!chatLoaded)
                createChatList(peerName, messageDate, initialMessage);
            else
                refreshList();
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(3, "chat onResume", e);
        }
    }

    /**
     * Only the superclass runs, so the list and inputs are not rebuilt on a rotation or other
     * configuration change handled here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        try
        {
            super.onConfigurationChanged(newConfig);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(3, "chat onConfigurationChanged", e);
        }
    }

    /**
     * Handles a new intent arriving at a running screen: the extras replace the peer and mode, and
     * createChatList reloads the matching history file.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        try
        {
            super.onNewIntent(intent);

            previousPeerNumber = peerNumber;

            Bundle extras = intent.getExtras();
            if (extras != null)
            {
                // As in onCreate, "chat" and "voipchat" map to "chat" and all else to "sms".
                action = extras.getString("action");
                if (action.equals("chat") || action.equals("voipchat"))
                    mode = "chat";
                else
                    mode = "sms";
                peerNumber = extras.getString("tofrom");
                String nameFrom = extras.getString("tofromname");
                String dateFrom = extras.getString("date");
                String messageFrom = extras.getString("message");

                // Removes the peer's entry from codeByName in SMS mode or from indexByName in chat
                // mode; saveMissedIncomingChat increments the indexByName entry for each chat
                // message stored while the screen is not showing.
                if(peerNumber!=null && peerNumber.length()>0)
                {
                    if(mode.equals("sms") && PhoneService.codeByName.get(peerNumber)!=null)
                        PhoneService.codeByName.remove(peerNumber);
                    else if(mode.equals("chat") && PhoneService.indexByName.get(peerNumber)!=null)
                        PhoneService.indexByName.remove(peerNumber);
                }

                // When the name extra is missing or is just the number, the contact name is looked
                // up instead.
                if(peerNumber!=null && peerNumber.length()>0 && (nameFrom==null || peerNumber.equals(nameFrom)))
                    nameFrom = Call.getContactName(peerNumber, true);

                previousPeerNumber.equals(peerNumber);

                // The name, date and message from the intent go straight to createChatList rather
                // than into the static fields that onResume reads.
                createChatList(nameFrom, dateFrom, messageFrom);
            }
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat onNewIntent", e);
        }
    }

    /**
     * Ends the visible session: the list is emptied and, if anything changed, the history is
     * written to disk; onResume rebuilds it through createChatList because chatLoaded is now
     * false.
     */
    @Override
    public void onPause()
    {
        try
        {
            super.onPause();

            chatLoaded = false;
            PhoneService.chatActive = false;
            // Reattaching the adapter after clearing rows makes the ListView drop the old items.
            rows.clear();
            setListAdapter(adapter);

            // A new conversation may have no peerNumber yet, so the text typed into the
            // destination field names the file instead.
            String peerNumberLocal = peerNumber;
            try
            {
                if (peerNumberLocal == null || peerNumberLocal.length()<1)
                {
                    if (toNumberInput != null)
                        peerNumberLocal = toNumberInput.getText().toString();
                }
            }
            catch (Throwable e)
            {
                AppCore.getInstance().logException(3, "chat onpause inner", e);
            }
            if (peerNumberLocal == null)
                peerNumberLocal = "";
            peerNumberLocal = peerNumberLocal.trim();

            String fileName;
            if (mode.equals("sms"))
            {
                // For account "1001" and peer "2002" this gives "smsa___1001___2002.txt", or
                // "chata___1001___2002.txt" in chat mode, the same names that createChatList
                // loads.
                fileName = "smsa___" + PhoneService.accountName + "___" + peerNumberLocal + ".txt";
            }
            else
            {
                fileName = "chata___" + PhoneService.accountName + "___" + peerNumberLocal + ".txt";
            }

            // Saves only when a message was added, a peer is known and the list is non-empty. The
            // old file is deleted before saveMessages writes the whole list. The list is then
            // cleared and nulled, and the next createChatList reloads it.
            if (Chat.historyChanged && peerNumberLocal.length()>0 && messages!=null && messages.size()>0)
            {
                if (AppCore.fileExists(fileName))
                    AppCore.deleteFile(fileName);

                AppCore.saveMessages(messages, fileName);
                if(messages!=null)
                    messages.clear();
                messages = null;
            }

            AppCore.getInstance().logMessage("EVENT, chat paused", 5);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(3, "chat onPause", e);
        }
    }

    /**
     * Marks the chat as not visible, as onPause does.
     */
    @Override
    public void onStop()
    {
        try
        {
            super.onStop();
            PhoneService.chatActive = false;
            AppCore.getInstance().logMessage("EVENT, chat stopped", 5);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(3, "chat onStop", e);
        }
    }

    /**
     * Marks the chat visible again before onResume rebuilds the list.
     */
    @Override
    public void onRestart()
    {
        try
        {
            super.onRestart();

            PhoneService.chatActive = true;

            AppCore.getInstance().logMessage("EVENT, chat restarted", 5);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(3, "chat onRestart", e);
        }
    }

    /**
     * Clears the group state and the destination field. Chat.instance is nulled only if it still
     * refers to this screen, because a newer Chat may already have replaced it in onCreate.
     */
    @Override
    public void onDestroy()
    {
        try
        {
            super.onDestroy();
            if(Chat.instance == this)
                Chat.instance = null;

            contactId = "";
            contactName = "";

            groupMode = false;
            groupMembers = "";
            groupNumbers = "";

            if(toNumberInput!=null)
                toNumberInput.setText("");

            PhoneService.chatActive = false;

            AppCore.getInstance().logMessage("EVENT, chat destroyed", 5);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(3, "chat onDestroy", e);
        }
    }

    /**
     * Builds the screen for the current peerNumber and mode: it clears unread counters, caches the
     * contact name, loads messages from the history file, appends the intent message, wires the
     * listeners and fills the list. Callers set peerNumber and mode first.
     */
    public void createChatList(String nameFrom, String dateFrom, String messageFrom)
    {
        try
        {
            chatLoaded = true;

            if(peerNumber!=null && peerNumber.length()>0)
            {
                // Opening the conversation discards the per-peer entry that marks unread SMS or
                // chat messages for this number.
                if(mode.equals("sms") && PhoneService.codeByName.get(peerNumber)!=null)
                    PhoneService.codeByName.remove(peerNumber);
                else if(mode.equals("chat") && PhoneService.indexByName.get(peerNumber)!=null)
                    PhoneService.indexByName.remove(peerNumber);
            }

            // The character counter is shown only in SMS mode.
            if (mode.equals("chat"))
                charCountView.setVisibility(View.GONE);
            else
                charCountView.setVisibility(View.VISIBLE);


            String nameFromLoacl = nameFrom;
            if(peerNumber!=null && peerNumber.length()>0 && (nameFromLoacl==null || peerNumber.equals(nameFromLoacl)))
                nameFromLoacl = Call.getContactName(peerNumber, true);

            // Stores the name in AppCore.contactNames as "name_*_id" and saves it; a blank or
            // non-numeric id becomes "-1", so "Ann" with no id is stored as "Ann_*_-1".
            if(peerNumber!=null && peerNumber.length()>0 && nameFromLoacl!=null && nameFromLoacl.length()>0)
            {
                if(AppCore.contactNames==null)
                    AppCore.getInstance().loadContactNames();
                String account = Call.getContactId(peerNumber);
                if(account==null || account.length()<1 || !AppCore.isNumeric(account))
                    account="-1";
                AppCore.contactNames.put(peerNumber,  nameFromLoacl + "_*_" + account);
                AppCore.getInstance().saveContactNames();
            }

            // These two values decide whether onPrepareOptionsMenu offers the contact-details
            // item, and openContactDetails passes them on.
            if(peerNumber!=null && peerNumber.length()>0)
            {
                contactId = Call.getContactId(peerNumber);
                contactName = Call.getContactName(peerNumber, false);
            }

            // Starts from an empty list; when no history file exists for this account and peer,
            // the list stays empty and the pick-contact row is shown so a destination can be
            // chosen.
            messages = new ArrayList<List<String>>();
            String fileName;
            if(mode.equals("sms"))
            {
                msgTypeLabel = getResources().getString(R.string.msg_type_sms);


                if (!AppCore.fileExists("smsa___" + PhoneService.accountName + "___" + peerNumber + ".txt")) {
                    pickContactRow.setVisibility(View.VISIBLE);
                } else {
                    fileName = "smsa___" + PhoneService.accountName + "___" + peerNumber + ".txt";
                    messages = AppCore.loadMessages(fileName);
                }
            }
            else
            {
                msgTypeLabel = getResources().getString(R.string.msg_type_chat);

                if (!AppCore.fileExists("chata___" + PhoneService.accountName + "___" + peerNumber + ".txt")) {
                    pickContactRow.setVisibility(View.VISIBLE);
                } else {
                    fileName = "chata___" + PhoneService.accountName + "___" + peerNumber + ".txt";
                    messages = AppCore.loadMessages(fileName);
                }
            }

            // A comma after the first character means the field already holds several recipients,
            // so the pick row stays visible to allow adding more.
            if(toNumberInput!=null && toNumberInput.getText().toString()!=null && toNumberInput.getText().toString().indexOf(",")>0)
                pickContactRow.setVisibility(View.VISIBLE);

            // addMessage also sets historyChanged, so the intent message is saved on the next
            // pause.
            if(messageFrom != null && messageFrom.length()>0)
                addMessage(peerNumber, nameFromLoacl, dateFrom, messageFrom);

            if(peerNumber!=null && peerNumber.length()>0)
            {
                // A destination typed earlier is kept; the field is filled with peerNumber only
                // when it is blank.
                String destin = toNumberInput.getText().toString();
                if(destin==null || destin.trim().length()<1)
                    toNumberInput.setText(peerNumber);
                messageInput.setFocusable(true);
                messageInput.requestFocus();

                String title = msgTypeLabel + " - " + peerNumber;
                if(groupNumbers!=null && groupNumbers.length()>0)
                    title += ("," + groupNumbers);
                titleView.setText(title);

                // Shows the peer's presence icon next to the title.
                populatePresence(peerNumber);
            }
            else
            {
                toNumberInput.setFocusable(true);
                toNumberInput.requestFocus();
                titleView.setText(msgTypeLabel);
            }
            AppCore.getInstance().prepareEditText(this, toNumberInput, "ChatStart 1");
            AppCore.getInstance().prepareEditText(this, messageInput, "ChatStart 2");

            // Runs prepareEditText again 150 ms later, after the layout has settled, through
            // Chat.instance, which onCreate set to this screen.
            final Handler handlerff = new Handler();
            final int msff = 150;
            handlerff.postDelayed(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        AppCore.getInstance().prepareEditText(Chat.instance, toNumberInput, "ChatStart from timer 1");
                        AppCore.getInstance().prepareEditText(Chat.instance, messageInput, "ChatStart from timer 2");
                    }
                    catch(Throwable e)
                    {
                        AppCore.getInstance().logException(2, "phone StartDialpadPage inner run", e);
                    }
                }
            }, msff);

            AppCore.getInstance().logMessage("EVENT, chat created", 5);

            // The title follows the destination as it is typed, for example "Chat - 123" and then
            // "Chat - 1234", and the presence icon is looked up for each new value.
            toNumberInput.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void afterTextChanged(Editable s)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    if(s==null) s="";
                    String title;
                    // An empty destination shows only the mode label, without the " - " separator
                    // or the group numbers.
                    if(s==null || s.length()<1)
                        title = msgTypeLabel;
                    else
                    {
                        title = msgTypeLabel + " - " + s;
                        if(groupNumbers!=null && groupNumbers.length()>0)
                            title += ("," + groupNumbers);
                    }
                    titleView.setText(title);

                    populatePresence(s.toString());
                }
            });

            // A button press sends at once (delay 0); only the picture path passes a delay.
            sendButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        AppCore.getInstance().logEvent(5, "EVENT, chat CreateChatList send onclick");

                        sendChatMessage(0);
                    } catch (Throwable e) {
                        AppCore.getInstance().logUiException(3, "set onclick for view fszzzzzzzz", e);
                    }
                }
            } );

            cameraButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        AppCore.getInstance().logEvent(5, "EVENT, chat CreateChatList camera shot onclick");

                        // Setting historyChanged before the camera flow makes sure the picture's
                        // link message is saved on the next pause.
                        Chat.historyChanged = true;
                        startCameraShot();
                    } catch (Throwable e) {
                        AppCore.getInstance().logUiException(3, "set onclick for view vvvvvvvdq1", e);
                    }
                }
            } );

            pickContactButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        AppCore.getInstance().logEvent(5, "EVENT, chat CreateChatList pick onclick");

                        // Closes the inbox list and this screen, then opens the contacts tab of
                        // TabAct. PhoneService.authFailed and userName are set to the mode
                        // beforehand, with "chat" used when the mode is shorter than two
                        // characters.
                        if(PhoneService.chatInboxOpen  && (ChatInboxList.instance != null))
                        {
                            try
                            {
                                ChatInboxList.instance.finish();
                            }
                            catch(Throwable e)
                            {
                                AppCore.getInstance().logException(3, "smsinboxlist CloseChatInboxList", e);
                            }
                        }

                        Chat.this.finish();

                        String modeLocal = mode;
                        if(modeLocal==null || modeLocal.length()<2)
                            modeLocal = "chat";

                        PhoneService.authFailed = true;
                        PhoneService.userName = modeLocal;
                        Intent intent = new Intent(Chat.instance, TabAct.class);
                        intent.putExtra("tab", "contacts");
                        startActivity(intent);
                    } catch (Throwable e) {
                        AppCore.getInstance().logUiException(3, "set onclick for view aaagggtt77uu", e);
                    }
                }
            } );

            messageInput.addTextChangedListener(new TextWatcher()
            {
                // Each watcher instance keeps its own send time, so the first keystroke after the
                // watcher is attached always sends a typing notice.
                long lastSendTime = 0;

                @Override
                public void afterTextChanged(Editable s)
                {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    if(s==null) return;

                    // The counter shows the trimmed length, so "  hi " displays 2.
                    int length = s.toString().trim().length();
                    if (length < 0) return;

                    charCountView.setText(Integer.toString(length));

                    // The typing notice goes to peerNumber, or to the typed destination when no
                    // peer is set; with neither, nothing is sent.
                    String dest = Chat.peerNumber;
                    if(dest==null || dest.length()<1)
                        dest = toNumberInput.getText().toString();
                    if(dest==null || dest.length()<1) return;

                    if ((PhoneService.instance!=null) && (PhoneService.instance.sipStack!=null))
                    {
                        // typing notification is sent at most once every 10 seconds
                        if (lastSendTime != 0 && SystemClock.elapsedRealtime()-lastSendTime<=10000)
                            return;

                        lastSendTime = SystemClock.elapsedRealtime();
                        CallSession2 session = PhoneService.instance.sipStack.callSession;
                        if (session != null)
                            session.sendTyping(-1, dest.trim());
                    }
                }

            });

            // Enter sends the message only when the "sendchatonenter" setting is on; otherwise
            // Enter inserts a new line in the multi-line field.
            if(AppCore.getInstance().getBooleanSetting("sendchatonenter", false, false))
            {
                messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Returning false leaves the event unconsumed, so the default keyboard
                        // handling still runs after the send.
                        if (actionId == EditorInfo.IME_ACTION_DONE || ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                            AppCore.getInstance().logEvent(5, "EVENT, chat send onclick from softkeyboard enter");

                            sendChatMessage(0);
                        }
                        return false;
                    }
                });
            }

            // Show the list of messages
            adapter = new SpecialAdapter(this, rows, new String[] {"name", "text", "date", "sent_status", "chat_picture"}, new int[] {R.id.name, R.id.one_meg_text, R.id.date, R.id.sent_status, R.id.chat_picture});
            // The rows are filled before the adapter is attached, so the first layout pass already
            // has the messages.
            populateList();

            final ListView lv = getListView();
            // ALWAYS_SCROLL keeps the newest message in view each time the data changes.
            lv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            setListAdapter(adapter);
            registerForContextMenu(getListView());
            // Selects the last item; for an empty list this is -1.
            lv.setSelection(messages.size()-1);
            lv.setTextFilterEnabled(false);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat CreateChatList", e);
        }
    }

    /**
     * Validates the destination, beeps, then sends through sendMessage, either at once or after
     * delay milliseconds in chat mode, and appends the local copy to the list. The picture flow
     * passes 9000, so its link message is sent 9 s after the upload is requested, while the local
     * entry appears at once.
     */
    public void sendChatMessage(long delay)
    {
        try
        {
            String message = messageInput.getText().toString();

            String msgDest = toNumberInput.getText().toString();
            msgDest = msgDest.trim();
            // A blank destination aborts with a mode-specific error toast before any sound or
            // send.
            if (msgDest==null || msgDest.length()<1)
            {
                if (mode.equals("sms"))
                    showToast(getResources().getString(R.string.err_msg_15));
                else
                    showToast(getResources().getString(R.string.err_msg_16));
                return;
            }

            // A 150 ms notification beep; the generator is released after the same 150 ms so its
            // native resources are freed once the tone ends.
            final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
            int tone = ToneGenerator.TONE_PROP_BEEP;
            int toneDuration = 150;
            toneGenerator.startTone(tone, toneDuration);
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    toneGenerator.release();
                }
            }, toneDuration);

            // An empty message sends nothing; only the beep is played.
            if(message!=null && message.length()>0)
            {
                if(mode.equals("sms"))
                {
                    messageInput.setText("");
                    sendMessage(msgDest, message);
                    messageSent = true;
                    PhoneService.creditRequestTicks = 11950;
                }
                else
                {
                    String chatMessage = message;
                    // For a picture link, the remote copy is prefixed with the SIP user name and a
                    // file-transfer label, for example "u transfer: <link>", while the local list
                    // shows the bare link.
                    if(isImageTransfer(message))
                    {
                        String logo = AppCore.getInstance().getStringSetting("sipusername",false) + " "	+ getResources().getString(R.string.fitransfer_chat) + ": ";
                        logo += (message);

                        chatMessage = logo;
                    }

                    if(delay<1)
                    {
                        // Without a running PhoneService and SIP stack the chat message is not
                        // sent, but it is still added locally below.
                        if ((PhoneService.instance!=null) && (PhoneService.instance.sipStack!=null))
                            sendMessage(msgDest, chatMessage);
                    }
                    else
                    {
                        final String msgDestFinal = msgDest;
                        final String messageFinal = chatMessage;
                        final long fdelay = delay;
                        final Handler handlerff = new Handler();
                        handlerff.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                try
                                {
                                    if ((PhoneService.instance!=null) && (PhoneService.instance.sipStack!=null))
                                        sendMessage(msgDestFinal, messageFinal);
                                }
                                catch(Throwable e)
                                {
                                    AppCore.getInstance().logException(2, "chat SendMessage inner run delayed", e);
                                }
                            }
                        }, fdelay);
                    }

                    // In chat mode the input is cleared after the send is scheduled; in SMS mode
                    // it is cleared before sending.
                    messageInput.setText("");

                    messageSent = true;
                }

                String tofrom;
                String name;
                if(messageSent)
                {
                    tofrom = PhoneService.accountName;
                    name = getResources().getString(R.string.me);
                }
                else
                {
                    tofrom = PhoneService.accountName;

                    name = getResources().getString(R.string.me);
                }

                // An empty date makes addMessage use the current time; the sender is the own
                // account, labelled with the "me" string.
                addMessage(tofrom, name, "", message);

                refreshList();
            }
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat SendMessage", e);
        }
    }


    /**
     * Delivers one message to a single destination or to a comma-separated list. Until groupMode
     * is set, each recipient first receives a notice naming the others. groupMode is set at the
     * end, so the notices go out only with the first send.
     */
    public void sendMessage(String to, String message)
    {
        try
        {
            if(mode.equals("sms"))
            {
                AppCore.getInstance().logEvent(5, "EVENT, SMS SendMessage to: " + to + "; message: " + message);

                String dest = to.trim().replace(" ","").replace(",,", ",");
                // Splits the raw value, so "111,222,333" gives three SMS recipients; for 111 the
                // notice reads "[gc_message: 222,333]" before the message itself is sent.
                if(to.indexOf(",")>0)
                {
                    String recipients[] = to.split(",");
                    for(int i=0; i<recipients.length; ++i)
                    {
                        if(recipients[i]!=null && recipients[i].trim().length()>=1)
                        {
                            if(!groupMode)
                            {
                                String groupname = "";
                                for(int z=0; z<recipients.length; ++z)
                                {
                                    if(recipients[z]==null || recipients[z].trim().length()<1) continue;
                                    // Skips the current recipient when building the list of the
                                    // others; the comparison ignores case but not surrounding
                                    // spaces.
                                    if(recipients[z].equalsIgnoreCase(recipients[i])) continue;
                                    if(groupname.length()>0) groupname += ",";
                                    groupname += recipients[z];
                                }
                                String message2 = "[" + getResources().getString(R.string.gc_message) + ": " + groupname + "]";
                                sendSms(recipients[i].trim(), message2);
                            }

                            sendSms(recipients[i].trim(), message);
                        }
                    }
                }
                else
                {
                    // A single recipient receives only the message, with its spaces removed.
                    sendSms(dest, message);
                }

                messageSent = true;
            }
            else
            {
                AppCore.getInstance().logEvent(5, "EVENT, chat SendMessage to: " + to + "; groupname: " + groupMembers + "; message: " + message);

                // Removes spaces and collapses ",,", so "111, 222" becomes "111,222".
                String dest = to.replace(" ","").replace(",,", ",");
                if(dest.indexOf(",")>0 && !groupMode)
                {
                    String recipients[] = dest.split(",");
                    for(int i=0; i<recipients.length; ++i)
                    {
                        // In chat mode only the notices go to each member separately; the message
                        // itself is sent once below to the whole list, together with groupMembers.
                        if(recipients[i]!=null && recipients[i].trim().length()>=1 && !groupMode)
                        {
                            String groupname = "";
                            for(int z=0; z<recipients.length; ++z)
                            {
                                if(recipients[z]==null || recipients[z].trim().length()<1) continue;
                                if(recipients[z].equalsIgnoreCase(recipients[i])) continue;
                                if(groupname.length()>0) groupname += ",";
                                groupname += recipients[z];
                            }
                            String message2 = "[" + getResources().getString(R.string.gc_message) + ": " + groupname + "]";

                            if((PhoneService.instance!= null) && (PhoneService.instance.sipStack!=null))
                            {
                                AppCore.getInstance().logEvent(5, "EVENT, SendMessage API_SendChat to: " + dest + "; message: " + message);
                                PhoneService.instance.sipStack.sendChat(recipients[i].trim(), groupMembers, message2);
                            }
                        }
                    }
                }

                if((PhoneService.instance!= null) && (PhoneService.instance.sipStack!=null))
                    PhoneService.instance.sipStack.sendChat(dest.trim(), groupMembers, message);

                messageSent = true;
            }

            // Set after every send, including the single-recipient case, so later sends and
            // addToGroupChat treat the conversation as a group.
            groupMode = true;
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat SendAction", e);
        }
    }

    /**
     * Sends by action: "apisms" posts through the API when apiSmsUrl is longer than 3 characters
     * and otherwise falls back to sendVoipSms; "nativesms" and "voipsms" open the system SMS
     * screen. No other action sends anything.
     */
    public void sendSms(String to, String message)
    {
        try
        {
            if (action.equals("apisms"))
            {
                if (AppInfo.apiSmsUrl != null && AppInfo.apiSmsUrl.length() > 3)
                {
                    AppCore.getInstance().sendApiSms(AppInfo.apiSmsUrl, "", PhoneService.accountName, to, message, "Chat");	//send the message
                } else {
                    sendVoipSms(to);
                }
            }
            else if (action.equals("nativesms"))
            {
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", to, null));
                startActivity(smsIntent);
            }
            else if (action.equals("voipsms"))
            {
                sendVoipSms(to);
            }
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat SendSMS", e);
        }
    }


    /**
     * Opens the system SMS view for an sms: URI built from the number; the message text is not
     * passed, so the user types it again there.
     */
    public void sendVoipSms(String to)
    {
        try
        {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", to, null));
            startActivity(smsIntent);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat SendVoIPSMS", e);
        }
    }

    /**
     * Turns each message record into an adapter row and appends it to rows. It does nothing when
     * messages is null. The line variable records the last step reached for the exception log.
     */
    public void populateList()
    {
        int line = 0;
        try
        {
            if (messages == null) return;
            line = 1;

            for (int i = 0; i < messages.size(); i++)
            {
                HashMap<String, Object> map = new HashMap<String, Object>();
                line = 2;
                String message = messages.get(i).get(2);
                // Replaces the first anchor element with its plain link text, after turning single
                // quotes into double ones: "see <a href='x'>doc</a> now" becomes "see doc now".
                // Text after a second anchor keeps its raw markup.
                if (message.indexOf("<a") >= 0)
                {
                    int tagBegin = message.indexOf("<a");
                    if (tagBegin >= 0)
                    {
                        line = 3;
                        String before = message.substring(0, tagBegin);
                        if (before == null) before = "";

                        int tagEnd = message.indexOf("/a>");
                        if (tagEnd > 0)
                        {
                            tagEnd += 3;
                            line = 4;
                            String after = message.substring(tagEnd);
                            if (after == null) after = "";

                            String aTag = message.substring(tagBegin, tagEnd);
                            if (aTag != null && aTag.length() > 3)
                                message = before + Html.fromHtml(aTag.replace("'", "\"")) + after;
                        }
                    }
                }

                line = 6;
                // Appends ": " so the name reads as a label before the text.
                map.put("name", messages.get(i).get(1) + ": ");
                line = 7;
                map.put("text", "" + message);
                line = 8;
                map.put("date", "" + messages.get(i).get(3));
                line = 9;

                // Status "2" shows the green icon, "4" the black one, and anything else, such as
                // the "0" that addMessage writes, shows a blank spacer.
                map.put("sent_status", messages.get(i).get(4).equals("2") ? R.drawable.icon_chat_status_green :
                        (messages.get(i).get(4).equals("4") ? R.drawable.icon_chat_status_black : R.drawable.spacer));
                line = 15;

                rows.add(map);
            }
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat populateList (" + line + ")", e);
        }
    }

    /**
     * Rebuilds rows from messages and reattaches the adapter, then scrolls to the last message.
     * count records the last completed step for the exception log.
     */
    public void refreshList()
    {
        int count = 1;
        try
        {
            rows.clear();
            count++;
            setListAdapter(adapter);
            count++;
            populateList();
            count++;
            setListAdapter(adapter);
            count++;
            registerForContextMenu(getListView());
            count++;

            final ListView lv = getListView();
            count++;

            lv.setSelection(messages.size()-1);
            count++;

            lv.setTextFilterEnabled(false);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat RefreshList (" + count + ")", e);
        }
    }

    /**
     * Sets the presence icon for a number from PhoneService.valueByKey. It does nothing when
     * presence is disabled or the layout has no presence view.
     */
    public void populatePresence(String presence_for)
    {
        try
        {
            if(AppCore.getInstance().isPresenceEnabled()==false) return;

            ImageView presence_chatlist = (ImageView) findViewById(R.id.presence_chatlist);
            if (presence_chatlist == null) return;

            String presenceData = PhoneService.valueByKey.get(presence_for);
            // Only the part before "_#_" is used, so "5_#_x" gives "5" and the green icon; a
            // missing, empty or unknown value shows the spacer.
            String val = presenceData;
            if(val!=null) {
                int pos = val.indexOf("_#_");
                if(pos>=0)
                    val = val.substring(0, pos);
            }

            if (val == null || val.length()<1)
                presence_chatlist.setImageResource(R.drawable.spacer);
            else if (val.equals("0"))
                presence_chatlist.setImageResource(R.drawable.presence_grey);
            else if (val.equals("1"))
                presence_chatlist.setImageResource(R.drawable.presence_white);
            else if (val.equals("2"))
                presence_chatlist.setImageResource(R.drawable.presence_yellow);
            else if (val.equals("3"))
                presence_chatlist.setImageResource(R.drawable.presence_orange);
            else if (val.equals("4"))
                presence_chatlist.setImageResource(R.drawable.presence_red);
            else if (val.equals("5"))
                presence_chatlist.setImageResource(R.drawable.presence_green);
            else
                presence_chatlist.setImageResource(R.drawable.spacer);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat PopulatePresence", e);
        }
    }

    /**
     * A SimpleAdapter over the chat_row layout that also linkifies message text and shows a
     * thumbnail when a message is a picture link whose file exists locally.
     */
    public static final class SpecialAdapter extends SimpleAdapter
    {
        public SpecialAdapter(Context context, List<? extends Map<String, ?>> data, String[] from, int[] to)
        {
            super(context, data, R.layout.chat_row, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            try
            {
                View view = super.getView(position, convertView, parent);

                if (view != null)
                {
                    final LinearLayout mainLayout = (LinearLayout) view.findViewById(R.id.chat_row_layout);

                    // Row styling uses Chat.instance as its Context, because this static nested
                    // class has no reference to the activity.
                    AppCore.getInstance().styleLayout(Chat.instance, mainLayout, 3);

                    if (mainLayout == null) return view;

                    TextView oneMegText = (TextView) view.findViewById(R.id.one_meg_text);
                    ImageView pictureView = (ImageView) view.findViewById(R.id.chat_picture);

                    if (oneMegText == null) return view;
                    // Makes URLs, numbers and addresses in the text clickable.
                    Linkify.addLinks(oneMegText, Linkify.ALL);

                    if(pictureView==null) return view;

                    pictureView.setOnClickListener(new ChatPictureClickListener());

                    String txt = oneMegText.getText().toString();
                    // For a picture link, the text after the last "/" is taken as the file name,
                    // so a link ending in "/abc/u_1.png" gives "u_1.png". If that .png or .jpg
                    // file exists locally, the bitmap is shown and the text is replaced by the
                    // file name.
                    if(txt!=null && isImageTransfer(txt) && txt.indexOf("/")>0)
                    {
                        String fileName = txt.substring(txt.lastIndexOf("/") + 1);
                        if (fileName != null && (fileName.indexOf(".png") > 0 || fileName.indexOf(".jpg") > 0))
                        {
                            fileName = fileName.trim();
                            if (AppCore.fileExists(fileName))
                            {
                                Bitmap bmp = AppCore.loadBitmap(fileName,true);
                                if (bmp != null)
                                {
                                    pictureView.setVisibility(View.VISIBLE);
                                    pictureView.setImageBitmap(bmp);
                                    oneMegText.setText(fileName);
                                }
                            }
                        }
                    }
                }

                return view;
            }
            catch (Throwable e)
            {
                AppCore.getInstance().logException(2, "chat SpecialAdapter getView", e);
                return null;
            }
        }
    }

    /**
     * Appends one record to messages and marks the history as changed. It does not redraw; callers
     * run refreshList themselves. The line variable records progress for the exception log.
     */
    public void addMessage(String tofrom, String name, String date, String message)
    {
        int line = 0;
        try
        {
            // Set before the null check, so even a rejected null message leads to a save on the
            // next pause.
            Chat.historyChanged = true;

            if (message == null)
            {
                AppCore.getInstance().logMessage("ERROR, Chat AddMessage message is empty (null)", 3);
                return;
            }
            line = 1;

            // A blank date becomes the current time in AppCore's format.
            if(date==null || date.trim().length()<=0)
                date = AppCore.formatDate(AppCore.getCurrentTime());
            line = 2;

            // A blank name, or a name that equals the number, is replaced by the contact name. A
            // null tofrom fails in equals and is logged by the catch block.
            if((name==null || name.trim().length()<=0 || tofrom.equals(name)) && tofrom!=null && tofrom.length()>0)
                name = Call.getContactName(tofrom, true);
            if(name==null)
                name = "";
            line = 4;

            if(peerNumber==null)
                peerNumber = "";
            line = 5;
            // Index 0 always holds the current peerNumber rather than tofrom, so one history file
            // contains both directions under the same peer.
            List<String> msg = new ArrayList<String>();
            msg.add(0, peerNumber); //peerNumber
            line = 8;
            msg.add(1, name); //name
            line = 9;
            msg.add(2, message); //message
            line = 10;
            msg.add(3, date); //date
            line = 11;
            // New records start with status "0", which populateList shows as the blank spacer.
            msg.add(4, "0"); //status
            line = 12;

            if(messages==null)
                messages = new ArrayList<List<String>>();
            line = 13;
            messages.add(msg);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat AddMessage (" + line + ")", e);
        }
    }

    /**
     * Opens FileTransfer, passing the trimmed destination as the "destination" extra only when it
     * is non-empty.
     */
    public void openFileTransfer()
    {
        try
        {
            String destination = toNumberInput.getText().toString();
            if (destination==null) destination = "";
            destination = destination.trim();

            Intent intent = new Intent(Chat.this, FileTransfer.class);

            if(destination.length()>0)
                intent.putExtra("destination", destination);

            startActivity(intent);

        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat FileTransfer", e);
        }
    }

    /**
     * Passes the values that createChatList looked up; the menu offers this action only when both
     * contactId and contactName are non-empty.
     */
    public void openContactDetails()
    {
        AppCore.getInstance().logEvent(4, "EVENT, chat start activity ContactDetails");

        Intent intent = new Intent(this, ContactDetails.class);
        intent.putExtra("contact_id", contactId);
        intent.putExtra("is_contact", "true");
        intent.putExtra("name", contactName);
        intent.putExtra("number", peerNumber);
        startActivity(intent);
    }

    /**
     * The menu is cleared and rebuilt each time it is prepared, so items appear according to the
     * current state: pick contact only while its row is visible, call only with a peer or typed
     * destination, and clear history only when there are messages.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        try
        {
            super.onPrepareOptionsMenu(menu);
            menu.clear();

            AppCore.getInstance().logEvent(3, "EVENT, chat onPrepareOptionsMenu called");

            if(pickContactRow!=null && pickContactRow.getVisibility() == View.VISIBLE)
                menu.add(0, PICK_CONTACT_ID, 10, R.string.menu_pick_ct).setIcon(null);

            if((peerNumber!=null && peerNumber.length()>0) || (toNumberInput!=null && toNumberInput.getText().toString()!=null && toNumberInput.getText().toString().length()>0))
                menu.add(0, CALL_ID, 20, R.string.menu_call).setIcon(null);

            menu.add(0, FILETRANSFER_ID, 30, R.string.menu_filetransfer).setIcon(null);

            menu.add(0, SENDPICTURE_ID, 35, R.string.menu_sendimage).setIcon(null);

            if (messages != null && messages.size() > 0)
                menu.add(0, DELETE_ID, 40, R.string.menu_chat_clear_history).setIcon(null);

            if(contactId!=null && contactId.length()>0 && contactName!=null && contactName.length()>0)
                menu.add(0, CONTACT_DETAILS_ID, 50, R.string.menu_contact_details).setIcon(null);


            menu.add(0, GROUPCHAT_ID, 60, R.string.menu_groupchat).setIcon(null);

            menu.add(0, SENDCONTACT_ID, 80, R.string.menu_sendcontact).setIcon(null);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(3, "chat onPrepareOptionsMenu", e);
            return false;
        }

        return true;
    }

    // This method is called once the menu is selected
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Any exception is logged and reported as not handled. Ids that are not listed go to the
        // superclass.
        try
        {
            switch (item.getItemId()) {
                case DELETE_ID:
                    clearHistory();
                    break;
                case FILETRANSFER_ID:
                    openFileTransfer();
                    break;
                case CALL_ID:
                {
                    // A call is placed only through an existing DialpadFragment: the number
                    // (peerNumber, or the typed destination) is put into its field before
                    // placeCall runs. Without that fragment nothing happens.
                    if (DialpadFragment.current != null && DialpadFragment.current.phoneNumberField != null) {
                        String callNumber = peerNumber;
                        if (callNumber == null || callNumber.length() < 1)
                            callNumber = toNumberInput.getText().toString().trim();

                        AppCore.getInstance().logEvent(2, "EVENT, Call from chat page menu: " + callNumber);

                        DialpadFragment.current.phoneNumberField.setText(callNumber);


                        String title = msgTypeLabel + " - " + peerNumber;
                        if (groupNumbers != null && groupNumbers.length() > 0)
                            title += ("," + groupNumbers);
                        titleView.setText(title);
                        populatePresence(peerNumber);

                        DialpadFragment.current.placeCall();
                    }
                }
                break;
                case PICK_CONTACT_ID:
                    // Reuses the button's click handler, so the menu item behaves exactly like
                    // pressing the button.
                    if(pickContactButton!=null)
                        pickContactButton.performClick();
                    break;
                case CONTACT_DETAILS_ID:
                    openContactDetails();
                    break;
                case GROUPCHAT_ID:
                    showGroupChatPopup();
                    break;
                case SENDPICTURE_ID:
                    if(cameraButton!=null)
                        cameraButton.performClick();
                    break;
                case SENDCONTACT_ID:
                    pickSendContact();
                    break;

                // Item id 0 closes the screen.
                case 0:
                    finish();
                    break;
                default:
                    return super.onMenuItemSelected(featureId, item);
            }
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(3, "chat onMenuItemSelected", e);
            return false;
        }
        return true;
    }



    /**
     * Builds the history file name from the typed destination rather than from peerNumber, then
     * asks for confirmation; a blank field does nothing.
     */
    public void clearHistory()
    {
        try
        {
            String currentAccount = toNumberInput.getText().toString().trim();

            if (currentAccount!=null && currentAccount.length()>0)
            {
                String fileName;
                if(mode.equals("sms"))
                    fileName = "smsa___" + PhoneService.accountName + "___" + currentAccount + ".txt";
                else
                    fileName = "chata___" + PhoneService.accountName + "___" + currentAccount + ".txt";

                showClearHistoryAlert(fileName);
            }
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(3, "chat ClearHistory", e);
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside it; ClearHistoryOkListener receives the
     * file name, and cancel goes to ClearHistoryCancelListener.
     */
    public void showClearHistoryAlert(final String fileName)
    {
        try
        {
            String actionText = getResources().getString(R.string.menu_chat_clear_history);
            String titleText = getResources().getString(R.string.delete_chat_alert);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            dialog.setMessage(titleText);
            dialog.setCancelable(false);
            dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new ClearHistoryOkListener(this, fileName));
            dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), new ClearHistoryCancelListener());

            AlertDialog alert = dialog.create();
            alert.setTitle(actionText);
            alert.setIcon(R.drawable.icon_warning);

            alert.show();
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(3, "chat ClearHistoryAlert", e);
        }
    }

    /**
     * Shows the picture preview with buttons to load a picture or take a new one. OK saves the
     * bitmap, requests its FTP upload and sends the public link as a chat message; OK with a null
     * picture only resets the name.
     */
    public void showCameraShotPopup(final Bitmap picture)
    {
        try
        {
            AppCore.getInstance().logEvent(5, "EVENT, CameraShotPopup on click");

            String actionText = getResources().getString(R.string.chat_sendimg_title);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(true);
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogContentView = factory.inflate(R.layout.adialog_chat_picture, (ViewGroup) findViewById(R.id.root_layout));

            final Button loadPicture = (Button) dialogContentView.findViewById(R.id.btn_load_pic_chat);
            final Button takePicture = (Button) dialogContentView.findViewById(R.id.btn_take_pic_chat);
            ImageView pic = (ImageView) dialogContentView.findViewById(R.id.img_chat_my_picture);
            if(picture!=null)
                pic.setImageBitmap(picture);

            dialog.setView(dialogContentView);
            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    int line = 1;
                    try
                    {
                        AppCore.getInstance().logEvent(5, "EVENT, CameraShotPopup ok onclick");

                        line = 2;
                        if(picture!=null)
                        {
                            line = 3;
                            // generatePictureName returns the cached name if there is one, so a
                            // camera picture keeps the name it was captured under.
                            String fileName = AppCore.saveBitmap(picture, generatePictureName());
                            line = 4;
                            if(fileName==null || fileName.length()<1)
                            {
                                AppCore.getInstance().logEvent(2, "ERROR, CameraShotPopup send picture invalid filename, probabaly could not be saved to local filesystem");
                                return;
                            }

                            line = 5;
                            AppCore.getInstance().logEvent(3, "EVENT, CameraShotPopup filename: " + fileName);

                            line = 6;
                            String serverUser = AppCore.getInstance().getStringSetting("sipusername",false);
                            String pass = AppCore.getInstance().getStringSetting("password",false);
                            String sipServer = AppCore.getInstance().getStringSetting("serveraddress_user",false);
                            line = 7;
                            String destination = peerNumber;
                            // The remote folder is a hash of account settings, the destination and
                            // a fixed suffix, passed through toSafeFileName, so each account and
                            // peer pair gets its own folder.
                            String path = serverUser + pass + sipServer + destination + "PATH_SALT_PLACEHOLDER";
                            path = AppCore.getInstance().hashString(path);
                            path = AppCore.toSafeFileName(path);

                            line = 8;
                            // the file transfer server (filetransfer_ftp) is given as user:password@host:port
                            String webuser = AppConfig.fileTransferFtp.substring(0, (AppConfig.fileTransferFtp.indexOf(":")));
                            // For "a:b@c:2121" this gives user "a", password "b", host "c" and
                            // port "2121", using the first ":" and the "@" for the credentials and
                            // the last ":" for the port.
                            String webpassword = AppConfig.fileTransferFtp.substring(AppConfig.fileTransferFtp.indexOf(":")+1, AppConfig.fileTransferFtp.indexOf("@"));
                            String webServer = AppConfig.fileTransferFtp.substring(AppConfig.fileTransferFtp.indexOf("@")+1, AppConfig.fileTransferFtp.lastIndexOf(":"));
                            String portNum = AppConfig.fileTransferFtp.substring(AppConfig.fileTransferFtp.lastIndexOf(":")+1);

                            line = 9;
                            FtpUploadThread.host = webServer;
                            FtpUploadThread.port = 21;
                            // Port 21 is kept unless the parsed text is numeric.
                            if(portNum!=null && portNum.length()>0 && AppCore.isNumeric((portNum)))
                                FtpUploadThread.port = AppCore.parseIntOrDefault(portNum, FtpUploadThread.port);

                            FtpUploadThread.username = webuser;
                            FtpUploadThread.password = webpassword;
                            FtpUploadThread.remotePath = path + "/" + fileName;
                            FtpUploadThread.notifyEmail = "";
                            FtpUploadThread.purpose = "chat_send_image";
                            FtpUploadThread.localFileName = fileName;
                            // The upload fields are all set before uploadRequested, so whatever
                            // reads the flag sees a complete request.
                            FtpUploadThread.uploadRequested = true;

                            line = 10;
                            String resDrl = AppConfig.fileTransferWeb;
                            // fileTransferWeb is preferred; when it is empty, fileTransferUrl is
                            // the base of the link.
                            if(resDrl.length()<1)
                                resDrl = AppConfig.fileTransferUrl;

                            line = 11;
                            if(AppConfig.urlReplaceFrom!=null && AppConfig.urlReplaceFrom.length()>0 && AppConfig.urlReplaceTo!=null && AppConfig.urlReplaceTo.length()>0 && resDrl.indexOf(AppConfig.urlReplaceFrom)>=0)
                            {
                                line = 12;
                                resDrl = resDrl.replace(AppConfig.urlReplaceFrom, AppConfig.urlReplaceTo);
                            }

                            line = 13;
                            String url = "";
                            // Adds a "/" unless the base already ends in "/" or "\", so
                            // "host/files" becomes "host/files/" before the path and file name are
                            // added.
                            if(resDrl.length()>0 && (resDrl.charAt(resDrl.length()-1)!='/' && resDrl.charAt(resDrl.length()-1)!='\\'))
                                resDrl += "/";

                            url = resDrl + path + "/" + fileName;

                            line = 14;
                            AppCore.getInstance().logEvent(4, "EVENT, chat SendImage dest: " + peerNumber + ", file: " + fileName + ", path: " + url);

                            line = 15;
                            // The link goes through the normal send path with a 9000 ms delay;
                            // sendChatMessage adds the local entry at once.
                            messageInput.setText(url);

                            sendChatMessage(9000);
                        }
                    }
                    catch(Throwable e)
                    {
                        AppCore.getInstance().logException(2, "CameraShotPopup OK click " + line, e);
                    }

                    pictureName = "";
                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    AppCore.getInstance().logEvent(5, "EVENT, CameraShotPopup cancel onclick");

                    pictureName = "";
                }
            });

            final AlertDialog alert = dialog.create();
            alert.setTitle(actionText);
            alert.setIcon(R.drawable.dropdown);

            alert.show();

            // Picks an image from the gallery with request 3299; onActivityResult scales it and
            // opens a new preview, so this dialog is cancelled.
            loadPicture.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        AppCore.getInstance().logEvent(5, "EVENT, CameraShotPopup button load picture click");

                        PhoneService.lastIdleTime = SystemClock.elapsedRealtime();
                        Intent i = new Intent(Intent.ACTION_PICK);
                        i.setType("image/*");
                        startActivityForResult(i, 3299);

                        alert.cancel();
                    } catch (Throwable e) {
                        AppCore.getInstance().logUiException(3, "set onclick for view cccrghjgw33333", e);
                    }
                }
            } );

            takePicture.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try
                    {
                        PhoneService.lastIdleTime = SystemClock.elapsedRealtime();

                        // A null file means the pictures folder could not be used; the failure is
                        // only logged and the dialog stays open.
                        photoFile = createImageFile();

                        if (photoFile==null)
                        {
                            AppCore.getInstance().logEvent(5, "WARNING, CameraShotPopup button take picture click failed to crreate file");
                        }
                        else
                        {
                            AppCore.getInstance().logEvent(5, "EVENT, CameraShotPopup button take picture click " + photoFile.getPath());

                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());

                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            startActivityForResult(intent, 3244);

                            alert.cancel();
                        }
                    }
                    catch (Throwable e)  {
                        AppCore.getInstance().logUiException(3, "set onclick for view aaakllllll", e);
                    }
                }
            } );

        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat CameraShotPopup", e);
        }
    }

    /**
     * Asks for a number to add to the group chat; OK passes it to addToGroupChat and a blank field
     * shows an error toast. The contact button closes the dialog and opens the group contact
     * picker.
     */
    public void showGroupChatPopup()
    {
        try
        {
            AppCore.getInstance().logEvent(2, "EVENT, ContactGroupChatPopup onclick");

            String contactActionName = getResources().getString(R.string.menu_groupchat);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(true);
            LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dialogContentView = factory.inflate(R.layout.adialog_groupchat, (ViewGroup) findViewById(R.id.root_layout));

            final EditText numberField = (EditText) dialogContentView.findViewById(R.id.number_grchat);
            final ImageButton pickContact = (ImageButton) dialogContentView.findViewById(R.id.grchat_pick_contact);

            dialog.setView(dialogContentView);
            dialog.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    String destination = numberField.getText().toString();
                    if (destination==null) destination="";

                    AppCore.getInstance().logEvent(5, "EVENT, ContactGroupChatPopup ok onclick, number: " + destination);

                    if(destination.trim().length()>0)
                    {
                        addToGroupChat(destination.trim(), "");
                    }
                    else
                    {
                        showToast(getResources().getString(R.string.err_msg_15));
                    }
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), new CancelGroupChatListener());

            final AlertDialog alert = dialog.create();
            alert.setTitle(contactActionName);
            alert.setIcon(R.drawable.btn_add_contact_txt);

            alert.show();

            numberField.setOnFocusChangeListener(new GroupChatFocusListener(numberField, alert));

            pickContact.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        pickGroupChatContact();
                        alert.cancel();
                    } catch (Throwable e) {
                        AppCore.getInstance().logUiException(3, "set onclick for view bdsxvvvvv", e);
                    }
                }
            } );
        }
        catch(Throwable e)
        {
            AppCore.getInstance().logException(3, "chat ContactGroupChatPopup", e);
        }
    }

    /**
     * Opens the contacts tab for a result, setting PhoneService.authFailed and userName first; the
     * RQ_PICK_CONTACT branch of onActivityResult resets both.
     */
    public void pickSendContact()
    {
        try
        {
            AppCore.getInstance().logEvent(5, "EVENT, chat PickCtSendCt onclick");

            PhoneService.authFailed = true;
            PhoneService.userName = "chatsms_sendcontact";
            Intent intent = new Intent(Chat.instance, TabAct.class);
            intent.putExtra("tab", "contacts");
            startActivityForResult(intent, RQ_PICK_CONTACT);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(3, "chat PickCtSendCt", e);
        }
    }

    /**
     * The same flow as pickSendContact with a different userName value and request code; the
     * RQ_PICK_GROUPCHAT branch resets the flags.
     */
    public void pickGroupChatContact()
    {
        try
        {
            AppCore.getInstance().logEvent(5, "EVENT, chat PickCtGroupChat onclick");

            PhoneService.authFailed = true;
            PhoneService.userName = "group_chatsms";
            Intent intent = new Intent(Chat.instance, TabAct.class);
            intent.putExtra("tab", "contacts");
            startActivityForResult(intent, RQ_PICK_GROUPCHAT);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(3, "chat PickCtGroupChat", e);
        }
    }

    /**
     * Any touch or key event updates the idle timestamp in PhoneService.
     */
    @Override
    public void onUserInteraction()
    {
        try
        {
            PhoneService.lastIdleTime = SystemClock.elapsedRealtime();
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(3, "chat onUserInteraction", e);
        }
    }

    /**
     * Passes the trim level to PhoneService, tagged "chat".
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if( PhoneService.instance !=  null)
            PhoneService.instance.onTrimMemoryRestart(level, "chat");
    }

    /**
     * Shows a status line, translating it and choosing a color from its text and type. A repeat of
     * the last text and type is ignored, and "Initialized" leaves the stored text unchanged, so
     * the previous text is shown again.
     */
    public void displayStatus(String status, String statusType)
    {
        try
        {
            if(statusView==null || status==null || statusType==null) return;

            if(lastStatusText!=null && lastStatusText.equals(status) && lastStatusType!=null && lastStatusType.equals(statusType))
                return;

            lastStatusText = status;
            lastStatusType = statusType;

            Chat.statusType = statusType;
            if(!status.equals("Initialized"))
                Chat.statusText = status;
            status = statusText;

            // only the known label is translated, the rest of the status text is kept
            if(status.toLowerCase().indexOf("call duration:")>=0)
            {
                status = status.replace("Call duration: ", PhoneService.translate("Call duration: "));
            }
            else if(status.toLowerCase().indexOf("registered. credit:")>=0 || status.toLowerCase().indexOf("registered credit:")>=0)
            {
                status = status.replace("Registered. Credit: ", PhoneService.translate("Registered. Credit: "));
            }
            else
            {
                status = PhoneService.translate(status);
            }

            statusView.setText(status);

            // The color checks run on the stored statusText, not on the translated string, so the
            // English status words decide the color.
            if(statusText.equals("Registered") || statusText.equals("Registered.") || statusText.equals("InProgress") || statusText.equals("Ringing") || statusText.equals("InCall") || statusText.equals("Speaking")
                    || statusText.equals("MidCall") || statusText.indexOf("Speaking")>=0 || statusText.equals("Chat") || statusText.indexOf("Registered") >= 0 )
                statusView.setTextColor(Color.parseColor(AppCore.getInstance().getStatusColor(this)));
            else if(AppConfig.buildVariant != 58 && statusText.toLowerCase().indexOf("success")>=0)
                statusView.setTextColor(Color.parseColor("#4EC200"));
            else if(statusType.equals("STATUS") || statusType.equals("EVENT"))
            {
                if(headerColor == Color.WHITE)
                    statusView.setTextColor(Color.parseColor("#888888"));
                else
                    statusView.setTextColor(Color.parseColor("#FFFFFF"));

                if(AppConfig.buildVariant != 58) return;

                statusView.setTextColor(Color.parseColor(AppCore.getInstance().getStatusColor(this)));
            }
            else if(statusType.equals("WARNING"))
                statusView.setTextColor(Color.parseColor("#D28F00"));
            else if(statusType.equals("ERROR") || statusText.indexOf("Register Failed")>=0 || statusText.indexOf("Not registered")>=0)
                statusView.setTextColor(Color.parseColor("#FF0000"));
            else
                return;

        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat DisplayStatus", e);
        }
    }

    /**
     * Resolves a content URI to a file path through MediaStore's DATA column, decodes it at a
     * quarter of each dimension and scales the longer side to 1024. It returns null on any failure
     * and closes the cursor on that path.
     */
    public static Bitmap getPictureFromUri(Uri fileUri)
    {
        Bitmap bitmap = null;
        Cursor c = null;
        try
        {
            String mediaPath;
            String[] filePath = { MediaStore.Images.Media.DATA };

            c = instance.getContentResolver().query(fileUri, filePath, null, null, null);
            c.moveToFirst();

            int columnIndex = c.getColumnIndex(filePath[0]);
            mediaPath = c.getString(columnIndex);
            c.close();
            c = null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize 4 decodes every fourth pixel in each direction, so a 4000×3000 photo
            // decodes as 1000×750 and needs one sixteenth of the memory.
            options.inSampleSize = 4;
            Bitmap bitmap1 = BitmapFactory.decodeFile(mediaPath, options);
            if (bitmap1 == null)
            {
                AppCore.getInstance().logEvent(2, "ERROR, chat GetpictureFromUri bitmap1 is NULL");
                return null;
            }

            int w = bitmap1.getWidth();
            int h = bitmap1.getHeight();
            int w_new = w, h_new = h;
            // Keeps the aspect ratio: 1000×750 becomes 1024×768, since 750 / (1000 / 1024) is 768.
            // A square image becomes 1024×1024, and smaller images are scaled up as well.
            if (w > h)
            {
                w_new = 1024;
                h_new = (int) (h / ((float) w / 1024));
            }
            else if (h > w)
            {
                h_new = 1024;
                w_new = (int) (w / ((float) h / 1024));
            }
            else
            {
                w_new = 1024;
                h_new = 1024;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap1, w_new, h_new, false);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat GetPictureFromUri", e);
            if (c != null)
            {
                try
                {
                    c.close();
                }
                catch (Throwable e2)
                {
                }
            }
            return null;
        }

        return bitmap;
    }

    /**
     * True when the text contains "http" and either "filetransfer" after its first character, or
     * both "mvweb" and "filestorage" after it; false for null text.
     */
    public static boolean isImageTransfer(String msgTxt)
    {
        try
        {
            if (msgTxt != null && msgTxt.indexOf("http") >= 0 && (msgTxt.indexOf("mvweb") > 0 || msgTxt.indexOf("filetransfer") > 0))
            {
                if (msgTxt.indexOf("filestorage") > 0 || msgTxt.indexOf("filetransfer") > 0)
                    return true;
            }
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat IsImageTransfer", e);
        }
        return false;
    }

    /**
     * Appends an incoming chat message straight to the peer's history file while the conversation
     * is not open, and counts it in PhoneService.indexByName. createChatList removes that count
     * when the conversation opens.
     */
    public static void saveMissedIncomingChat(String peerNumber, String displayName, String fullMessage)
    {
        try
        {
            // Removes markup the same way onCreate does, but also trims the result.
            fullMessage = fullMessage.replaceAll("\\<.*?>","").trim();
            List<List<String>> mesgs = new ArrayList<List<String>>();
            String chatFilename = "chata___" + PhoneService.accountName + "___" + peerNumber + ".txt";
            if(AppCore.fileExists(chatFilename))
                mesgs = AppCore.loadMessages(chatFilename);
            String messageDate = AppCore.formatDate(AppCore.getCurrentTime());
            String name = displayName;
            if(displayName==null || displayName.trim().length()<=0 || peerNumber.equals(displayName))
                name = Call.getContactName(peerNumber, true);

            List<String> msg = new ArrayList<String>();
            msg.add(0, peerNumber); //peerNumber
            msg.add(1, name); //name
            msg.add(2, fullMessage); //message
            msg.add(3, messageDate); //date
            msg.add(4, "0"); //status
            // These records carry a sixth, empty field that addMessage does not write.
            msg.add(5, "");
            mesgs.add(msg);

            // The file is deleted and rewritten with the whole list, as onPause does.
            if(AppCore.fileExists(chatFilename))
                AppCore.deleteFile(chatFilename);

            AppCore.saveMessages(mesgs, chatFilename);

            // Starts the count at 1, or adds 1 to a positive count, so 3 becomes 4.
            if(PhoneService.indexByName.get(peerNumber)!=null && PhoneService.indexByName.get(peerNumber)>0)
                PhoneService.indexByName.put(peerNumber,PhoneService.indexByName.get(peerNumber) + 1);
            else
                PhoneService.indexByName.put(peerNumber,1);
        }
        catch(Throwable e)
        {
            AppCore.getInstance().logException(2, "chat SaveMissedIncomingChat", e);
        }
    }

    /**
     * Adds one member to the conversation: it extends groupNumbers, the title, groupMembers and
     * the destination field. When groupMode is on in chat mode, it first tells the existing
     * recipients and the new member. An empty destination is only logged.
     */
    public void addToGroupChat(String destination, String name)
    {
        try
        {
            if (destination == null || destination.trim().length()<1)
            {
                AppCore.getInstance().logEvent(2, "ERROR, chat: AddToGroupChat invalid destination: " + destination);
                return;
            }

            if(name==null || name.trim().length()<1)
                name = Call.getContactName(destination, true);

            if(groupNumbers==null)
                groupNumbers = "";
            if(groupNumbers.length()>0)
                groupNumbers += ",";
            groupNumbers += destination;

            String title = msgTypeLabel + " - " + peerNumber;
            if(groupNumbers!=null && groupNumbers.length()>0)
                title += ("," + groupNumbers);
            titleView.setText(title);

            String dest2 = toNumberInput.getText().toString();
            if(dest2==null)
                dest2="";
            dest2 = dest2.trim();

            if(groupMembers==null)
                groupMembers = "";

            // The first member added also brings in peerName, so adding "Bob" to a chat with "Ann"
            // gives "Ann,Bob", and adding "Cid" next gives "Ann,Bob,Cid".
            if(groupMembers.length()>0)
            {
                groupMembers += ",";
            }
            else
            {
                if (peerName != null && peerName.length()>0)
                    groupMembers += (peerName + ",");
            }
            groupMembers += name;

            if(groupMode && mode.equals("chat"))
            {
                dest2 = dest2.replace(" ","").replace(",,", ",");
                // Each current recipient is told "<destination> gc_message2", and the new member
                // receives "[gc_message: …]" listing the current recipients.
                String recipients[] = dest2.split(",");
                for(int i=0; i<recipients.length; ++i)
                {
                    if(recipients[i]!=null && recipients[i].trim().length()>=1)
                    {
                        String message2 = destination + " " + getResources().getString(R.string.gc_message2);

                        if((PhoneService.instance!= null) && (PhoneService.instance.sipStack!=null))
                            PhoneService.instance.sipStack.sendChat(recipients[i].trim(), groupMembers, message2);
                    }
                }
            }

            if(groupMode && mode.equals("chat"))
            {
                String message = "[" + getResources().getString(R.string.gc_message) + ": " + dest2 + "]";

                if((PhoneService.instance!= null) && (PhoneService.instance.sipStack!=null))
                    PhoneService.instance.sipStack.sendChat(destination, groupMembers, message);
            }

            // The new number is appended after the notices, so it is not in the list the notices
            // went to: "111" plus "222" gives "111,222".
            if(dest2.length()>0)
                dest2 += ",";
            dest2 += destination;
            toNumberInput.setText(dest2);

            if(pickContactRow.getVisibility() == View.GONE)
                pickContactRow.setVisibility(View.VISIBLE);

            AppCore.getInstance().logEvent(2, "EVENT, chat: AddToGroupChat: " + destination);
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(3, "chat AddToGroupChat", e);
        }
    }

    /**
     * Handles the contact pickers and the two picture sources. Both picker results reset the
     * PhoneService flags whatever the outcome, and both picture results end in a new preview
     * dialog.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        try
        {
            PhoneService.lastIdleTime = SystemClock.elapsedRealtime();

            AppCore.getInstance().logEvent(5, "EVENT, chat activity init " + Integer.toString(requestCode) + " " + Integer.toString(resultCode));

            if (requestCode == RQ_PICK_CONTACT)
            {
                if (resultCode == Activity.RESULT_OK && data!=null)
                {
                    AppCore.getInstance().logEvent(5, "EVENT, chat activity RQ_PICK_SENDCT");

                    String number = data.getStringExtra("ct_number");
                    String name = data.getStringExtra("ct_name");

                    AppCore.getInstance().logMessage("EVENT, chat onActivityResult send contact = " + name + "; " + number,5);

                    if (name==null) name="";
                    // A contact card is appended to the message input as "name: number", or as the
                    // bare number when there is no name.
                    if (name.length() > 0)
                        name+=": ";

                    if (number==null) number="";
                    // Strips "+", spaces, brackets and dashes before testing: "+1 (555) 123-4567"
                    // becomes "15551234567", which is numeric and longer than 7 digits, so it
                    // stays a phone number.
                    String digits = number.replace("+", "").replace(" ", "").replace("(", "").replace(")", "").replace("-", "");
                    // anything that does not look like a phone number is sent as a SIP address
                    if(!AppCore.isNumeric(digits) || digits.length() <= 7)
                    {
                        // The domain comes from serveraddress_user, then from serveraddress, then
                        // from config entry 123321; "1234" with domain "d" becomes "sip:1234@d",
                        // and a value that already contains "@" is left as it is.
                        String sipDomain = AppCore.getInstance().getStringSetting("serveraddress_user",false);
                        if(sipDomain.length() < 1)
                            sipDomain = AppCore.getInstance().getStringSetting("serveraddress",false);
                        if(sipDomain.length()<1)
                            sipDomain = AppConfig.getInstance().getConfigString(123321, false);

                        if (number.indexOf("@")<0 && sipDomain != null && sipDomain.length()>0)
                        {
                            number += ("@" + sipDomain);
                            if (number.indexOf("sip:")<0)
                                number = "sip:" + number;
                        }
                    }

                    number = name + number;
                    messageInput.append(number);
                }

                if(resultCode==Activity.RESULT_CANCELED)
                {
                    AppCore.getInstance().logMessage("EVENT, Call onActivityResult send contact canceled",5);
                }

                PhoneService.authFailed = false;
                PhoneService.userName = "";
            }

            if (requestCode == RQ_PICK_GROUPCHAT)
            {
                if (resultCode == Activity.RESULT_OK && data!=null)
                {
                    AppCore.getInstance().logEvent(5, "EVENT, chat activity RQ_PICK_GROUPCHAT");

                    String groupNumber = data.getStringExtra("groupchat_number");
                    String groupName = data.getStringExtra("groupchat_name");

                    AppCore.getInstance().logMessage("EVENT, chat onActivityResult groupchat_number = " + groupNumber,5);

                    if (groupNumber != null && groupNumber.length() > 0)
                    {
                        addToGroupChat(groupNumber, groupName);
                    }
                }

                if(resultCode==Activity.RESULT_CANCELED)
                {
                    AppCore.getInstance().logMessage("EVENT, Call onActivityResult groupchat_number canceled",5);
                }

                PhoneService.authFailed = false;
                PhoneService.userName = "";
            }

            else if(requestCode==3299 && resultCode == Activity.RESULT_OK) //LOAD PICTURE
            {
                AppCore.getInstance().logEvent(5, "EVENT, chat activity LOAD_PICTURE");

                if (data == null)
                {
                    AppCore.getInstance().logEvent(2, "ERROR, chat onActivityResult LOAD_PICTURE data is NULL");
                    showToast(getResources().getString(R.string.err_msg_no_img));
                    return;
                }

                if (data.getData() == null)
                {
                    AppCore.getInstance().logEvent(2, "ERROR, chat onActivityResult LOAD_PICTURE data.getData() is NULL");
                    showToast(getResources().getString(R.string.err_msg_no_img));
                    return;
                }

                // getPictureFromUri may return null; the preview then opens without an image, and
                // OK does nothing except reset the name.
                Bitmap bitmap = getPictureFromUri(data.getData());

                showCameraShotPopup(bitmap);
            }
            else if(requestCode==3244)  //TAKE PICTURE
            {
                if(resultCode != Activity.RESULT_OK)
                {
                    AppCore.getInstance().logEvent(5, "EVENT, chat activity CAMERA_REQUEST canceled");
                    return;
                }

                // photoFile was set when the camera was launched; decoding tries the absolute path
                // first and then the stored path.
                AppCore.getInstance().logEvent(5, "EVENT, chat activity CAMERA_REQUEST " + photoFile.getPath());

                Bitmap bitmap1 = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                if(bitmap1==null)
                    bitmap1 = BitmapFactory.decodeFile(photoFile.getPath());

                if(bitmap1==null)
                {
                    AppCore.getInstance().logEvent(2, "ERROR, chat GetpictureFromUri bitmap2 is NULL " + photoFile.getAbsolutePath());
                    showToast(getResources().getString(R.string.err_msg_no_img));
                    return;
                }


                int w = bitmap1.getWidth();
                int h = bitmap1.getHeight();
                int w_new = w, h_new = h;
                // The capture is decoded at full size and scaled the same way as a gallery image:
                // 3000×4000 becomes 768×1024.
                if (w > h)
                {
                    w_new = 1024;
                    h_new = (int) (h / ((float) w / 1024));
                }
                else if (h > w)
                {
                    h_new = 1024;
                    w_new = (int) (w / ((float) h / 1024));
                }
                else
                {
                    w_new = 1024;
                    h_new = 1024;
                }
                Bitmap bitmap = Bitmap.createScaledBitmap(bitmap1, w_new, h_new, false);

                showCameraShotPopup(bitmap);
            }
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat onActivityResult", e);
        }
    }

    /**
     * Opens the picture dialog once the camera and media permissions are granted. It requests them
     * directly when no rationale is due; otherwise it shows a toast and requests them 3000 ms
     * later. API 33 and later ask for five permissions, earlier versions for three.
     */
    public void startCameraShot()
    {
        try
        {
            if(AppConfig.getApiLevel() >= Build.VERSION_CODES.TIRAMISU)    //Android 33/13 (TIRAMISU)
            {
                if (PermissionChecker.checkPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED
                        && PermissionChecker.checkPermission(this, "android.permission.READ_MEDIA_IMAGES") == PackageManager.PERMISSION_GRANTED
                        && PermissionChecker.checkPermission(this, "android.permission.READ_MEDIA_VIDEO") == PackageManager.PERMISSION_GRANTED
                        && PermissionChecker.checkPermission(this, "android.permission.READ_MEDIA_AUDIO") == PackageManager.PERMISSION_GRANTED
                        && PermissionChecker.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
                {
                    showCameraShotPopup(null);
                }
                else if (!PermissionRequester.shouldShowRationale(this, "android.permission.CAMERA")
                        && !PermissionRequester.shouldShowRationale(this, "android.permission.READ_MEDIA_IMAGES")
                        && !PermissionRequester.shouldShowRationale(this, "android.permission.READ_MEDIA_VIDEO")
                        && !PermissionRequester.shouldShowRationale(this, "android.permission.READ_MEDIA_AUDIO")
                        && !PermissionRequester.shouldShowRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
                {
                    PermissionRequester.requestPermissions(this, new String[]{"android.permission.CAMERA","android.permission.READ_MEDIA_IMAGES","android.permission.READ_MEDIA_VIDEO","android.permission.READ_MEDIA_AUDIO","android.permission.WRITE_EXTERNAL_STORAGE"}, 590);
                }
                else
                {
                    Toast view = Toast.makeText(this, AppInfo.appName + " needs permission to take your picture", Toast.LENGTH_LONG);
                    view.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    view.show();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int line = 1;
                            try {
                                line++;
                                PermissionRequester.requestPermissions(Chat.this, new String[]{"android.permission.CAMERA","android.permission.READ_MEDIA_IMAGES","android.permission.READ_MEDIA_VIDEO","android.permission.READ_MEDIA_AUDIO","android.permission.WRITE_EXTERNAL_STORAGE"}, 590);
                            } catch (Throwable e) {
                                AppCore.getInstance().logException(2, "chat CameraShot RunCameraRequest (" + line + ")", e);
                            }
                        }
                    }, 3000);
                }
            }
            else    //if os version is less than 13
            {
                if (PermissionChecker.checkPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED
                        && PermissionChecker.checkPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                        && PermissionChecker.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED)
                {
                    showCameraShotPopup(null);
                }
                else if (!PermissionRequester.shouldShowRationale(this, "android.permission.CAMERA")
                        && !PermissionRequester.shouldShowRationale(this, "android.permission.READ_EXTERNAL_STORAGE")
                        && !PermissionRequester.shouldShowRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
                {
                    PermissionRequester.requestPermissions(this, new String[]{"android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"}, 590);
                }
                else
                {
                    Toast view = Toast.makeText(this, AppInfo.appName + " needs permission to take your picture", Toast.LENGTH_LONG);
                    view.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    view.show();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int line = 1;
                            try {
                                line++;
                                PermissionRequester.requestPermissions(Chat.this, new String[]{"android.permission.CAMERA","android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"}, 590);
                            } catch (Throwable e) {
                                AppCore.getInstance().logException(2, "chat CameraShot RunCameraRequest (" + line + ")", e);
                            }
                        }
                    }, 3000);
                }
            }
        }
        catch(Throwable e)
        {
            AppCore.getInstance().logException(2, "chat CameraShot", e);
        }
    }

    /**
     * Only request 590 is handled, and only the first result is checked; that is the CAMERA
     * permission, which both request arrays list first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 590: {
                try {
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showCameraShotPopup(null);
                    } else {
                        AppCore.getInstance().logEvent(2, "WARNING, Chat camera shot: User denied permission for camera");
                    }
                } catch (Throwable e) {
                    AppCore.getInstance().logException(2, "settings onRequestPermissionsResult camera", e);
                }
                break;
            }
        }
    }

    /**
     * Builds a File in Pictures/BAC on API 8 and later, or in the external storage root before
     * that, creating the folder if needed. If finding the folder throws, albumDir is null and the
     * outer catch returns null, which the take-picture button logs.
     */
    public File createImageFile()
    {
        try
        {
            File albumDir;
            try
            {
                if(AppConfig.getApiLevel() >= Build.VERSION_CODES.FROYO)
                {
                    albumDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BAC/");
                }
                else
                {
                    albumDir = Environment.getExternalStorageDirectory();
                }
                if(!albumDir.exists()) albumDir.mkdirs();
            }
            catch(Throwable e)
            {
                AppCore.getInstance().logException(2, "chat getAlbumDir", e);
                albumDir = null;
            }

            String filename = albumDir.toString() + "/" + generatePictureName();

            File f = new File(filename);
            return f;
        }
        catch(Throwable e)
        {
            AppCore.getInstance().logException(2, "chat CreateImageFile", e);
            return null;
        }
    }

    /**
     * Returns the cached name or creates "user_time.png" from the SIP user name and the monotonic
     * clock, for example "u_123456.png" before toSafeFileName. It returns "unnamed" on failure.
     */
    public String generatePictureName()
    {
        try
        {
            if(pictureName!=null && pictureName.length()>0)
                return pictureName;

            String name = AppCore.getInstance().getStringSetting("sipusername",false);
            long time = SystemClock.elapsedRealtime();

            pictureName = name + "_" + time + ".png";
            pictureName = AppCore.toSafeFileName(pictureName);

            return pictureName;
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat GetPicName", e);
            return "unnamed";
        }
    }

    /**
     * A long toast centered vertically on the screen.
     */
    public void showToast(String message)
    {
        try
        {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat ShowToast", e);
        }
    }

    /**
     * Shows an incoming message in the open conversation and forwards it to the other
     * comma-separated recipients. Without a peerNumber, the typed destination becomes the peer.
     */
    public void showIncomingChat(String fullMessage)
    {
        try
        {
            fullMessage = fullMessage.replaceAll("\\<.*?>","");

            if(peerNumber == null || peerNumber.length() < 1)
            {
                try
                {
                    if (toNumberInput != null)
                    {
                        String destTmp = toNumberInput.getText().toString();
                        if(destTmp!=null)
                        {
                            destTmp = destTmp.trim();
                            if(destTmp!=null && destTmp.length()>0)
                                peerNumber = destTmp;
                        }
                    }
                }
                catch (Throwable e)
                {
                    AppCore.getInstance().logException(2, "chat ShowIncommingChat inner", e);
                }
            }
            else
            {
                String title = msgTypeLabel + " - " + peerNumber;
                if(groupNumbers!=null && groupNumbers.length()>0)
                    title += ("," + groupNumbers);
                titleView.setText(title);

                populatePresence(peerNumber);
            }

            // Marks the conversation as a group, so a later sendMessage sends no notices and
            // addToGroupChat announces new members.
            groupMode = true;

            // The empty name and date make addMessage look up the contact name and use the current
            // time.
            addMessage(peerNumber, "", "", fullMessage);
            refreshList();


            // forward the message to the other participants
            String destinationList = toNumberInput.getText().toString();
            if(destinationList!=null && destinationList.indexOf(",")>0)
            {
                String recipients[] = destinationList.split(",");
                for(int i=0; i<recipients.length; ++i)
                {
                    if(recipients[i]!=null && recipients[i].trim().length()>=1)
                    {
                        // The sender is skipped, so with "111,222,333" in the field and peer "222"
                        // the message goes to 111 and 333, by SMS or by chat according to the
                        // mode.
                        if(!recipients[i].trim().equals(peerNumber))
                        {
                            if(mode.equals("sms"))
                            {
                                sendSms(recipients[i].trim(), fullMessage);
                            }
                            else
                            {
                                if((PhoneService.instance!= null) && (PhoneService.instance.sipStack!=null))
                                    PhoneService.instance.sipStack.sendChat(recipients[i].trim(), groupMembers, fullMessage);
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable e)
        {
            AppCore.getInstance().logException(2, "chat ShowIncommingChat", e);
        }
    }

}
