package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.log.AppCore;
import app.log.ContactListFragment;
import app.log.SlideListener;
import app.tunnel.AppConfig;

import p.PermissionRequester;

import com.lanmelio.mizudroid.sipstack.SipStack;
import com.tvisiavoip.android.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-call screen. Started with "number" and "type" ("outgoing" dials the number, "incomming"
 * shows the answer buttons, anything else reopens the running call), optionally with
 * "notification_action" accept_call/reject_call from the incoming-call notification. PhoneService
 * drives it from the engine's STATUS lines through activeInstance; the buttons act on the SipStack.
 */
public class Call extends MyBaseActivity implements SensorEventListener {

    public static Call activeInstance = null;
    public static Call instance = null;
    /** Line the call buttons act on; -1 is the stack's current line. */
    public static int activeCallId = -1;
    public static String callNumber = "";
    /** Set from "app_started_by"; a tagged call asks for no rating. */
    public static String callTag = "";
    /** Per-minute rate from the RATING notification, e.g. " (0.02/min)". */
    public static String ratingText = "";
    /** Above 0 once the call on this screen has finished; the hang-up button then closes the screen. */
    public static int redialCount = 0;
    /** Set by the dial pad when it reopens the screen of a running call. */
    public static boolean reopenRequested = false;

    public static final int RQ_PICK_NUMBER = 3301;

    public TextView titleText;
    public TextView nameText;
    public TextView infoText;
    public TextView detailText;
    public TextView statusText;
    public TextView durationText;
    public TextView hangupText;
    public TextView dtmfInput;
    public ImageView contactPhoto;
    public ImageView hangupButton;
    public View callButtons;
    public View incomingButtons;
    public View hangupLayout;
    public View dtmfLayout;
    public View videoLayout;
    public View mutePressedLayout;
    public View speakerPressedLayout;
    public View holdPressedLayout;
    public View bluetoothPressedLayout;
    public TextView[] lineViews = new TextView[20];
    public SensorManager sensorManager;
    public boolean hangupRequested = false;
    public String shownRating = "";

