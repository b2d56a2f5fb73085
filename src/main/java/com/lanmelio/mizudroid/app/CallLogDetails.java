/*
 * Shows one call-log entry, whose name, number and type arrive as intent extras, and offers call,
 * video call, message and save or edit contact actions. onCreate copies the extras into static
 * fields, fills the views and picks which buttons to show from dial-only mode, chat mode and
 * whether the number matches a stored contact. The buttons and the options menu both route into
 * createContact, editContact, checkWifiAndCall and startChat. Video calls may wait for a camera
 * permission result, so the number is parked in videoNumber until onRequestPermissionsResult runs.
 * Lifecycle callbacks keep PhoneService's visibility flag and timestamps current, and each method
 * catches Throwable and logs it.
 */
package com.lanmelio.mizudroid.app;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import opus.AppInfo;

import app.tunnel.AppConfig;

import logging.ErrorLogger;

import app.log.DialpadFragment;
import app.log.AppCore;

import content.PermissionStatus;

import activity.PermissionPrompt;

import com.tvisiavoip.android.app.R;

public class CallLogDetails extends MyBaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity;
     * checkWifiAndCall and startChatActivity pass it as the context.
     */
    public static CallLogDetails instance = null;

    public LinearLayout saveContactLayout = null;
    public LinearLayout editContactLayout = null;
    /**
     * These three are static, so a newly created details screen overwrites the values read by the
     * click listeners of any earlier one.
     */
    public static String contactName;
    public static String phoneNumber;
    public static String callType;

    /**
     * Set by startChat to one of apisms, nativesms, voipsms or voipchat and sent as the Chat
     * screen's "action" extra by startChatActivity.
     */
    public String  chatAction = "";

    /**
     * Tick counts of the last accepted call and chat taps; a new tap within 1000 ms of these is
     * dropped.
     */
    public long lastCallTime = 0, lastChatTime = 0;

    /**
     * Holds the normalized number while a camera permission request is pending, so the result
     * callback knows whom to video call.
     */
    public String videoNumber = "";

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            instance = this;
            AppCore.getInstance().prepareActivity(this);
            AppCore.getInstance().setupActivity(this, "");
            // The layout must be inflated before any of the findViewById lookups below, or they
            // would return null.
            setContentView(R.layout.call_log_details);
            AppCore.setupWindow(this);
            AppCore.getInstance().applyTheme(this);
            PhoneService.callLogDetailsVisible = true;

            AppCore.getInstance().logEvent("EVENT, callogdetails created", 5);
            // If the extras bundle or the "type" extra is missing, the dereference throws, the
            // outer catch logs it, and the views stay unfilled with no click listeners attached.
            Bundle b = getIntent().getExtras();
            contactName = b.getString("name");
            phoneNumber = b.getString("number");
            b.getString("date");
            callType = b.getString("type");

            // get the layouts
            TextView name = (TextView) findViewById(R.id.name);
            TextView number = (TextView) findViewById(R.id.number);
            TextView type = (TextView) findViewById(R.id.type);
            LinearLayout layoutcall = (LinearLayout) findViewById(R.id.layout_call);
            AppCore.getInstance().styleButton(this, layoutcall, 0);
            LinearLayout layoutmessage = (LinearLayout) findViewById(R.id.layout_message);
            AppCore.getInstance().styleButton(this, layoutmessage, 0);
            this.saveContactLayout =( LinearLayout ) findViewById( R.id.ch_layout_save );
            AppCore.getInstance().styleButton(this, saveContactLayout, 0);
            this.editContactLayout =( LinearLayout ) findViewById( R.id.ch_layout_edit );
            AppCore.getInstance().styleButton(this, editContactLayout, 0);
            LinearLayout numpadLayout =( LinearLayout ) findViewById( R.id.callog_numpad_bg );
            AppCore.getInstance().styleBackground(this, numpadLayout, 1);

            // When the theme setting equals 22 the call and message icons are swapped for their
            // grey drawables.
            if (AppCore.getInstance().getIntSetting("theme",0,false) == 22)
            {
                ImageView icon_call = (ImageView) findViewById(R.id.ch_icon_call);
                icon_call.setImageResource(R.drawable.icon_call_grey);
                ImageView icon_msg = (ImageView) findViewById(R.id.ch_icon_msg);
                icon_msg.setImageResource(R.drawable.icon_message_grey);
           }

            name.setText(contactName);
            number.setText(phoneNumber);
            // Type "0" is outgoing, "1" incoming, "2" or "3" missed; any other value leaves the
            // type text as set in the layout.
            if ( callType.equals( "0" ) ) type.setText( R.string.log_outgoing_call );
            if ( callType.equals( "1" ) ) type.setText( R.string.log_incomming_call );
            if ( callType.equals( "2" ) || callType.equals( "3" ) ) type.setText( R.string.log_missed_call );

            // The message button is hidden for dial-only modes 0 and 2; otherwise checkFeatures
            // runs first so chatMode is refreshed before it is tested, and chat modes 0 and 2 also
            // hide it.
            if ( AppConfig.dialOnlyMode==2 || AppConfig.dialOnlyMode==0 ) layoutmessage.setVisibility(View.GONE);
            else {
                AppCore.getInstance().checkFeatures();
                if (AppInfo.chatMode==0 || AppInfo.chatMode==2) layoutmessage.setVisibility(View.GONE);
            }

            // Save is offered only when the caller passed the number as the name and both contact
            // lookups return nothing; for example name "5550100" with number "5550100" and no
            // match shows Save, while any resolved name shows Edit.
            String contact = Call.getContactNameFromNumber(phoneNumber);
            if (contactName.equals( phoneNumber ) && (contact==null || contact.length()<=0) && Call.getContactName(phoneNumber,false).length() <= 0 )
                saveContactLayout.setVisibility(View.VISIBLE);
            else
                editContactLayout.setVisibility(View.VISIBLE);

            saveContactLayout.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    createContact();
                }
            });
            editContactLayout.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    editContact();
                }
            });

            layoutcall.setOnClickListener( new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    AppCore.getInstance().log(5,"EVENT, calloglist onCreate layoutcall onclick");
                    // Recorded just before the call starts, so PhoneService can tell this moment
                    // apart from other activity.
                    PhoneService.lastSuppressTime = SystemClock.elapsedRealtime();
                    checkWifiAndCall(phoneNumber, false);
                }
            });
            layoutmessage.setOnClickListener( new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    AppCore.getInstance().log(5,"EVENT, calloglist onCreate layoutmessage onclick");
                    startChat( phoneNumber );
                }
            });
        }
        catch(Throwable e){AppCore.getInstance().logException(2, "callogdetails create", e);}

    }

    @Override
    public final void onResume()
    {
        try {
            super.onResume();

            PhoneService.callLogDetailsVisible = true;

            // Stamps the moment this screen came to the front for PhoneService's own timing
            // checks.
            PhoneService.createdTime = SystemClock.elapsedRealtime();

            AppCore.getInstance().logEvent("EVENT, callogdetails resumed", 5);
        }catch(Throwable e){AppCore.getInstance().logException(2, "callogdetails onResume", e);}
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        try {
            super.onConfigurationChanged(newConfig);
        }catch(Throwable e){AppCore.getInstance().logException(2, "callogdetails onConfigurationChanged", e);}
    }

    @Override
    public final void onUserInteraction(){

        try {
            // Any touch or key on this screen counts as activity, resetting PhoneService's idle
            // timer.
            PhoneService.lastIdleTime = SystemClock.elapsedRealtime();

        }catch(Throwable e){AppCore.getInstance().logException(3, "callogdetails onUserInteraction", e);}
    }

    public final void createContact()
    {
        try {
            AppCore.getInstance().log(4,"EVENT, callogdetails CreateContact starting AddEditContacts activity");

            // Opens the contact editor in add mode with the number prefilled, then finishes so
            // Back does not return to this details screen; the isFinishing check skips a second
            // finish.
            Intent i = new Intent(CallLogDetails.this, AddEditContact.class);
            // also pass the info about whether we are starting a new activity or
            // editing a old one from contacts
            i.putExtra("action", "add");
            i.putExtra("numbertoadd", phoneNumber);
            startActivity(i);

            if (!isFinishing())
            finish();
        }catch(Throwable e){AppCore.getInstance().logException(3, "callogdetails CreateContact", e);}
    }

    public final void editContact()
    {
        try {
            AppCore.getInstance().log(4,"EVENT, callogdetails EditContact starting AddEditContacts activity");

            Intent i = new Intent(CallLogDetails.this, AddEditContact.class);
            // also pass the info about whether we are starting a new activity or
            // editing a old one from contacts
            i.putExtra("action", "edit");
            // In edit mode the editor gets the lookup result as "id" and an empty "numbertoadd"
            // instead of the raw number.
            i.putExtra("id", Call.getContactNameFromNumber(phoneNumber));
            i.putExtra("name", contactName);
            i.putExtra("numbertoadd", "");
            startActivity(i);

            if(!isFinishing())
            finish();
        }catch(Throwable e){AppCore.getInstance().logException(3, "callogdetails EditContact", e);}
    }

    public final void checkWifiAndCall(String tel, boolean videocall)
    {
        try {
            // The Wi-Fi rule applies only to numbers longer than one character while Wi-Fi is off:
            // mode 1 warns and still calls, any mode above 1 blocks; for example mode 2 on mobile
            // data shows the block toast, logs it and returns without calling.
            if (tel != null && tel.length() > 1 && AppInfo.wifiOnlyMode > 0 && !AppCore.isWifiConnected(instance)) {
                if (AppInfo.wifiOnlyMode==1)  showToast(getResources().getString(R.string.wifionly_warn));
                else if (AppInfo.wifiOnlyMode>1) {
                    showToast(getResources().getString(R.string.wifionly_block));
                    AppCore.getInstance().log(1, "ERROR, " +getResources().getString(R.string.wifionly_block) );
                    return;
                }
            }
            startCall(tel, videocall);
        }catch(Throwable e){AppCore.getInstance().logException(2, "callogdetails HandleWifionly", e);}
    }

    public final void showToast(String text) {
        try {
            // A long toast centred vertically, used for the Wi-Fi warnings.
            Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        } catch (Throwable ex) {
            AppCore.getInstance().logException(2, "callogdetails ShowToast", ex);
        }
    }

    public final void startCall(String tel, boolean videocall)
    {
        try {
            // ignore repeated taps within one second
            if ((AppCore.getTickCount()-lastCallTime)<1000) return;
            // The time is recorded before normalization and launch, so even an attempt that then
            // fails blocks another tap for one second.
            lastCallTime = AppCore.getTickCount();

            tel = AppCore.normalizeNumber(tel);

            if ( videocall ) {
                // The screen finishes only if camera permission was already granted; otherwise it
                // stays open so the permission result comes back to this activity.
                startVideoCall(tel);
                if (PermissionStatus.check(MyApplication.appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) finish();
                return;
            }

            // With a tab mode above 1 and a live dialpad fragment, the number is handed over
            // through the static TabAct.lastTabAction and the phone tab is opened; otherwise the
            // Call screen is started directly with outgoing type.
            if (AppInfo.tabMode>1 && DialpadFragment.current != null )
            {
                TabAct.lastTabAction = tel;
                Intent i = new Intent(this,TabAct.class);
                i.putExtra("tab", "phone");
                startActivity(i);
                finish();
            }
            else {
                AppCore.getInstance().log(4,"EVENT, callogdetails starting Call activity");

                Intent i = new Intent(this,Call.class);
                i.putExtra("number", tel );
                i.putExtra("type", "outgoing");
                // Video requests return earlier, so this branch always sends "false".
                i.putExtra("isvideocall", videocall ? "true" : "false");
                startActivity(i);

                finish();
            }
        }catch(Throwable e){AppCore.getInstance().logException(2, "callogdetails StartCall", e);}
    }

    public final void startVideoCall(String tel)
    {
        try {
            videoNumber = tel;

            // Granted permission starts the call at once; if a rationale should be shown, a toast
            // explains it and the request follows 3000 ms later so the toast is seen first;
            // otherwise the request is made immediately.
            if (PermissionStatus.check(MyApplication.appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                AppCore.getInstance().startWebrtcVideoCall(this,videoNumber);
            else
            {
                if (PermissionPrompt.shouldShowRationale(this, Manifest.permission.CAMERA))
                {
                    Toast toast = Toast.makeText(this, AppInfo.appName + " needs permission to make video calls", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run() {
                            try {
                                // Uses the same request code that onRequestPermissionsResult
                                // matches, so the answer reaches the video branch there.
                                PermissionPrompt.request(CallLogDetails.this, new String[]{Manifest.permission.CAMERA}, 29346);
                            }
                            catch(Throwable e){ErrorLogger.logException(29346, new StringBuilder("callogdetails VideoCallHistoryCheckPermissison request permission inner run: "), "", AppCore.getInstance(), 2, e);}
                        }
                    }, 3000);
                }
                else
                    PermissionPrompt.request(this, new String[] { Manifest.permission.CAMERA }, 29346);
            }
        }
        catch(Throwable e){AppCore.getInstance().logException(2,"callogdetails VideoCallHistoryCheckPermissison",e);}
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only the camera request code is handled here; results for any other code are ignored.
        switch ( requestCode )
        {
            case 29346:
                try {
                  // An empty grant array, as when the request is cancelled, counts as a denial.
                  if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        AppCore.getInstance().startWebrtcVideoCall(this,videoNumber);
                    else {
                      videoNumber = "";
                      AppCore.getInstance().log(2, "WARNING, callogdetails VideoCallWebrtc User denied permission for video call");
                  }
                } catch (Throwable e) {
                    AppCore.getInstance().logException(2, "callogdetails onRequestPermissionsResult for video call", e);
                }
                // Cleared after every outcome, including a successful start, so a later result
                // cannot reuse an old number.
                videoNumber = "";
            break;
        }
    }


    public final void startChat( String tofrom )
    {
        try {
            // ignore repeated taps within one second
            if ((AppCore.getTickCount()-lastChatTime)<1000) return;
            lastChatTime = AppCore.getTickCount();

            tofrom = AppCore.normalizeNumber(tofrom);

            // Chat modes 3, 4 and 5 map to fixed actions, -1 chooses per contact, and every other
            // mode falls back to voipchat.
            if (AppInfo.chatMode == 3) this.chatAction = "apisms";
            else if (AppInfo.chatMode == 4) this.chatAction = "nativesms";
            else if (AppInfo.chatMode == 5) this.chatAction = "voipsms";
            else if (AppInfo.chatMode == -1)  //contact specific
            {
                // In contact-specific mode, an smsConfig that is null or shorter than 3 characters
                // sets voipchat and opens the chat screen with it.
                if (AppInfo.smsConfig==null || AppInfo.smsConfig.length()<3) {
                    this.chatAction = "voipchat";
                    startChatActivity(tofrom);
                    return;
                }
                    // Drops everything up to and including the first "+", then a 6 to 20 character
                    // run of digits and spaces opens the chat-type chooser; for example "+44 20
                    // 7946" becomes "44 20 7946", ten characters, so the chooser shows, while
                    // "alice" gets voipchat.
                    String tnum = tofrom.indexOf("+")>=0 ? tofrom.substring(tofrom.indexOf("+") + 1, tofrom.length()) : tofrom;
                    if (tnum.matches("^[0-9 ]{6,20}$")) {
                        AppCore.getInstance().showChatTypeChooser(this, "chdetails", tofrom, false);
                        return;
                    } else this.chatAction = "voipchat";
            }
            else this.chatAction = "voipchat";

            startChatActivity(tofrom);

        }
        catch(Throwable e) {AppCore.getInstance().logException(2,"callogdetails StartChat",e);}
    }

    public final void startChatActivity( String tofrom )
    {
        try {
            // finish only takes effect after this method returns, so the chat screen or web page
            // below still opens from this activity.
            finish();

            // For brand id 51 a web page opens in place of the Chat screen and chatAction is not
            // used.
            if (AppConfig.brandId == 51)
                AppCore.getInstance().openWebPage(instance,"http://www.provider.example/#sp-bottom", "Chat");
            else {
                AppCore.getInstance().log(4,"EVENT, callogdetails starting Chat activity");

                Intent i = new Intent(this,Chat.class);
                i.putExtra("action",this.chatAction);
                i.putExtra("tofrom", tofrom);
                i.putExtra("tofromname", contactName);
                i.putExtra("message","");
                startActivity(i);
            }
        }catch(Throwable e) {AppCore.getInstance().logException(2,"callogdetails StartChatActivity",e);}
    }

    @Override
    public final void onPause()
    {

        try {
            super.onPause();

            // The visibility flag stays true through pause, stop and restart; only onDestroy sets
            // it false.
            PhoneService.callLogDetailsVisible = true;

            AppCore.getInstance().logEvent("EVENT, callogdetails paused", 5);
        }catch(Throwable e){AppCore.getInstance().logException(2, "callogdetails onPause", e);}
    }

    @Override
    public final void onStop()
    {
        try {
            super.onStop();

            PhoneService.callLogDetailsVisible = true;

            AppCore.getInstance().logEvent("EVENT, callogdetails stopped", 5);
        }catch(Throwable e){AppCore.getInstance().logException(2, "callogdetails onStop", e);}
    }

    @Override
    public final void onRestart()
    {
        try {
            super.onRestart();

            PhoneService.callLogDetailsVisible = true;

            AppCore.getInstance().logEvent("EVENT, callogdetails restarted", 5);

        }catch(Throwable e){AppCore.getInstance().logException(2, "callogdetails onRestart", e);}
    }

    @Override
    public final void onDestroy()
    {
        try {
            super.onDestroy();

            // A newer details screen created before this one is destroyed keeps its own reference,
            // because the static is cleared only when it still points here.
            if ((instance == this)) instance = null;

            PhoneService.callLogDetailsVisible = false;

            AppCore.getInstance().logEvent("EVENT, CallLogDatails destroyed", 5);

            saveContactLayout.setVisibility(View.GONE);
            saveContactLayout.setVisibility(View.GONE);

        }catch(Throwable e){AppCore.getInstance().logException(2, "callogdetails onRestart", e);}
    }

    @Override
    public final void onTrimMemory(int level) {

        super.onTrimMemory(level);

        // Passes the memory trim level to the running PhoneService, tagged with this screen's
        // name.
        if (PhoneService.instance != null) PhoneService.instance.onTrimMemoryRestart(level, "callogdetails");
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        try
        {
            // The menu is rebuilt every time it is prepared, so the save or edit entry follows the
            // current name and number; item ids 0 to 4 match the cases in onMenuItemSelected.
            menu.clear();

            MenuItem save;
            // Unlike the buttons, the menu picks save or edit only by comparing the name with the
            // number, without contact lookups.
            if ( contactName.equals( phoneNumber ) )
            {
                save= menu.add(0, 0, 0, R.string.save_to_contacts_title );
            }
            else
            {
                save= menu.add(0, 1, 0, R.string.menu_edit_contact );
            }
            save.setIcon(null);

            MenuItem call = menu.add( 0, 2, 0, R.string.menu_call );
            call.setIcon(null);

            AppCore.getInstance().checkFeatures();
            // The message entry is always added here, even in modes where the message button is
            // hidden.
            MenuItem chat= menu.add(0, 3, 0, R.string.menu_message );
            chat.setIcon(null);

            // The video call entry appears only when the reported video support level is above
            // -12000.
            if (AppCore.getInstance().getVideoSupportLevel(this) > -12000)
            {
                AppCore.getInstance().checkFeatures();
                MenuItem videocall = menu.add(0, 4, 0, R.string.menu_videocall);
                videocall.setIcon(null);
            }

            // Returning true shows the menu; an exception above skips this and returns false, so
            // no menu is shown.
            return true;
        }
        catch(Throwable e){AppCore.getInstance().logException(3, "callogdetails onCreateOptionsMenu", e);}

        return false;
    }

    @Override
    public final boolean onMenuItemSelected (int featureId, MenuItem item)
    {
        try {
            // Ids 0 and 1 open the contact editor, 2 and 4 go through the Wi-Fi check as voice and
            // video calls, and 3 starts a chat.
            switch (item.getItemId()) {
                case 0:
                    createContact();
                    return true;
                case 1:
                    editContact();
                    return true;
                case 2:
                    checkWifiAndCall(phoneNumber,false);
                    return true;
                case 3:
                    startChat(phoneNumber );
                    return true;
                case 4:
                    checkWifiAndCall(phoneNumber,true);
                    return true;
            }

            // Ids not created above are passed to the base activity.
            return super.onMenuItemSelected(featureId,item);
        }
        catch (Throwable ex) {AppCore.getInstance().logException(3, "callogdetails onMenuItemSelected", ex);}
        return false;
    }

}