    private static final int[] LINE_IDS = { R.id.call_1, R.id.call_2, R.id.call_3, R.id.call_4, R.id.call_5,
            R.id.call_6, R.id.call_7, R.id.call_8, R.id.call_9, R.id.call_10, R.id.call_11, R.id.call_12,
            R.id.call_13, R.id.call_14, R.id.call_15, R.id.call_16, R.id.call_17, R.id.call_18, R.id.call_19, R.id.call_20 };
    private static final int[] DTMF_IDS = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
            R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btnast, R.id.btndiez };
    private static final String DTMF_KEYS = "0123456789*#";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.call);
            instance = this;
            activeInstance = this;
            PhoneService.callActive2 = true;

            // The screen comes up over the lock screen and stays on for the call.
            if (AppConfig.getApiLevel() >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            titleText = (TextView) findViewById(R.id.calledcaller);
            nameText = (TextView) findViewById(R.id.otherparty_name);
            infoText = (TextView) findViewById(R.id.otherparty_number);
            detailText = (TextView) findViewById(R.id.header_call_info);
            statusText = (TextView) findViewById(R.id.status);
            durationText = (TextView) findViewById(R.id.duration);
            hangupText = (TextView) findViewById(R.id.hangup_text);
            dtmfInput = (TextView) findViewById(R.id.dtmf_input);
            contactPhoto = (ImageView) findViewById(R.id.contact_image);
            hangupButton = (ImageView) findViewById(R.id.hangup);
            callButtons = findViewById(R.id.call_functions_layout);
            incomingButtons = findViewById(R.id.incoming_layout);
            hangupLayout = findViewById(R.id.hangup_layout);
            dtmfLayout = findViewById(R.id.dtmf_layout);
            videoLayout = findViewById(R.id.video_layout);
            mutePressedLayout = findViewById(R.id.mute_pressed);
            speakerPressedLayout = findViewById(R.id.speaker_pressed);
            holdPressedLayout = findViewById(R.id.hold_pressed);
            bluetoothPressedLayout = findViewById(R.id.bluetooth_pressed);

            contactPhoto.setImageResource(AppCore.getInstance().isDarkTheme(this) ? R.drawable.default_contact_img_black : R.drawable.default_contact_img_white);

            View.OnClickListener buttons = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(v);
                }
            };
            int[] ids = { R.id.hangup_layout, R.id.accept, R.id.reject, R.id.mute, R.id.speaker, R.id.hold,
                    R.id.bluetooth, R.id.numpad, R.id.transfer, R.id.conference };
            for (int id : ids) findViewById(id).setOnClickListener(buttons);
            for (int i = 0; i < DTMF_IDS.length; i++) findViewById(DTMF_IDS[i]).setOnClickListener(buttons);
            for (int i = 0; i < LINE_IDS.length; i++) {
                lineViews[i] = (TextView) findViewById(LINE_IDS[i]);
                lineViews[i].setOnClickListener(buttons);
            }

            ((SlideButton) findViewById(R.id.btn_unlock)).setSlideButtonListener(new SlideListener() {
                @Override
                public void onSlide() {
                    answer();
                }
            });

            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager != null) {
                Sensor proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                if (proximity != null) sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
            }

            if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                new Handler().postDelayed(new CallAudioPermissionTask(this), 300L);
            }

            handleIntent(getIntent());
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call onCreate", e);
        }
    }

    /**
     * Starts the call the intent asks for: dials an outgoing number, shows an incoming one (acting
     * on a notification's accept/reject), or shows the running call again.
     */
    public final void handleIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        String number = extras == null ? null : extras.getString("number");
        String type = extras == null ? null : extras.getString("type");
        String name = extras == null ? null : extras.getString("name");
        String action = extras == null ? null : extras.getString("notification_action");
        String startedBy = extras == null ? null : extras.getString("app_started_by");
        boolean isVideoCall = extras != null && "true".equals(extras.getString("isvideocall"));
        if (number == null) number = "";
        if (type == null) type = "";
        AppCore.getInstance().log(3, "EVENT, call activity started, type: " + type + ", number: " + number + ", video: " + isVideoCall + ", action: " + action);

        if (reopenRequested || type.length() < 1) {
            reopenRequested = false;
            // Nothing to show when the call ended while the screen was closed.
            if (!PhoneService.callActive) {
                PhoneService.inCall = false;
                finish();
                return;
            }
            if (number.length() < 1) number = callNumber;
            showParty(number, name);
            if (PhoneService.ringing && !PhoneService.callAnswered) showIncoming();
            else showCallButtons();
            new Handler().postDelayed(new CallRefreshInfoTask(activeCallId), 300L);
            return;
        }

        callNumber = number;
        callTag = startedBy == null ? "" : startedBy;
        ratingText = "";
        redialCount = 0;
        activeCallId = -1;
        showParty(number, name);
        if (isVideoCall) startVideoPlayback();

        if (type.equals("incomming")) {
            titleText.setText(R.string.log_incomming_call);
            showIncoming();
            if ("accept_call".equals(action)) answer();
            else if ("reject_call".equals(action)) {
                PhoneService.callAnswered = true;
                rejectCall();
            }
            return;
        }

        // outgoing
        titleText.setText(R.string.log_outgoing_call);
        if (number.length() < 1) {
            showToast(getResources().getString(R.string.err_msg_1));
            finish();
            return;
        }
        showCallButtons();
        PhoneService service = PhoneService.instance;
        if (service == null || service.sipStack == null) {
            AppCore.getInstance().log(2, "ERROR, call cannot dial, PhoneService or SipStack is NULL");
            return;
        }
        PhoneService.inCall = true;
        service.callResumed = true;
        service.initiateApiCall(number, 0);
        new Handler().postDelayed(new CallStartRatingRequestTask(), 1000L);
    }

    /** Shows the contact's name (or the number) and, under it, the number and the rate. */
    public final void showParty(String number, String name) {
        if (name == null || name.trim().length() < 1) name = getContactName(number, true);
        nameText.setText(name);
        String info = (name.equals(number) ? "" : number) + ratingText;
        infoText.setText(info.trim());
        infoText.setVisibility(info.trim().length() > 0 ? View.VISIBLE : View.GONE);
        shownRating = ratingText;
    }

    public final void showIncoming() {
        incomingButtons.setVisibility(View.VISIBLE);
        callButtons.setVisibility(View.GONE);
        hangupLayout.setVisibility(View.GONE);
    }

    public final void showCallButtons() {
        incomingButtons.setVisibility(View.GONE);
        callButtons.setVisibility(View.VISIBLE);
        hangupLayout.setVisibility(View.VISIBLE);
        PhoneService service = PhoneService.instance;
        if (service != null) {
            showPressed(mutePressedLayout, service.microphoneMuted);
            showPressed(speakerPressedLayout, service.speakerEnabled);
            showPressed(holdPressedLayout, !service.callResumed && PhoneService.callEstablished);
            showPressed(bluetoothPressedLayout, service.bluetoothEnabled);
        }
    }

    public final void showPressed(View layout, boolean pressed) {
        layout.setBackgroundColor(getResources().getColor(pressed ? R.color.btn_pressed : R.color.transparent));
    }

    public final void onButtonClick(View v) {
        try {
            int id = v.getId();
            int key = indexOf(DTMF_IDS, id);
            if (key >= 0) {
                sendDtmf(DTMF_KEYS.substring(key, key + 1));
                return;
            }
            int line = indexOf(LINE_IDS, id);
            if (line >= 0) {
                updateLine(line + 1, true);
                return;
            }
            if (id == R.id.hangup_layout) hangup();
            else if (id == R.id.accept) answer();
            else if (id == R.id.reject) {
                PhoneService.callAnswered = true;
                rejectCall();
            }
            else if (id == R.id.mute) toggleMute();
            else if (id == R.id.speaker) toggleSpeaker();
            else if (id == R.id.hold) toggleHold();
            else if (id == R.id.bluetooth) toggleBluetooth();
            else if (id == R.id.numpad) dtmfLayout.setVisibility(dtmfLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            else if (id == R.id.transfer) showNumberDialog("transfer");
            else if (id == R.id.conference) showNumberDialog("conference");
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call onclick", e);
        }
    }

    private static int indexOf(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) if (ids[i] == id) return i;
        return -1;
    }

    private static SipStack getSipStack() {
        PhoneService service = PhoneService.instance;
        return service == null ? null : service.sipStack;
    }

    /** Answers the ringing call; before the INVITE has arrived, PhoneService answers it on arrival. */
    public final void answer() {
        try {
            AppCore.getInstance().log(4, "EVENT, call accept onclick: " + callNumber);
            PhoneService.callAnswered = true;
            SipStack sipStack = getSipStack();
            if (sipStack != null && PhoneService.ringing) sipStack.accept(-1);
            else PhoneService.acceptRequested = true;
            if (PhoneService.instance != null) PhoneService.instance.stopRingTone();
            acceptCall();
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call accept", e);
        }
    }

    /** Switches the screen from the answer buttons to the in-call buttons once the call is accepted. */
    public void acceptCall() {
        try {
            titleText.setText(R.string.log_incomming_call);
            PhoneService.inCall = true;
            if (PhoneService.instance != null) PhoneService.instance.callResumed = true;
            showCallButtons();
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call AcceptCall", e);
        }
    }

    /** Rejects the ringing call (or one the push says was cancelled) and closes the screen. */
    public void rejectCall() {
        try {
            AppCore.getInstance().log(4, "EVENT, call reject: " + callNumber);
            SipStack sipStack = getSipStack();
            if (sipStack != null) sipStack.reject(-1);
            if (PhoneService.instance != null) PhoneService.instance.stopRingTone();
            PhoneService.inCall = false;
            if (!isFinishing()) finish();
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call RejectCall", e);
        }
    }

    /** Hangs up the selected line; after the call has finished, or on a second press, closes the screen. */
    public final void hangup() {
        SipStack sipStack = getSipStack();
        if (redialCount > 0 || hangupRequested || sipStack == null) {
            closeCall();
            return;
        }
        AppCore.getInstance().log(4, "EVENT, call hangup onclick, line: " + activeCallId);
        hangupRequested = true;
        sipStack.hangup(activeCallId, "");
    }

    public void closeCall() {
        try {
            PhoneService.inCall = false;
            if (!isFinishing()) finish();
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call CloseCall", e);
        }
    }

    /** The caller gave up before the call was answered. */
    public void onCallerHangup() {
        try {
            redialCount = 1;
            PhoneService.inCall = false;
            statusText.setText(R.string.log_missed_call);
            incomingButtons.setVisibility(View.GONE);
            hangupLayout.setVisibility(View.VISIBLE);
            hangupText.setText(R.string.btn_close);
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call OnCallerHangup", e);
        }
    }

    /** After "Call Finished": the call controls go away and the hang-up button becomes a close button. */
    public void resetCallPage() {
        try {
            PhoneService.inCall = false;
            PhoneService service = PhoneService.instance;
            if (service != null) {
                service.microphoneMuted = false;
                service.speakerEnabled = false;
                service.bluetoothEnabled = false;
            }
            callButtons.setVisibility(View.GONE);
            incomingButtons.setVisibility(View.GONE);
            dtmfLayout.setVisibility(View.GONE);
            hangupLayout.setVisibility(View.VISIBLE);
            hangupText.setText(R.string.btn_close);
            showPressed(mutePressedLayout, false);
            showPressed(speakerPressedLayout, false);
            showPressed(holdPressedLayout, false);
            showPressed(bluetoothPressedLayout, false);
            for (int i = 0; i < lineViews.length; i++) lineViews[i].setVisibility(View.GONE);
            stopVideo();
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call ResetCallPage", e);
        }
    }

    public final void toggleMute() {
        PhoneService service = PhoneService.instance;
        SipStack sipStack = getSipStack();
        if (service == null || sipStack == null) return;
        service.microphoneMuted = !service.microphoneMuted;
        sipStack.mute(activeCallId, service.microphoneMuted);
        showPressed(mutePressedLayout, service.microphoneMuted);
    }

    public final void toggleSpeaker() {
        PhoneService service = PhoneService.instance;
        SipStack sipStack = getSipStack();
        if (service == null || sipStack == null) return;
        service.speakerEnabled = !service.speakerEnabled;
        sipStack.setSpeakerMode(service.speakerEnabled);
        showPressed(speakerPressedLayout, service.speakerEnabled);
    }

    /** callResumed false puts the hold suffix on the duration PhoneService shows. */
    public final void toggleHold() {
        PhoneService service = PhoneService.instance;
        SipStack sipStack = getSipStack();
        if (service == null || sipStack == null) return;
        service.callResumed = !service.callResumed;
        sipStack.hold(activeCallId, !service.callResumed);
        showPressed(holdPressedLayout, !service.callResumed);
    }

    /** PhoneService keeps the button lit for 10 s after the toggle time while Bluetooth audio is active. */
    public final void toggleBluetooth() {
        PhoneService service = PhoneService.instance;
        SipStack sipStack = getSipStack();
        if (service == null || sipStack == null) return;
        if (AppConfig.getApiLevel() >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.request(this, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 17);
            return;
        }
        boolean on = !sipStack.isBluetoothOn();
        sipStack.setBluetooth(on);
        service.bluetoothEnabled = on;
        PhoneService.bluetoothToggleTime = AppConfig.now();
        showPressed(bluetoothPressedLayout, on);
    }

    public final void sendDtmf(String digit) {
        SipStack sipStack = getSipStack();
        if (sipStack == null) return;
        AppCore.getInstance().log(5, "EVENT, call send dtmf " + digit);
        sipStack.sendDtmf(activeCallId, digit);
        dtmfInput.append(digit);
    }

    /**
     * Asks for the number to transfer to, to add to a conference, to forward the ringing call to,
     * or to call on a new line ("transfer", "conference", "forwardcall", "newcall"). The contact
     * button picks it from the contacts tab instead; transfer and conference also offer
     * interconnecting the calls already up.
     */
    public final void showNumberDialog(final String kind) {
        int title = R.string.menu_multilinecall;
        int message = R.string.callback_dst_label;
        DialogInterface.OnClickListener cancel = new NoOpDialogClickListener();
        if (kind.equals("transfer")) {
            title = R.string.call_transfer_title;
            message = R.string.initiate_call_transfer;
            cancel = new TransferCancelDialogClickListener();
        } else if (kind.equals("conference")) {
            title = R.string.conference_title;
            message = R.string.initiate_conference;
            cancel = new ConferenceCancelDialogClickListener();
        } else if (kind.equals("forwardcall")) {
            title = R.string.call_forward_title;
            message = R.string.initiate_call_forward;
            cancel = new ForwardCallCancelDialogClickListener();
        }
        AppCore.getInstance().log(5, "EVENT, call " + kind + " dialog");

        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(24, 16, 24, 0);
        TextView messageView = new TextView(this);
        messageView.setText(message);
        body.addView(messageView);
        final EditText numberField = new EditText(this);
        numberField.setInputType(InputType.TYPE_CLASS_PHONE);
        body.addView(numberField);
        Button pick = new Button(this);
        pick.setText(R.string.menu_pick_ct);
        body.addView(pick);
        Button interconnect = new Button(this);
        interconnect.setText(R.string.calltransf_interconnect);
        if (kind.equals("transfer") || kind.equals("conference")) body.addView(interconnect);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(body);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onNumberChosen(kind, numberField.getText().toString().trim());
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, cancel);
        final AlertDialog alert = builder.create();
        alert.show();

        if (kind.equals("transfer")) interconnect.setOnClickListener(new TransferInterconnectClickListener(alert));
        else if (kind.equals("conference")) interconnect.setOnClickListener(new ConferenceInterconnectClickListener(alert));
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
                PhoneService.authFailed = true;
                PhoneService.userName = kind;
                Intent intent = new Intent(Call.this, TabAct.class);
                intent.putExtra("tab", "contacts");
                startActivityForResult(intent, RQ_PICK_NUMBER);
            }
        });
    }

    public final void onNumberChosen(String kind, String number) {
        try {
            if (number == null || number.length() < 1) {
                showToast(getResources().getString(R.string.err_msg_15));
                return;
            }
            AppCore.getInstance().log(4, "EVENT, call " + kind + " to " + number + ", line: " + activeCallId);
            SipStack sipStack = getSipStack();
            if (sipStack == null) return;
            if (kind.equals("transfer")) sipStack.transfer(activeCallId, number);
            else if (kind.equals("conference")) sipStack.conference(activeCallId, number);
            else if (kind.equals("forwardcall")) sipStack.forward(-1, number);
            else PhoneService.instance.initiateApiCall(number, 0);
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call OnNumberChosen " + kind, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RQ_PICK_NUMBER) return;
        PhoneService.authFailed = false;
        PhoneService.userName = "";
        if (resultCode != RESULT_OK || data == null) {
            AppCore.getInstance().log(5, "EVENT, Call onActivityResult pick number canceled");
            return;
        }
        String[] kinds = { "transfer", "conference", "forwardcall", "newcall" };
        String[] keys = { "transfer_number", "conference_number", "forward_number", "newcall_number" };
        for (int i = 0; i < kinds.length; i++) {
            String number = data.getStringExtra(keys[i]);
            if (number != null && number.length() > 0) onNumberChosen(kinds[i], number);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.menu_forward);
        menu.add(0, 2, 1, R.string.menu_multilinecall);
        return true;
    }

    /** Forwarding is offered while the call rings, a new line while it is up. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ringing = incomingButtons.getVisibility() == View.VISIBLE;
        menu.findItem(1).setVisible(ringing);
        menu.findItem(2).setVisible(!ringing && callButtons.getVisibility() == View.VISIBLE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) showNumberDialog("forwardcall");
        else if (item.getItemId() == 2) showNumberDialog("newcall");
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 814 && !granted) showToast(getResources().getString(R.string.permission_rationale_audio));
        if (requestCode == 17 && granted) toggleBluetooth();
    }

    /**
     * Shows a status line of the call. Code 2 is the call details the stack reports at the end of
     * the call; the others (3 ringing, 4 the service's periodic status, 12 a line's STATUS) go to
     * the status text.
     */
    public void displayStatus(String status, String type, int code) {
        try {
            if (status == null || status.trim().length() < 1) return;
            if (code == 2) {
                detailText.setText(status);
                detailText.setVisibility(View.VISIBLE);
                return;
            }
            statusText.setText(PhoneService.translate(status.trim()));
            statusText.setTextColor("ERROR".equals(type) ? 0xFFE53935 : durationText.getCurrentTextColor());
            if (!ratingText.equals(shownRating) && nameText.getText().length() > 0) showParty(callNumber, nameText.getText().toString());
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call DisplayStatus", e);
        }
    }

    /** A suffix starting with a space follows the time (" On hold"); other text leads it ("Duration "). */
    public void displayDuration(int minutes, int seconds, String suffix) {
        try {
            String time = minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
            if (suffix == null) suffix = "";
            durationText.setText(suffix.startsWith(" ") ? time + suffix : suffix + time);
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call DisplayDuration", e);
        }
    }

    public void showToast(String message) {
        try {
            Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call ShowToast", e);
        }
    }

    /** Lines still up: PhoneService.callLines entries without a disconnect time (index 4). */
    public int getLineCount() {
        HashMap<Integer, List<String>> lines = PhoneService.callLines;
        if (lines == null) return 0;
        int count = 0;
        for (List<String> entry : lines.values()) if (entry != null && entry.size() > 5 && "-1".equals(entry.get(4))) count++;
        return count;
    }

    /**
     * Refreshes the line list from PhoneService.callLines (shown while more than one line is up);
     * select makes the line the one the call buttons act on.
     */
    public void updateLine(int line, boolean select) {
        try {
            if (select && line > 0) {
                SipStack sipStack = getSipStack();
                if (sipStack != null) sipStack.selectLine(line);
                activeCallId = line;
            }
            int count = getLineCount();
            if (count > 0) hangupRequested = false;
            HashMap<Integer, List<String>> lines = PhoneService.callLines;
            for (int i = 0; i < lineViews.length; i++) {
                List<String> entry = lines == null ? null : lines.get(i + 1);
                if (count < 2 || entry == null || entry.size() < 10 || !"-1".equals(entry.get(4))) {
                    lineViews[i].setVisibility(View.GONE);
                    continue;
                }
                String name = entry.get(9) != null && entry.get(9).length() > 0 ? entry.get(9) : entry.get(0);
                String state = "-1".equals(entry.get(3)) ? "..." : "";
                lineViews[i].setText((i + 1) + ": " + name + state);
                lineViews[i].setVisibility(View.VISIBLE);
                showPressed(lineViews[i], i + 1 == activeCallId);
            }
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call UpdateLine", e);
        }
    }

    public void startVideoPlayback() {
        videoLayout.setVisibility(View.VISIBLE);
        contactPhoto.setVisibility(View.GONE);
    }

    public void stopVideo() {
        videoLayout.setVisibility(View.GONE);
        contactPhoto.setVisibility(View.VISIBLE);
    }

    /** Near the ear the screen goes blank so the cheek presses nothing; never while the call rings. */
    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            if (event.sensor.getType() != Sensor.TYPE_PROXIMITY) return;
            boolean near = event.values[0] <= 4 && event.values[0] < event.sensor.getMaximumRange()
                    && incomingButtons.getVisibility() != View.VISIBLE;
            AppCore.getInstance().log(5, near ? "EVENT,call proximity near" : "EVENT,call proximity far");
            findViewById(R.id.call_main).setVisibility(near ? View.INVISIBLE : View.VISIBLE);
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call onSensorChanged", e);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // only the distance reading matters
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            if (sensorManager != null) sensorManager.unregisterListener(this);
            // A newer call screen may already have taken over.
            if (activeInstance == this) {
                activeInstance = null;
                instance = null;
                PhoneService.callActive2 = false;
            }
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call onDestroy", e);
        }
    }

    /** Contact id of the number, or null when no contact lists it. */
    public static String getContactNameFromNumber(String number) {
        String[] contact = findContact(number);
        return contact == null || contact[1].length() < 1 ? null : contact[1];
    }

    public static String getContactId(String number) {
        return getContactNameFromNumber(number);
    }

    /** The key blocked callers are kept under: the caller's contact id, as ContactDetails blocks them. */
    public static String normalizeNumber(String number) {
        return getContactNameFromNumber(number);
    }

    /** Contact name of the number; when none, the number itself (orNumber) or "". */
    public static String getContactName(String number, boolean orNumber) {
        String[] contact = findContact(number);
        if (contact != null && contact[0].length() > 0) return contact[0];
        return orNumber && number != null ? number : "";
    }

    /**
     * Looks the number up in the loaded contacts (ContactListFragment), then in the name cache
     * AppCore.contactNames ("name_*_id" per number). Returns {name, id} or null.
     */
    public static String[] findContact(String number) {
        String key = plainNumber(number);
        if (key.length() < 1) return null;
        for (Map.Entry<String, ArrayList<String>> entry : ContactListFragment.contactNumbers.entrySet()) {
            for (String n : entry.getValue()) {
                if (!plainNumber(n).equals(key)) continue;
                String suffix = "[ID_]" + entry.getKey();
                for (String e : ContactListFragment.contactEntries)
                    if (e.endsWith(suffix)) return new String[] { e.substring(0, e.length() - suffix.length()), entry.getKey() };
                return new String[] { "", entry.getKey() };
            }
        }
        HashMap<String, String> names = AppCore.contactNames;
        if (names == null) return null;
        String value = names.get(number);
        if (value == null) value = names.get(key);
        if (value == null) return null;
        int index = value.indexOf("_*_");
        if (index < 0) return new String[] { value, "" };
        String id = value.substring(index + 3);
        return new String[] { value.substring(0, index), id.equals("-1") ? "" : id };
    }

    /** "sip:+1 (555) 123-4567@host" gives "+15551234567". */
    public static String plainNumber(String number) {
        if (number == null) return "";
        String n = number.trim();
        if (n.toLowerCase().startsWith("sip:")) n = n.substring(4);
        if (n.indexOf("@") > 0) n = n.substring(0, n.indexOf("@"));
        return n.replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
    }
}
