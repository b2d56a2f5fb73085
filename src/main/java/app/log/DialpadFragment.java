/*
 * Runs the dialer screen: a number field, twelve keys, call, chat, backspace and keypad-toggle
 * buttons, and a recents list that takes the place of the key rows. onCreate registers the
 * instance and schedules an account check, onCreateView inflates the layout into rootView, and
 * every onResume calls initDialpad to look up views and bind listeners before applying a pending
 * number. Digits reach the field through appendDigit, and calls go through placeCall or a recents
 * tap into dialNumber, which picks VoIP, a direct dial, an access number, a phone-to-phone dialog
 * or a callback. PopulateRecentsTask loads recents in the background, and onRecentsPopulated
 * rebuilds recentsData for RecentsAdapter when PhoneService.phoneActive is still set.
 */
package app.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.CharacterPickerDialog;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import opus.AppInfo;

import app.tunnel.AppConfig;
import app.tunnel.BackgroundInit;
import app.tunnel.CallSession2;

import q.ThemeColors;

import com.lanmelio.mizudroid.app.Call;
import com.lanmelio.mizudroid.app.Chat;
import com.lanmelio.mizudroid.app.ChatInboxList;
import com.lanmelio.mizudroid.app.ContactDetails;
import com.lanmelio.mizudroid.app.PhoneService;
import com.lanmelio.mizudroid.app.TabAct;
import com.lanmelio.mizudroid.sipstack.SipStack;
import com.tvisiavoip.android.app.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each lifecycle method and UI handler wraps its body in a try/catch on Throwable and logs through
 * AppCore. An exception in one handler is therefore written to the log and the screen keeps
 * running with whatever state was reached before the failure.
 */
public final class DialpadFragment extends Fragment {

    static {
        new ArrayList<HashMap<String, Object>>();
    }

    {
        new ArrayList<HashMap<String, Object>>();
    }

    /**
     * Clearing phoneActive makes PopulateRecentsTask.onPostExecute and onRecentsPopulated skip
     * their UI work while the screen is paused. The recents rows are emptied here and rebuilt only
     * after onResume and a later population.
     */
    @Override
    public final void onPause() {
        try {
        	super.onPause();
            PhoneService.phoneActive=false;
            
            AppCore.getInstance().logEvent("EVENT, phone paused", 5);
      
            // recentsData is the same list the adapter was built on, so clearing it and
            // reattaching the adapter shows an empty list until the next population.
            recentsData.clear();
            if (recentsList!=null) recentsList.setAdapter(recentsAdapter);
                
        } catch (Throwable e) {AppCore.getInstance().logException(2,"phone onPause", e);}
    }

    /**
     * Marks the phone screen active again and takes the SIP stack out of idle. The null checks
     * cover the case where the service or its stack has not been created yet.
     */
    @Override
    public final void onStart() {
        try {
        	super.onStart();
        	AppCore.getInstance().logEvent("EVENT, phone onStart", 5);
        	PhoneService.phoneActive=true;
            if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null) 
            	PhoneService.instance.sipStack.setIdle(false);
                
        } catch (Throwable e) {AppCore.getInstance().logException(2,"phone onStart", e);}
	}

    /**
     * Clears phoneActive so that background population finishing after this point does not touch
     * the views.
     */
    @Override
    public final void onStop() {
        try {
            super.onStop();
            PhoneService.phoneActive=false;
        	AppCore.getInstance().logEvent("EVENT, phone stopped", 5);
        } catch (Throwable e) {AppCore.getInstance().logException(2,"phone onStop", e);}
    }

    /**
     * Running tasks are cancelled with cancel(false), so the worker thread is not interrupted.
     * PopulateRecentsTask sees the flag at its isCancelled checks around loadRecents.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState2) {
        try {
        	if (populateTask != null && populateTask.getStatus().equals(AsyncTask.Status.RUNNING)) populateTask.cancel(false);
        	if (reConnectTask != null && reConnectTask.getStatus().equals(AsyncTask.Status.RUNNING)) reConnectTask.cancel(false);
        } catch (Throwable e) {AppCore.getInstance().logException(android.util.Log.DEBUG,"phone onSaveInstanceState", e);}
	}

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        try {
            super.onConfigurationChanged(configuration);
        } catch (Throwable e) {AppCore.getInstance().logException(2,"phone onConfigurationChanged", e);}
    }
	
	/**
	 * Static so that RecentsAdapter, a static nested class with no fragment reference, can theme
	 * its rows. It is set in onCreateView and cleared in onDestroyView only when it still points
	 * at this fragment's activity.
	 */
	public static TabAct tabActivity = null;
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this instance, so a
	 * newer fragment's registration is not wiped by an older one being destroyed.
	 */
	public static DialpadFragment current=null;
	
    public RecentsAdapter recentsAdapter = null;
    public String chatType = "";
    
    /**
     * The key buttons are assigned in initDialpad. Each digit key has a touch listener that
     * appends on release and a long-click listener that sets the matching suppressTouch flag.
     */
    public ImageButton key0Button=null;
    public ImageButton key1Button=null;
    public ImageButton key2Button=null;
    public ImageButton key3Button=null;
    public ImageButton key4Button=null;
    public ImageButton key5Button=null;
    public ImageButton key6Button=null;
    public ImageButton key7Button=null;
    public ImageButton key8Button=null;
    public ImageButton key9Button=null;
    public ImageButton keyStarButton=null;
    public ImageButton keyHashButton=null;
    
    // set by a long click so that the following touch release does not add the digit again
    public boolean suppressTouch0=false, suppressTouch1=false, suppressTouch2=false, suppressTouch3=false, suppressTouch4=false, suppressTouch5=false;
    public boolean suppressTouch6=false, suppressTouch7=false, suppressTouch8=false, suppressTouch9=false;
    
    public ImageButton callButton = null;
    /**
     * The four keypad rows and recentsRow are shown alternately. The visibility of dialpadRow1
     * alone decides which way the keypad toggle switches.
     */
    public TableRow dialpadRow1 = null;
    public TableRow dialpadRow2 = null; 
    public TableRow dialpadRow3 = null;
    public TableRow dialpadRow4 = null;
    public TableRow recentsRow = null;
    public ListView recentsList = null;
    /**
     * The single source of the number being dialled. appendDigit, backspace, placeCall,
     * onChatClick and the pending-number handoff all read or write this field.
     */
    public AutoCompleteTextView phoneNumberField;
    public TextView ratingView = null;
    public Spinner didSpinner = null; 
    /**
     * Obtained at the end of initDialpad. Key feedback vibrates through it when the keypadfeedback
     * preference is 1 or 3.
     */
    public Vibrator vibrator = null;

    /**
     * A new task object is created for every run in startReconnect, startPopulateTask and
     * Repopulate, because an AsyncTask instance can execute only once.
     */
    public ReConnectTask reConnectTask = null;
    public PopulateRecentsTask populateTask = null;
    public boolean isHidden = false;
    public View rootView = null;
    
    /**
     * Called from every onResume. It needs rootView from onCreateView; if rootView is null, the
     * first findViewById throws into the catch and the screen stays unbound. Views are looked up
     * again on each call, so the fields always refer to the current layout.
     */
    public final void initDialpad()
    {
    	try {
            AppCore.getInstance().prepareDialpad(getActivity(),""); 

            PhoneService.phoneActive=true;

            // Each key in a recentsData row binds to the view id at the same index: "name" to
            // R.id.name, "presence" to R.id.presence_recent, "icon_menu" to R.id.recent_menu.
            // populateRecentsList must fill exactly these keys.
            recentsAdapter = new RecentsAdapter( getActivity(), recentsData , new String[]{"name","number","presence","blfimg","blfhint","icon_menu"} , 
                    new int[]{R.id.name, R.id.number, R.id.presence_recent, R.id.recent_img_ct_blf, R.id.recent_hint_blf, R.id.recent_menu}  );

            TableLayout ll_backgrnd = (TableLayout)getRootView().findViewById(R.id.phone_background_1);
            AppCore.getInstance().applyBackground(getActivity(), ll_backgrnd,0);
            LinearLayout ll_back = (LinearLayout)getRootView().findViewById(R.id.phone_background_2);
            AppCore.getInstance().applyBackground(getActivity(), ll_back,0);

            phoneNumberField = (AutoCompleteTextView) getRootView().findViewById(R.id.phonenumber);
            
            LinearLayout lr = (LinearLayout)getRootView().findViewById(R.id.rating_layout);
            ratingView = (TextView)getRootView().findViewById(R.id.rating_view);
            
            
            phoneNumberField.setHint(getResources().getString(R.string.label_phone_nr));
            phoneNumberField.setCursorVisible(true);
            phoneNumberField.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            phoneNumberField.setFocusable(true);
            phoneNumberField.requestFocus();
            
            AppCore.getInstance().showKeyboard(getActivity(), phoneNumberField, "DialpadStart");
            
            // The keyboard request is repeated 100 ms later on the main thread, after the rest of
            // initDialpad and the current message have run.
            final Handler handler = new Handler(); 
            handler.postDelayed( new Runnable() { 
                  @Override
                  public final void run() {
                     	try { AppCore.getInstance().showKeyboard(getActivity(), phoneNumberField, "DialpadStart from timer"); } catch (Throwable e) {AppCore.getInstance().logException(2,"phone StartDialpadPage inner run", e);} 
                     } }, 100L );
            
            phoneNumberField.addTextChangedListener(new TextWatcher() {
                @Override
                public final void afterTextChanged(Editable key) {
                    
                }
                @Override
                public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    
                }
                // Non-empty text is centred and empty text is left-aligned, so the hint starts at
                // the left edge. When the trimmed text holds a newline, only the first line is
                // kept: "123\n456" becomes "123". That setText triggers this listener again, but
                // the new text has no newline, so it stops there.
                @Override
                public final void onTextChanged(CharSequence s, int start,int before, int count) {
                    if (s!=null && s.toString()!=null && s.toString().trim().length()>0) {
                    	phoneNumberField.setFocusable(true);
                    	phoneNumberField.requestFocus();
                    	phoneNumberField.setCursorVisible(true);
                    	phoneNumberField.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL);
                    
                		String newKey = s.toString();
                    if (newKey!=null) {
                        newKey = newKey.trim();
                        // keep only the first line of pasted text
                        if (newKey.indexOf("\n")>0) {
                            newKey = newKey.substring(0, newKey.indexOf("\n") );
                            if (newKey!=null && newKey.length()>0) {
                            	phoneNumberField.setText(newKey);
                            }
                        }
                    }
                    
                    } else {
                    	phoneNumberField.setCursorVisible(true);
                    	phoneNumberField.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                    }
                }
            });
            
            // IME_ACTION_DONE places a call only when the field has non-blank text. Returning
            // false leaves the event unconsumed, so the editor's default handling still runs.
            phoneNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
            	@Override
                public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                	if (actionId==EditorInfo.IME_ACTION_DONE) {
                		String tmp = phoneNumberField.getText().toString().trim(); if (tmp!=null && tmp.length()>0) placeCall();
                	} return false; }} );
            
            // styleButton receives 0 for every button here except callButton, which receives 1.
            key0Button=(ImageButton)getRootView().findViewById(R.id.btn0);AppCore.getInstance().styleButton(getActivity(), key0Button,0);
    	    key1Button=(ImageButton)getRootView().findViewById(R.id.btn1);AppCore.getInstance().styleButton(getActivity(), key1Button,0);
    	    key2Button=(ImageButton)getRootView().findViewById(R.id.btn2);AppCore.getInstance().styleButton(getActivity(), key2Button,0);
    	    key3Button=(ImageButton)getRootView().findViewById(R.id.btn3);AppCore.getInstance().styleButton(getActivity(), key3Button,0);
    	    key4Button=(ImageButton)getRootView().findViewById(R.id.btn4);AppCore.getInstance().styleButton(getActivity(), key4Button,0);
    	    key5Button=(ImageButton)getRootView().findViewById(R.id.btn5);AppCore.getInstance().styleButton(getActivity(), key5Button,0);
    	    key6Button=(ImageButton)getRootView().findViewById(R.id.btn6);AppCore.getInstance().styleButton(getActivity(), key6Button,0);
    	    key7Button=(ImageButton)getRootView().findViewById(R.id.btn7);AppCore.getInstance().styleButton(getActivity(), key7Button,0);
    	    key8Button=(ImageButton)getRootView().findViewById(R.id.btn8);AppCore.getInstance().styleButton(getActivity(), key8Button,0);
    	    key9Button=(ImageButton)getRootView().findViewById(R.id.btn9);AppCore.getInstance().styleButton(getActivity(), key9Button,0);
    	    keyStarButton=(ImageButton)getRootView().findViewById(R.id.btnast);AppCore.getInstance().styleButton(getActivity(), keyStarButton,0);
    	    keyHashButton=(ImageButton)getRootView().findViewById(R.id.btndiez);AppCore.getInstance().styleButton(getActivity(), keyHashButton,0); 
    	    
    	    AppCore.getInstance().registerDialpad(this);
    	    
    	    ImageButton numpadButton=(ImageButton)getRootView().findViewById(R.id.btn_showhide_numpad); AppCore.getInstance().styleButton(getActivity(), numpadButton,0); 
    	    callButton=(ImageButton)getRootView().findViewById(R.id.btncall); AppCore.getInstance().styleButton(getActivity(), callButton,1);
    	    ImageButton chatButton=(ImageButton)getRootView().findViewById(R.id.btnchat); AppCore.getInstance().styleButton(getActivity(), chatButton,0); 

    	    AppCore.getInstance().reloadSettings();
            
            ImageButton backspaceButton = (ImageButton)getRootView().findViewById(R.id.btnbackspace);AppCore.getInstance().styleButton(getActivity(), backspaceButton,0);

            // Theme 22 swaps the button icons and field colours. The text colour is built as "#"
            // plus the hex of the ARGB int, so 0xFF112233 becomes "#ff112233", which parseColor
            // reads as alpha, red, green and blue.
            if (AppCore.getInstance().getIntPref("theme",0,false)==22) {
        	    backspaceButton.setImageResource(R.drawable.btn_backspace_txt_grey);
                numpadButton.setImageResource(R.drawable.btn_numpad_txt_grey);
                callButton.setImageResource(R.drawable.btn_call_txt_green);
                chatButton.setImageResource(R.drawable.icon_message_grey);
                phoneNumberField.setTextColor(Color.parseColor("#"+Integer.toHexString(ThemeColors.getColor(getActivity(),R.color.text_color_white_22))));
                phoneNumberField.setHintTextColor(Color.parseColor("#cccccc"));
            }
            
            dialpadRow1 = (TableRow)getRootView().findViewById(R.id.row_dialpad_1);
            dialpadRow2 = (TableRow)getRootView().findViewById(R.id.row_dialpad_2);
            dialpadRow3 = (TableRow)getRootView().findViewById(R.id.row_dialpad_3);
            dialpadRow4 = (TableRow)getRootView().findViewById(R.id.row_dialpad_4);
            recentsRow = (TableRow)getRootView().findViewById(R.id.row_recents);
            recentsList = (ListView) getRootView().findViewById(R.id.listrecents);

            // The recents panel opens at start only when all four rows exist, the recents list is
            // non-empty, dialpad_last_state is not 1 (its default here is 0), and
            // quick_access_list (default 1) is 1. Example: state 0, quick list 1 and three recents
            // hide the keypad and show recents.
            if (dialpadRow1!=null && dialpadRow2!=null && dialpadRow3!=null && dialpadRow4!=null)
            if (PhoneService.recents!=null && PhoneService.recents.size()>0) 
            if (AppCore.getInstance().getIntPref("dialpad_last_state", 0, false)!=1 && AppCore.getInstance().getIntPref("quick_access_list", 1, false)==1) {
            	dialpadRow1.setVisibility(View.GONE);
            	dialpadRow2.setVisibility(View.GONE);
            	dialpadRow3.setVisibility(View.GONE);
            	dialpadRow4.setVisibility(View.GONE);
            	recentsRow.setVisibility(View.VISIBLE);
            	if (AppCore.getInstance().getIntPref("dialpad_last_state", -1, false)<0) AppCore.getInstance().setPref("dialpad_last_state", "0");
            	// Cached recents are shown directly unless PhoneService.recentsChanged is set or
            	// the list is empty. Otherwise a background load runs and onRecentsPopulated fills
            	// the list when it finishes.
            	if (!PhoneService.recentsChanged && PhoneService.recents!=null && PhoneService.recents.size()>0) onRecentsPopulated(); else {
                startPopulateTask();
            	}
            } else {
            	// This else belongs to the innermost if. It runs only when the rows exist and
            	// recents are non-empty but the preference test fails. With no recents, neither
            	// branch runs. Reading with a default of -1 tells a missing preference apart from
            	// a stored 0.
            	if (AppCore.getInstance().getIntPref("dialpad_last_state", -1, false)<0) AppCore.getInstance().setPref("dialpad_last_state", "0");
            }
    	    
    	    //DID row
    	    
    	    getRootView().findViewById(R.id.phone_main_view);
    	    LinearLayout didView = (LinearLayout)getRootView().findViewById(R.id.did_view);
    	    didSpinner = (Spinner)getRootView().findViewById(R.id.did_list);
    	    TableRow didSeparator = (TableRow) getRootView().findViewById(R.id.did_view_separator);


            // Brand 49 hides the keypad toggle and the chat button. Brand 50 turns the chat button
            // into a recharge button; its click handler below calls showCreditRecharge. Brand 59
            // only changes the hint. The brand 72 check below is a separate if, not part of this
            // chain.
            if (AppConfig.brandId == 49){
                numpadButton.setVisibility(View.GONE);
                chatButton.setVisibility(View.GONE);

                callButton.setBackgroundColor(Color.parseColor("#2A981B"));
            }else if (AppConfig.brandId == 50){
                chatButton.setImageResource(R.drawable.icon_recharge_dollar);
                phoneNumberField.setHint("Phone number");
            } else if (AppConfig.brandId == 59) {
                phoneNumberField.setHint("Phone Number");
            }
            if (AppConfig.brandId == 72) {
                chatButton.setVisibility(View.GONE);
            }

            // A tap dials through placeCall, which keeps a one-second guard against double taps,
            // and then blanks ratingView.
            callButton.setOnClickListener(new View.OnClickListener(){ 
            	@Override
            	public final void onClick(View v) {
            		try {AppCore.getInstance().logAt(5, "EVENT, phone StartDialpadPage call onclick");    
            		placeCall();
            		ratingView.setText(" ");
            		} catch (Throwable e) {AppCore.getInstance().logWithTag(3,"set onclick for view hyhfdsstyj",e);}
            		}	
            } );
       	    
        	    // Switching to recents stores dialpad_last_state "0" and switching to the keypad
        	    // stores "1". initDialpad and populateRecentsList read this value to restore the
        	    // same panel on the next visit.
        	    numpadButton.setOnClickListener(new View.OnClickListener() { @Override public final void onClick(View v) { try {
            	    if (dialpadRow1.getVisibility()==View.VISIBLE){
	                    dialpadRow1.setVisibility(View.GONE);
	                    dialpadRow2.setVisibility(View.GONE);
	                    dialpadRow3.setVisibility(View.GONE);
	                    dialpadRow4.setVisibility(View.GONE);
	                    recentsRow.setVisibility(View.VISIBLE);
	                    if (!PhoneService.recentsChanged && PhoneService.recents!=null && PhoneService.recents.size()>0) onRecentsPopulated(); else {
		                    startPopulateTask();
	                    }
		                AppCore.getInstance().setPref("dialpad_last_state", "0");
            	    } else {
	                    recentsRow.setVisibility(View.GONE);
	                    dialpadRow1.setVisibility(View.VISIBLE);
	                    dialpadRow2.setVisibility(View.VISIBLE);
	                    dialpadRow3.setVisibility(View.VISIBLE);
	                    dialpadRow4.setVisibility(View.VISIBLE);
		                AppCore.getInstance().setPref("dialpad_last_state", "1");
            	    }
            	    } catch (Throwable e) {AppCore.getInstance().logWithTag(3, "set onclick for view mhgffdsvbvy77", e);}
            	    } } );
            	    
            	// Rows are bound by populateRecentsList, which blanks the number column when the
            	// name equals the number. The handler therefore prefers the number view and falls
            	// back to the name text: a row named "5551234" with an empty number dials
            	// "5551234".
            	if (recentsList!=null) { recentsList.setOnItemClickListener( new AdapterView.OnItemClickListener() { 
            		@Override
            		public final void onItemClick(AdapterView<?> arg0, View clickedView, int position, long id) {
                        try {AppCore.getInstance().logAt(5, "EVENT, phone RecentOnListItemClick");
                        TextView textView= (TextView)clickedView.findViewById(R.id.name);
                        TextView numberView= (TextView)clickedView.findViewById(R.id.number);

                        String eco = "";
                        if (textView != null) eco = textView.getText().toString();
                        String nr = "";
                        if (numberView != null) nr = numberView.getText().toString();

                        // prefer the number column, fall back to the name column
                        if (nr!=null && nr.trim().length()>0) eco = nr;
                        else if (eco==null || eco.trim().length()<=0) eco = "";

                        if (eco.length()>0) {
                            // With recentsClickMode above 0, the first tap stores the number in
                            // TabAct.pendingNumber, and startCall then only copies it into the
                            // field. A second tap on the same number within 6000 ms clears the
                            // pending number, so that tap reaches startCall and places the call.
                            // Trace: tap A at 0 s fills the field, and tap A at 3 s calls A.
                            if (AppInfo.recentsClickMode>0) {     
                                if ((SystemClock.elapsedRealtime() - lastRecentClickTime) < 6000L && lastRecentNumber.equals(eco)) {
                                	lastRecentNumber=""; TabAct.pendingNumber="";
                                } else {
                                	TabAct.pendingNumber=eco; lastRecentNumber=eco; 
                                }
                            }
                            dialNumber(eco,false);
                        } else AppCore.getInstance().logAt(2,"ERROR,phone RecentOnListItemClick number NOT FOUND");
                        // The click time is recorded even when no number was found, so the 6000 ms
                        // window always counts from the latest tap.
                        lastRecentClickTime=SystemClock.elapsedRealtime();
                    } catch (Throwable e) {AppCore.getInstance().logException(2,"phone RecentOnListItemClick", e);}	
                    } } );  
        	    }       
        				  
        	    chatButton.setOnClickListener(new View.OnClickListener() { 
        	    										@Override
        	    										public final void onClick(View v) { try {
        	    										    // For brand 50 the chat button opens the recharge
        	    										    // flow and never reaches onChatClick.
        	    										    if (AppConfig.brandId == 50){
                                                                showCreditRecharge();
                                                                return;
                                                            }
                                                            AppCore.getInstance().logAt(5, "EVENT, phone StartDialpadPage chat onclick");    
		        						    				onChatClick();
        	    										}catch (Throwable e) {AppCore.getInstance().logWithTag(3, "set onclick for view hghjysrrr", e);}
        	    										} } );
        	    
			    // A keypadfeedback value of 1 or 3 (default 3) adds a 30 ms vibration and haptic
			    // feedback, using KEYBOARD_PRESS from API 27 and LONG_PRESS below it. The trimmed
			    // text loses its last character, "12345" becomes "1234", and rewriting it with
			    // setText("") plus append leaves the cursor at the end.
			    backspaceButton.setOnClickListener(new View.OnClickListener() { 
				@Override
				public final void onClick(View v) { 
					AppCore.getInstance().logAt(5, "EVENT, phone StartDialpadPage backspace onclick");
					try {
				    	int key_feedback=AppCore.getInstance().getIntPref("keypadfeedback", 3, false);
				        if (key_feedback == 1 || key_feedback == 3){
				        	if (vibrator != null){
				        		vibrator.vibrate(30L);
				        		if (AppConfig.sdkVersion()>=android.os.Build.VERSION_CODES.O_MR1) getView().performHapticFeedback(HapticFeedbackConstants.KEYBOARD_PRESS); else getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				        	}
				        }

		        	    String tmp = phoneNumberField.getText().toString().trim(); if (tmp!=null && tmp.length()>0) { 
		        	    	String tmp2=tmp.substring(0, tmp.length()-1); 
		        	    	phoneNumberField.setText("");
		        	    	phoneNumberField.append(tmp2); 
		        	    }
			            } catch (Throwable e) {AppCore.getInstance().logException(2,"btn_backspaceferwstrt", e);}
		        	    } } );
	        	    
			    // Returning true consumes the long press, so the field is cleared without a
			    // following click also deleting a character.
			    backspaceButton.setOnLongClickListener(new View.OnLongClickListener(){ 
			    	@Override
			    	public final boolean onLongClick(View v) { 
			    		
			    		int key_feedback=AppCore.getInstance().getIntPref("keypadfeedback", 3, false);
				        if (key_feedback == 1 || key_feedback == 3){
				        	vibrator.vibrate(30L);
				        	getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				        }
			    		phoneNumberField.setText("");
			    		return true;
			    	} } );
        	    
			    // The digit is added on ACTION_UP unless a long press has set suppressTouch0, and
			    // that release resets the flag. Holding 0 adds "+" from the long-click listener,
			    // and the release adds nothing. Returning false lets the button keep processing
			    // the touch, which is what detects the long press.
			    key0Button.setOnTouchListener(new View.OnTouchListener() { @Override public final boolean onTouch(View v, MotionEvent event) {
				    	if (event.getAction() == MotionEvent.ACTION_UP) {
				    		if (!suppressTouch0) {
				    			appendDigit("0");
				    		} else suppressTouch0=false;
				    	}
					return false; } } );
	        	    
				    key1Button.setOnTouchListener(new View.OnTouchListener() { @Override public final boolean onTouch(View v, MotionEvent event) {
				    if (event.getAction() == MotionEvent.ACTION_UP) {
				    	if (!suppressTouch1) {   	
				    	    appendDigit("1");
				    	} else suppressTouch1=false;
				    }
					return false; } } );
	        	    
					key2Button.setOnTouchListener(new View.OnTouchListener() { @Override public final boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (!suppressTouch2) {							
							appendDigit("2");
						} else suppressTouch2=false;
					} 
					return false; } } );
	        	    
					key3Button.setOnTouchListener(new View.OnTouchListener() { @Override public final boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (!suppressTouch3) {
								appendDigit("3");
							} else suppressTouch3=false;
						}
						return false; } } );
	        	    
					key4Button.setOnTouchListener(new View.OnTouchListener() { @Override public final boolean onTouch(View v, MotionEvent event) {
				    if (event.getAction() == MotionEvent.ACTION_UP)
				    if (!suppressTouch4) appendDigit("4"); else suppressTouch4=false;
					return false; } } );
	        	    
					key5Button.setOnTouchListener(new View.OnTouchListener() { @Override public final boolean onTouch(View v, MotionEvent event) {
				    if (event.getAction() == MotionEvent.ACTION_UP)
				    if (!suppressTouch5) appendDigit("5"); else suppressTouch5=false;
					return false; } } );
					
					key6Button.setOnTouchListener(new View.OnTouchListener() { @Override public final boolean onTouch(View v, MotionEvent event) {
				    if (event.getAction() == MotionEvent.ACTION_UP)
				    if (!suppressTouch6) appendDigit("6"); else suppressTouch6=false;
					return false; } } );
					
					key7Button.setOnTouchListener(new View.OnTouchListener() { @Override public final boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP)
				    	if (!suppressTouch7) appendDigit("7"); else suppressTouch7=false;
						return false; } } );
					
					key8Button.setOnTouchListener(new View.OnTouchListener() { @Override public final boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP)
				    	if (!suppressTouch8) appendDigit("8"); else suppressTouch8=false;
						return false; } } );
	        	                 
					key9Button.setOnTouchListener(new View.OnTouchListener() { @Override public final boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP)
				    	if (!suppressTouch9) appendDigit("9"); else suppressTouch9=false;
						return false; } } );
				
					// Star and hash have no long-press action, so they need no suppress flag and
					// always append on release.
					keyStarButton.setOnTouchListener(new View.OnTouchListener() { @Override public final boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP)
				    	appendDigit("*");
						return false; } } );
	        	                    
					keyHashButton.setOnTouchListener(new View.OnTouchListener() { @Override public final boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP)
				        appendDigit("#");
						return false; } } );
					
				// The flag must be set before appendDigit runs so that the coming ACTION_UP skips
				// the "0".
				key0Button.setOnLongClickListener(new View.OnLongClickListener() { @Override public final boolean onLongClick(View v) {
				    	suppressTouch0=true;
				    	appendDigit("+");
						return true; } } );
	        	    
				// Long-pressing 1 dials voicemail through onVoicemailClick instead of adding a
				// digit.
				key1Button.setOnLongClickListener(new View.OnLongClickListener() { @Override public final boolean onLongClick(View v) { 
					suppressTouch1=true;
					onVoicemailClick();
					return true; } } );
	        	    
				// Long-pressing 2 to 9 opens a picker with that key's letters in both cases. A
				// chosen letter is added through appendDigit, so keypad feedback and tone settings
				// apply to it too.
				key2Button.setOnLongClickListener(new View.OnLongClickListener() { @Override public final boolean onLongClick(View v) { 
					suppressTouch2=true;
					showCharacterPicker("abcABC");
				    return true; } } );
	        	    
				key3Button.setOnLongClickListener(new View.OnLongClickListener() { @Override public final boolean onLongClick(View v) {
					suppressTouch3=true;
					showCharacterPicker("defDEF");
				    return true; } } );

				key4Button.setOnLongClickListener(new View.OnLongClickListener() { @Override public final boolean onLongClick(View v) {
					suppressTouch4=true;
					showCharacterPicker("ghiGHI");
				    return true; } } );
	        	    
				key5Button.setOnLongClickListener(new View.OnLongClickListener() { @Override public final boolean onLongClick(View v) {
					suppressTouch5=true;
					showCharacterPicker("jklJKL");
				    return true; } } );
				
				key6Button.setOnLongClickListener(new View.OnLongClickListener() { @Override public final boolean onLongClick(View v) {
					suppressTouch6=true;
					showCharacterPicker("mnoMNO");
				    return true; } } );
				
				key7Button.setOnLongClickListener(new View.OnLongClickListener() { @Override public final boolean onLongClick(View v) {
					suppressTouch7=true;
					showCharacterPicker("pqrsPQRS");
				    return true; } } );
				
				key8Button.setOnLongClickListener(new View.OnLongClickListener() { @Override public final boolean onLongClick(View v) {
					suppressTouch8=true;
					showCharacterPicker("tuvTUV");
				    return true; } } );
				
				key9Button.setOnLongClickListener(new View.OnLongClickListener() { @Override public final boolean onLongClick(View v) {
					suppressTouch9=true;
					showCharacterPicker("wxyzWXYZ");
				    return true; } } );

				// From API 31 the default vibrator comes from VibratorManager; older versions use
				// the legacy vibrator service.
				if(AppConfig.sdkVersion() >= android.os.Build.VERSION_CODES.S){
					VibratorManager vibratorManager = (VibratorManager) getActivity().getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
					vibrator = vibratorManager.getDefaultVibrator();
				}else{
					vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
				}
	      
	        	    AppCore.getInstance().logEvent("EVENT, phone created", 5);
	    		
        } catch (Throwable e) { AppCore.getInstance().logException(2,"phone start phone activity", e); }
    }
    
	/**
	 * initDialpad must run first so that phoneNumberField exists before the pending number is
	 * written. PhoneService.uiStartTime is reset on every resume.
	 */
	@Override
	public final void onResume() {
        try {
        	super.onResume();
        	
            PhoneService.uiStartTime = SystemClock.elapsedRealtime();
            initDialpad();
            String oldNr="";
            
            if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null) 
            	PhoneService.instance.sipStack.setIdle(false);
        	
            // A number handed over through TabAct.pendingNumber is shown once and then cleared, so
            // a later resume does not put it back.
            if (TabAct.pendingNumber!=null && TabAct.pendingNumber.length()>0) {
            	if (phoneNumberField!=null) {
            		String enr = TabAct.pendingNumber;
	        		phoneNumberField.setText(enr);
	        		TabAct.pendingNumber="";
            	}
            }
            
            AppCore.getInstance().logEvent("EVENT, phone onResume", 5);
            // reopen the call screen when a call is in progress
            if (PhoneService.inCall) {
                	// When PhoneService.inCall is set, the call screen is started again with
                	// Call.reopenRequested set. oldNr is never reassigned, so the intent carries
                	// an empty number and an empty type.
                	AppCore.getInstance().logEvent("EVENT, phone onResume checkIfInCall = true, StartCallActivity called", 3);
                	Call.reopenRequested=true;
                	Intent intent=new Intent(getActivity(),Call.class);
                	intent.putExtra("number", oldNr);
           			intent.putExtra("type", "");
           			intent.putExtra("isvideocall", "false");
           			
           			startActivity(intent);
            }
        	
            // The adapter and the long-press menu are attached again on each resume because
            // onPause reset the list.
            if (recentsList!=null) {
            	recentsList.setAdapter(recentsAdapter);
                recentsList.setTextFilterEnabled(false);
                recentsList.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener(){
                	@Override
                	public final boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
                		showRecentItemMenu(position);
                	return true;}});      	
            }
        	   
        	AppCore.getInstance().logEvent("EVENT, phone resumed", 5);
        
        } catch (Throwable e) { AppCore.getInstance().logException(2,"phone onResume",e); }
    }
	
	/**
	 * Runs only when an access number of at least one character is configured. With VoIP disabled
	 * it is dialled directly; otherwise it goes through the dialNumber routing.
	 */
	public final void dialAccessNumber() {
        try {
			if (AppInfo.accessNumber!=null && AppInfo.accessNumber.length()>=1) {
				if (PhoneService.getConfig().isVoipEnabled()==false) 
					AppCore.getInstance().dialDirect(AppInfo.accessNumber, this.getActivity()); else 
					dialNumber(AppInfo.accessNumber, false);
			}
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone AccessNumber", e); }
	}
    
	/**
	 * Appends a key to the field. The keypadfeedback preference (default 3) selects what happens:
	 * 1 vibrates only, 2 sends the key to the SIP stack only, 3 does both, and any other value
	 * does neither.
	 */
	public final void appendDigit(String digit) {
    	try {
    		 AppCore.getInstance().logAt(5, "EVENT, phone PutNumber dialpad onclick");
    		 SystemClock.elapsedRealtime();
    		 
    		 int key_feedback=AppCore.getInstance().getIntPref("keypadfeedback", 3, false);
		        if (key_feedback == 1 || key_feedback == 3){
		        	vibrator.vibrate(30L);
		        	if (AppConfig.sdkVersion()>=android.os.Build.VERSION_CODES.O_MR1) getView().performHapticFeedback(HapticFeedbackConstants.KEYBOARD_PRESS); else getView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		        }

    		 // A field that holds only whitespace is emptied first, so "  " plus "5" gives "5".
    		 // append keeps the cursor at the end.
    		 String s=phoneNumberField.getText().toString().trim();
    		 if (s==null || s.length()<=0) { 
    			phoneNumberField.setText(""); 
    		 }
    			
    		 phoneNumberField.append(digit);
        	 
       	    // key_feedback 2 and 3 also send the digit to the SIP stack
       	    if (key_feedback == 2 || key_feedback == 3) if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null) PhoneService.instance.sipStack.sendRequest(-1, digit);
    	    
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone PutNumber", e); }
    }

	/**
	 * PhoneService.callClickTime is stamped on every press. A non-empty field is dialled at most
	 * once per 1000 ms of AppCore.nowMillis: presses at 0 s and 0.6 s dial once, and a press at
	 * 1.2 s dials again. An empty field is filled with the stored redial number for the next press
	 * to call.
	 */
	public final void placeCall() {
        try {
        	PhoneService.callClickTime = SystemClock.elapsedRealtime();
	    	AppCore.getInstance().logAt(5, "EVENT, phone CallOnClick");
        	
	    	String numberToCall = phoneNumberField.getText().toString().trim();
	    	// getStringPref here is followed by length() with no null check, so it returns a
	    	// non-null string, and an empty one means no redial number is stored.
	    	String dk = AppCore.getInstance().getStringPref("redial",false);
	    	
	    	if (numberToCall!=null && numberToCall.length()>0 ) {
	    		if ((AppCore.nowMillis()-lastCallClickTime)<1000L) return;
	    		lastCallClickTime = AppCore.nowMillis();
	    		AppCore.getInstance().logAt(5, "EVENT, phone CallOnClick clicked"); 
	    		dialNumber(numberToCall, false); 
	    	} else if (dk.length()>0) {phoneNumberField.setText(""); phoneNumberField.append(dk);}
        	else AppCore.getInstance().logAt(1,getResources().getString(R.string.err_msg_1));    
        	
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone CallOnClick", e); }
	}

	/**
	 * A callbackUrl that is non-empty and does not start with "*" after trimming is only shown as
	 * a message. The dialog needs the device online and a URL of at least 4 characters. Otherwise
	 * a callback number longer than one character is dialled directly. If none of these applies,
	 * the number goes to startCall as a VoIP call.
	 */
	public final void startCallback(String number, Activity activity) {
		try {
			AppCore.getInstance().logAt(5, "EVENT, phone Callback onclick");
			if (AppInfo.callbackUrl.length()>0 && AppInfo.callbackUrl.trim().indexOf("*")!=0) { AppCore.getInstance().showMessage(getActivity(), AppInfo.callbackUrl); return; }
			if (PhoneService.isOnline()) {
				if (AppInfo.callbackUrl!=null && AppInfo.callbackUrl.length()>=4) {
					String title = activity.getResources().getString(R.string.menu_callback);
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);
					alert.setCancelable(true);
					LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.adialog_callback, (ViewGroup) activity.findViewById(R.id.root_layout));
					EditText callbackInput = (EditText) layout.findViewById(R.id.callback);
					EditText destinationInput = (EditText) layout.findViewById(R.id.destination);
					TextView destinationLabel = (TextView) layout.findViewById(R.id.destination_label);
					// the destination field is only needed when the URL takes the called number
					if (AppInfo.callbackUrl.indexOf("[BNUM]")>0) {
						// The destination field, the prefilled number and the last_callback_nr
						// value are used only when "[BNUM]" appears after the first character of
						// the URL. Otherwise the dialog shows just the callback input.
						destinationLabel.setVisibility(View.VISIBLE);
						destinationInput.setVisibility(View.VISIBLE);
						destinationInput.requestFocus();
						if (number!=null && number.trim().length()>0) destinationInput.setText(number.trim());
						String lastNr = AppCore.getInstance().getStringPref("last_callback_nr", false);
						if (lastNr.length()>0) callbackInput.setText(lastNr);
					}
					alert.setView(layout);
					alert.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new CallbackOkListener(callbackInput, activity, destinationInput));
					alert.setNegativeButton(activity.getResources().getString(R.string.btn_skip), new CallbackSkipListener());
					AlertDialog ad = alert.create();
					ad.setTitle(title);
					ad.setIcon(R.drawable.dropdown);
					ad.show();
					return;
				}
				// Online, with no usable callback URL, a configured callback number is dialled
				// directly and the VoIP fallback below is skipped.
				if (AppInfo.callbackNumber!=null && AppInfo.callbackNumber.length()>1) {
					AppCore.getInstance().dialDirect(AppInfo.callbackNumber, getActivity());
					return;
				}
			} else {
				// Offline, the callback number is the only route before the VoIP fallback.
				if (AppInfo.callbackNumber!=null && AppInfo.callbackNumber.length()>1) {
					AppCore.getInstance().dialDirect(AppInfo.callbackNumber, getActivity());
					return;
				}
			}
			startCall(number, false);
		} catch (Throwable e) {AppCore.getInstance().logException(2,"phone Callback", e); }
	}
	
	/**
	 * The number is normalised first. For voice calls a non-empty TabAct.pendingNumber stops the
	 * call: the number is put into the field, the dropdown is dismissed now and again after 100
	 * ms, and the method returns. This is the first-tap half of the recents two-tap flow. Video
	 * calls skip that check and go to TabAct.instance.startVideoCall.
	 */
	public final void startCall(String numberToCall, boolean isvideocall) {
    	try {
    		AppCore.getInstance().logAt(5, "EVENT, phone StartCallActivity number: " + numberToCall);
    		numberToCall = AppCore.normalizeNumber(numberToCall);
    		if (!isvideocall) {
    			if (TabAct.pendingNumber!=null && TabAct.pendingNumber.trim().length()>0) {
    				if (phoneNumberField!=null) phoneNumberField.setText(TabAct.pendingNumber); 
    				TabAct.pendingNumber=""; 
    				phoneNumberField.dismissDropDown();
    				phoneNumberField.postDelayed(new Runnable() {@Override public final void run() { try {phoneNumberField.dismissDropDown();} catch (Throwable e) {AppCore.getInstance().logException(2,"DismissDropDownRun", e);}} }, 100L);
    				return;
    			}
    			// The field is cleared before the call screen opens, so the number is not left
    			// behind when the user returns.
    			if (phoneNumberField!=null) phoneNumberField.setText("");    			
    			Intent i = new Intent(getActivity(),Call.class);
    			i.putExtra("number", numberToCall);
    			i.putExtra("type", "outgoing");
    			i.putExtra("isvideocall", "false");
	      	
    			startActivity(i);
    		} else TabAct.instance.startVideoCall(numberToCall);
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone StartCallActivity", e); }
	}
	
	/**
	 * Opens a chat with the typed number. A blank field passes "", which openChatActivity turns
	 * into the chat inbox.
	 */
	public final void onChatClick() {
    	try {
    		String s=phoneNumberField.getText().toString().trim();
    		if (s!=null && s.length()>0) startChat(s);
    		else startChat("");
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone ChatOnClick", e); }
	}
	
	/**
	 * Resolves the number from the voicemail preference first and then from the configuration's
	 * voicemailNumber. When both are empty, the dialog asks for a number; saving it does not dial,
	 * so the next long press on 1 dials it.
	 */
	public final void onVoicemailClick() {
    	try {
    		String numberToCall = AppCore.getInstance().getStringPref("voicemail",false);
    		if (numberToCall.length()<=0) {
    			if (PhoneService.getConfig().voicemailNumber==null) { showVoicemailDialog(); return;}
    			if (PhoneService.getConfig().voicemailNumber.length()>0) numberToCall= PhoneService.getConfig().voicemailNumber;
    			else { showVoicemailDialog(); return; }
    		}
    		dialNumber(numberToCall, false);
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone VoicemailOnClick", e); }
	}

	public final void showVoicemailDialog() {
    	try {
	    	String title = getResources().getString(R.string.sett_display_name_voicemail);
	    	String body = getResources().getString(R.string.voicemail_msg);
	
	    	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
	    	alert.setMessage(body);
	    	alert.setCancelable(true);
	
	    	final EditText input = new EditText(getActivity());
	    	LinearLayout layout = new LinearLayout(getActivity());
	    	ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,	ViewGroup.LayoutParams.WRAP_CONTENT);
	     
	    	//auto select voicemail for asterisk based pbx
	    	String server = "", agent = "";
	    	// Either the Server or the User-Agent header of the SIP stack's last message is enough
	    	// to prefill "*97". Both are read only when the service, stack and last message all
	    	// exist; otherwise they stay "".
	    	if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null && PhoneService.instance.sipStack.stack!=null && PhoneService.instance.sipStack.stack.lastMessage!=null) {
	    		server=PhoneService.instance.sipStack.stack.getHeader(-1,"Server");
	    	}
	    	if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null && PhoneService.instance.sipStack.stack!=null && PhoneService.instance.sipStack.stack.lastMessage!=null) {
	    		agent=PhoneService.instance.sipStack.stack.getHeader(-1,"User-Agent");
	    	}
	    	if ((agent!=null && (agent.indexOf("Asterisk")>=0 || agent.indexOf("FPBX")>=0 || agent.indexOf("FreePBX")>=0 || agent.indexOf("FreeSWITCH")>=0)) ||
	    	(server!=null && (server.indexOf("Asterisk")>=0 || server.indexOf("FPBX")>=0 || server.indexOf("FreePBX")>=0 || server.indexOf("FreeSWITCH")>=0))) {
	    		input.setText("*97");
	    	}
	    	
	    	layout.setLayoutParams(linearLayoutParams);
	    	input.setLayoutParams(linearLayoutParams);
	    	layout.setPadding(10, 0, 10, 0);
	    	layout.addView(input);
	    	alert.setView(layout);
	
	    	// A non-empty entry is stored as the voicemail preference, and an empty one only shows
	    	// err_msg_21.
	    	alert.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
	    		@Override
	    		public final void onClick(DialogInterface dialog, int whichButton) {
	    			AppCore.getInstance().logAt(5, "EVENT, phone SetVoceMailNumber ok onclick");
	    			String nr = input.getText().toString();
	    			if (nr!=null && nr.length()>0) AppCore.getInstance().setPref("voicemail", nr);
	    			else { showToast(getResources().getString(R.string.err_msg_21)); }
	    		}
	    	});
	
	    	alert.setNegativeButton(getResources().getString(R.string.btn_cancel), new VoiceMailCancelListener());
	
	    	AlertDialog ad = alert.create();
	    	ad.setTitle(title);
            ad.setIcon(R.drawable.dropdown);
	    	ad.show();
	    	ad.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	    	input.setOnFocusChangeListener(new SoftInputFocusListener(ad));
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone SetVoceMailNumber", e); }
    }

	/**
	 * The picker is given a new detached View and a null Editable. Its onClick is overridden, so
	 * the chosen text reaches the field through appendDigit instead of the dialog's own insertion.
	 */
	public final void showCharacterPicker(String keylist) {
    	try {
    	AppCore.getInstance().logAt(5, "EVENT, phone CharacterPicker dialpad "+keylist+" onlongclick");

        final EditText input = new EditText(getActivity());
    	input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,	ViewGroup.LayoutParams.WRAP_CONTENT));
     
    	CharacterPickerDialog pickerdialogalf = new CharacterPickerDialog(getActivity(), new View(getActivity()),null, keylist, false) { 
				@Override
				public final void onClick(View v) { try {
				AppCore.getInstance().logAt(5, "EVENT, phone StartDialpadPage voicemail onclick");    
				String er = ( (Button) v ).getText().toString();
				// Only texts of one or two characters are added, and the dialog is dismissed
				// whichever button was pressed.
				if (er!=null && er.length() > 0 && er.length()<=2) {
					appendDigit(er);
				}
				dismiss(); } catch (Throwable e) {AppCore.getInstance().logWithTag(3, "set onclick for view gggczzzzz", e);}
				} };
     			pickerdialogalf.show();
		} catch (Throwable e) {AppCore.getInstance().logException(2,"phone CharacterPicker", e); }
	}

	/**
	 * For brand 27, and for any rechargeUrl that does not start with "*" after trimming, the URL
	 * text is shown as a message and no dialog opens. Otherwise the dialog collects a value and
	 * passes it with rechargeUrl to submitRequest; an empty entry only shows err_msg_17.
	 */
	public final void showCreditRecharge() {
	    	try {
                if(AppConfig.brandId == 27){
                    AppCore.getInstance().showMessage(getActivity(),AppInfo.rechargeUrl);
                    return;
                }
                if (AppInfo.rechargeUrl.trim().indexOf("*")!=0) { AppCore.getInstance().showMessage(getActivity(),AppInfo.rechargeUrl); return;}
	    		String title = getResources().getString(R.string.credit_recharge_title);
	    		String body = getResources().getString(R.string.credit_recharge_msg);
	    	
		    	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		    	alert.setMessage(body);
		    	alert.setCancelable(true);
		
		    	final EditText input = new EditText(getActivity());
		    	LinearLayout layout = new LinearLayout(getActivity());
		    	ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,	ViewGroup.LayoutParams.WRAP_CONTENT);
		     
		    	layout.setLayoutParams(linearLayoutParams);
		    	input.setLayoutParams(linearLayoutParams);
		    	layout.setPadding(10, 0, 10, 0);
		    	layout.addView(input);
		    	alert.setView(layout);
		
		    	alert.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
		    		@Override
		    		public final void onClick(DialogInterface dialog, int whichButton) {
		    			AppCore.getInstance().logAt(5, "EVENT, phone CreditRecharge ok onclick");
		    			String nr = input.getText().toString();
		    			if (nr!=null && nr.length()>0) AppCore.getInstance().submitRequest(AppInfo.rechargeUrl,nr, "", "", "", "Phone");
		    			else { showToast(getResources().getString(R.string.err_msg_17)); }
		    		}
		    	});
		
		    	alert.setNegativeButton(getResources().getString(R.string.btn_cancel), new CreditRechargeCancelListener());
		
		    	AlertDialog ad = alert.create();
		    	ad.setTitle(title);
	            ad.setIcon(R.drawable.dropdown);
		    	ad.show();
		    	ad.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone CreditRecharge", e); }
	    }

	/**
	 * lastRecentClickTime holds SystemClock.elapsedRealtime values, while lastRecentMenuTime and
	 * lastCallClickTime hold AppCore.nowMillis values. Each is compared only with readings from
	 * its own clock.
	 */
	public long lastRecentClickTime = 0L, lastRecentMenuTime = 0L, lastCallClickTime = 0L;
    public String lastRecentNumber = "";
		
	/**
	 * Static nested class, so it reaches the activity only through the static tabActivity and
	 * TabAct.instance. A row's position must match the same index in PhoneService.recents, because
	 * populateRecentsList builds recentsData in that order.
	 */
	public static final class RecentsAdapter extends SimpleAdapter 
	{ 	    
	    public RecentsAdapter(Context context, List data,String[] from, int[] to) 
	    { super(context, data, R.layout.phone_recent_row, from, to); }
	
	    /**
	     * SimpleAdapter binds the map values first. The row is then themed and given a contact
	     * photo. A failure in the first step returns whatever view was built.
	     */
	    @Override
	    public final View getView(int position, View convertView, ViewGroup parent) {
	    	View vp = null;
	    	try {
	    	vp = super.getView(position, convertView, parent);
            if (vp!=null) {
                LinearLayout lfake = (LinearLayout)vp.findViewById(R.id.phone_recent_row_layout);
                AppCore.getInstance().applyRowTheme(tabActivity, lfake, 3);
            	}
	    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone SpecialAdapter getView", e); return vp; }
	    	
	    	try {
	    	// If the base binding returned nothing, the recycled view is used as is. With neither
	    	// view, null is returned and the failure is logged.
	    	if (vp == null && convertView != null) vp = convertView;
	    	
	    	if (vp==null) { AppCore.getInstance().logAt(2,"ERROR, phone SpecialAdapter getView, view is NULL");return null;}
	    	
	    	ImageView cimg=(ImageView) vp.findViewById(R.id.recent_ct_img);
	    	
	    	// The photo is set on every bind, so a reused row does not keep an earlier picture.
	    	if (cimg!=null) {
	    		boolean filled_img=false;
    			// Column 5 of a recents entry holds the contact id. An empty value or "-1" means
    			// the entry has no contact, and a missing photo falls back to the default image.
    			if (PhoneService.recents!=null && position>=0 && position<PhoneService.recents.size()) {
    				String s1 = PhoneService.recents.get(position).get(5);
    				if (s1!=null && s1.length()>0 && !s1.equals("-1")) {
    					Bitmap imgcontact = AppCore.getInstance().getContactPhoto(AppCore.parseId(s1,0L));
    					if (imgcontact!=null) {
							filled_img=true;
    						cimg.setImageBitmap(imgcontact);
    					}	
    				}
	    		}
	    		// The default contact image follows the dark or light theme of TabAct.instance.
	    		if (!filled_img) {
	    		if (AppCore.getInstance().isDarkTheme(TabAct.instance)) cimg.setImageResource(R.drawable.default_contact_img_black);
	    		else cimg.setImageResource(R.drawable.default_contact_img_white);
	    		}
	    	}
	    	
	    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone SpecialAdapter getView", e); }
	    	return vp;}
	}	

	/**
	 * Ignores calls within 1000 ms of the previous one. When pmpos is negative, the position is
	 * taken from the list using v's parent, so callers that pass a null v, as the item menu does,
	 * must pass a valid position.
	 */
	public final void onRecentMenuClick(View v, int pmpos) { 
		try {
			if (AppCore.nowMillis() - lastRecentMenuTime < 1000L) return; lastRecentMenuTime = AppCore.nowMillis();
			AppCore.getInstance().logAt(5, "EVENT, phone RecentMenuClickHandle onclick");
			if (pmpos<0) pmpos = recentsList.getPositionForView ((View)v.getParent());
			if (pmpos<0 || pmpos>=PhoneService.recents.size()) { return; }
			
			phoneNumberField.getText().toString();
			String p_name = PhoneService.recents.get(pmpos).get(0);
			String p_number = PhoneService.recents.get(pmpos).get(1); 
			// A non-empty id from Call.getContactNameFromNumber is passed as contact_id and opens
			// the details as a contact. Otherwise the details open for the bare number with
			// is_contact "false".
			String ctID = Call.getContactNameFromNumber(p_number);
			if (ctID!=null && ctID.length()>=1) {

				AppCore.getInstance().logAt(5, "EVENT, Phone RecentMenuClickHandle(contact) ctID: " + ctID + "; name: " + p_name + "; nr: " +p_number);
				Intent intent=new Intent(getActivity(),ContactDetails.class);
				intent.putExtra( "contact_id" , ctID );	
				intent.putExtra( "is_contact" , "true");
				intent.putExtra( "name" , p_name ); 
				intent.putExtra( "number" , p_number ); 
				startActivity(intent);
			} else { 
				AppCore.getInstance().logAt(5, "EVENT, Phone RecentMenuClickHandle name: " + p_name + "; nr: " +p_number);
				Intent intent=new Intent(getActivity(),ContactDetails.class);
				intent.putExtra("is_contact" , "false");
				intent.putExtra("number" , p_number);
				startActivity(intent);
			}						
		} catch (Throwable e) {AppCore.getInstance().logException(2,"phone RecentMenuClickHandle", e); }		
	} 
	
	/**
	 * Builds a menu for one recents entry, with four items, or five when video is enabled. The
	 * video item sits at index 3 only in the five-item version, so the click handler matches on
	 * the label text instead of the index.
	 */
	public final void showRecentItemMenu(final int pmpos) {
		try {
			AppCore.getInstance().logAt(5, "EVENT, phone ListItemOptionsMenu click");
			if (pmpos<0 || pmpos>=PhoneService.recents.size()) { return; }
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			String p_name = PhoneService.recents.get(pmpos).get(0);
			final String p_number = PhoneService.recents.get(pmpos).get(1);
			builder.setTitle(p_name);

			final CharSequence[] items; 
			if (AppCore.getInstance().isVideoEnabled()) { items = new CharSequence[5]; 
					items[0] = getResources().getString(R.string.call).trim(); 
					items[1] = getResources().getString(R.string.send_message).trim(); 
					items[2] = getResources().getString(R.string.recent_unpin).trim();
					items[3] = getResources().getString(R.string.video_call).trim(); 
					items[4] = getResources().getString(R.string.recent_details).trim();
			} else { 
				items = new CharSequence[4]; 
				items[0] = getResources().getString(R.string.call).trim(); 
				items[1] = getResources().getString(R.string.send_message).trim(); 
				items[2] = getResources().getString(R.string.recent_unpin).trim();
				items[3] = getResources().getString(R.string.recent_details).trim();
			}
			// Labels are compared after trim, the same way the items were built. A label that
			// matches none of them is only logged.
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int item) {
					String selectedText = items[item].toString().trim();
					AppCore.getInstance().logAt(5, "EVENT, phone ListItemOptionsMenu onclick: "+selectedText);
					if 		(selectedText.equals(getResources().getString(R.string.call).trim()))              dialNumber(p_number, false);
					else if (selectedText.equals(getResources().getString(R.string.send_message).trim()))      startChat(p_number);
					else if (selectedText.equals(getResources().getString(R.string.recent_unpin).trim())) {
						// unpin the entry from the recents list
						try {
							List<List<String>> recents = PhoneService.recents;
							if (recents!=null && pmpos>=0 && pmpos<recents.size()) {
								String unpinName = PhoneService.recents.get(pmpos).get(0);
								String unpinNumber = PhoneService.recents.get(pmpos).get(1);
								if (unpinNumber!=null && unpinNumber.length()>=1) {
									String ctID = Call.getContactNameFromNumber(unpinNumber);
									// Unpinning happens only when the contact id parses to a
									// non-negative number and that contact is pinned; it then
									// marks recents as changed.
									if (AppCore.parseId(ctID,-1L)>=0L && AppCore.getInstance().isPinned(ctID)) {
										PhoneService.recentsChanged = true;
										AppCore.getInstance().setPinned(ctID, false);
									}
									// Contacts are loaded from the cached list for the current
									// user when they are not loaded yet, so matching quick-access
									// entries can be removed below.
									if (!PhoneService.contactsLoaded && AppCore.isListReady(AppCore.getInstance().getCurrentUserKey())) {
										PhoneService.contacts=AppCore.loadCachedList(AppCore.getInstance().getCurrentUserKey());
										PhoneService.contactsLoaded=true;
									}
									// Walking backwards lets removals leave the unvisited indexes
									// in place: matches at 2 and 5 remove 5 first, then 2.
									// Matching on column 1 ignores case, and each removal marks
									// both contacts and recents as changed.
									if (PhoneService.contacts!=null && PhoneService.contacts.size()>0)
									for (int i=PhoneService.contacts.size()-1;i>=0;i--) {
										String fixNr = PhoneService.contacts.get(i).get(1);
										if (fixNr!=null && fixNr.length()>=1 && fixNr.equalsIgnoreCase(unpinNumber)) {
											PhoneService.contacts.remove(i);
											PhoneService.contactsChanged = true;
											PhoneService.recentsChanged = true;
										}
									}
									// A forced reload runs only when something changed, either the
									// pin or a removed contact.
									if (PhoneService.recentsChanged) Repopulate();
								} else {
									AppCore.getInstance().logAt(2,"ERROR, UnpinFromRecents phone number is NULL");
									showToast(getResources().getString(R.string.error_recent_unpin));
								}
							} else { AppCore.getInstance().logAt(2,"ERROR, UnpinFromRecents invalid index: "+pmpos); }
						} catch (Throwable e) {AppCore.getInstance().logException(2,"phone UnpinFromRecents", e); }
					}
					else if (selectedText.equals(getResources().getString(R.string.video_call).trim()))        dialNumber(p_number, true);
					else if (selectedText.equals(getResources().getString(R.string.recent_details).trim()))    onRecentMenuClick(null, pmpos);
					else AppCore.getInstance().logAt(3, "ERROR, phone ListItemOptionsMenu - Undefined action for this value");			
				}});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Throwable e) {AppCore.getInstance().logException(2,"phone ListItemOptionsMenu", e); }
	}
	
	/**
	 * A phone2PhoneUrl that does not start with "*" after trimming is only shown as a message. The
	 * dialog prefills num into the second field. Both entries need at least two characters, the
	 * first one is checked first (err_msg_18 before err_msg_19), and both go to submitRequest.
	 */
	public final void showPhone2PhoneDialog(String num) {
    	try {
	    	if (AppInfo.phone2PhoneUrl.trim().indexOf("*")!=0) { AppCore.getInstance().showMessage(getActivity(),AppInfo.phone2PhoneUrl); return;}
	    	String title = getResources().getString(R.string.phone2phone_title);
	    	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());	    		
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.adialog_p2p,(ViewGroup) getRootView().findViewById(R.id.root_layout));
	    	final EditText inputA = (EditText) layout.findViewById(R.id.phoneA);
	    	final EditText inputB = (EditText) layout.findViewById(R.id.phoneB);
	    	if (num!=null && num.length()>0) inputB.setText(num);
	    	alert.setView(layout);
	    	alert.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
	    		@Override
	    		public final void onClick(DialogInterface dialog, int whichButton) {
	    			AppCore.getInstance().logAt(5, "EVENT, phone Phone2Phone ok onclick");
	    			String nr1 = inputA.getText().toString();
	    			String nr2 = inputB.getText().toString();
	    			if (nr1!=null && nr1.length()>=2) {
	    				if (nr2!=null && nr2.length()>=2) {
	    					AppCore.getInstance().submitRequest(AppInfo.phone2PhoneUrl,"", nr1,nr2, "", "Phone");
	    				} else showToast(getResources().getString(R.string.err_msg_19));
	    			} else showToast(getResources().getString(R.string.err_msg_18));
	    		}
	    	});
	    		
	    	alert.setNegativeButton(getResources().getString(R.string.btn_cancel), new Phone2PhoneCancelListener());
	    	AlertDialog ad = alert.create();
	    	ad.setTitle(title);
            ad.setIcon(R.drawable.dropdown);
	    	ad.show(); 	    		
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone Phone2Phone", e); }
    }
	
	/**
	 * Same as startPopulateTask, but forceRefresh is passed to loadRecents so the list is reloaded
	 * rather than reused.
	 */
	public final void Repopulate(){
    	try {
	    	populateTask = null;
	    	populateTask = new PopulateRecentsTask();
	    	populateTask.forceRefresh = true;
	    	populateTask.execute("");
	    	
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone Repopulate", e); }
    }
	
	public final void showRating(){
    	try {
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone ShowRatingWhyleType", e); }
    }
	
	/**
	 * Shows a long toast centred vertically, used for validation errors in the dialogs.
	 */
	public final void showToast(String msg)	{
    	try {
	    	Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
	    	toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	    	toast.show();
	    	
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone ShowToast", e); }
    }

	public final void startReconnect(){
    	try {
    		reConnectTask = null;
    		reConnectTask = new ReConnectTask();
    		reConnectTask.execute();
    		
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone ReConnect", e); }
    }

    /**
     * Static, so it holds no fragment reference. It reads PhoneService.instance on the main thread
     * in onPreExecute and does the blocking work on the worker thread.
     */
    public static final class ReConnectTask extends AsyncTask<Void, Void, Void> {
        public PhoneService service=null;
        @Override
        public final void onPreExecute() { try {
            AppCore.getInstance().logAt(5, "EVENT, phone ReConnectTask onPreExecute");
            service=PhoneService.instance;
        } catch (Throwable e) {AppCore.getInstance().logException(2,"phone ReConnectTask onPreExecute", e); }
        }
        @Override
        public final Void doInBackground(Void... v) { try { Thread.currentThread().setName("AsyncTask ReConnectTask");
            // The steps run in order: background init, SIP stack restart, prepareReconnect, then
            // reconnect on the CallSession2. Each is skipped when the object it needs is null.
            BackgroundInit.init();
        	if (service!=null) service.restartSipStack();
            if (service!=null) {
            	SipStack sipStack = service.sipStack;
            	if (sipStack!=null) {
            		sipStack.prepareReconnect();
            		CallSession2 stack = sipStack.stack;
            		if (stack!=null) stack.reconnect();
            	}
            }
        } catch (Throwable e) {AppCore.getInstance().logException(2,"phone ReConnectTask doInBackground", e); }
            return null;
        }
        @Override
        public final void onPostExecute(Void v) {
            try {
                // Posts a ReconnectTask to run 200 ms after the background work ends, on the
                // thread that runs onPostExecute.
                new Handler().postDelayed(new ReconnectTask(), 200L);
            } catch (Throwable e) {AppCore.getInstance().logException(2,"phone ReConnectTask onPostExecute", e); } 
        }
    }

    /**
     * Merges PhoneService.extraRecents into PhoneService.recents, picks the panel to show, and
     * rebuilds recentsData with one map per entry. It returns early when the quick access list is
     * off, for brand 49, or when the views are not bound yet. The step value is written into each
     * error log line.
     */
    public final void populateRecentsList() {
        // step is reported in the error log to show where the list building failed
        int step = 0;
        int limit;
        try {
        	if (AppCore.getInstance().getIntPref("quick_access_list", 1, false)==0) return;
			if (AppConfig.brandId == 49) return;
        	
        	AppCore.getInstance().reloadSettings();
        	
        	if (PhoneService.extraRecents!=null && PhoneService.extraRecents.size()>0) {
        		for (int i=0; i<PhoneService.extraRecents.size(); i++) {
        			List<String> extra = (List<String>) PhoneService.extraRecents.get(i);
        			if (extra!=null && extra.get(0)!=null && extra.get(1)!=null) {
        				// An extra entry is added only when both its name and number are set and
        				// no existing entry has the same number, ignoring case.
        				boolean found=false;
        				// skip numbers that are already in the list
        				for (int j=0; j<PhoneService.recents.size(); j++) {
        					if (PhoneService.recents.get(j)==null) continue; 
        					if (PhoneService.recents.get(j).get(1)==null) continue; 
        					if (PhoneService.recents.get(j).get(1).equalsIgnoreCase(extra.get(1))) {found=true; break;}
        				}
        				// Each new extra is inserted at index 0, so later extras end up before
        				// earlier ones: extras [A, B] and recents [C] give [B, A, C].
        				if (!found) PhoneService.recents.add(0, extra);
        			}
        		}
        	}
        	
        	step = 1;
        	
        	// limit is fixed here, after the merge, and the loop below indexes
        	// PhoneService.recents up to this count.
        	limit = (PhoneService.recents!=null && PhoneService.recents.size()>0)?PhoneService.recents.size():0;
        	
        	AppCore.getInstance().logAt(3, "EVENT, phone PopulateRecentsList started: "+ Integer.toString(limit));
        	
        	step = 3;
        	
        	if (recentsRow==null || dialpadRow1==null || dialpadRow2==null || dialpadRow3==null || dialpadRow4==null) {
        		AppCore.getInstance().logAt(2, "EVENT, phone PopulateRecentsList, stop because UI elements not are not yet initialized");
        		return;
        	}
        } catch (Throwable e) { 
        	AppCore.getInstance().logException(2,"phone PopulateRecentsList ("+step+")", e);
        	return;
        }

        boolean showDialpad = false;
        try {
        	// The keypad is shown only when there are no entries and the user last chose the
        	// keypad (state 1). In every other case the recents panel is shown, and a missing
        	// state preference is stored as "0".
        	if (limit<1 && AppCore.getInstance().getIntPref("dialpad_last_state", 0, false)==1) {
        		step = 5;
        		showDialpad = true;
        	} else {
        		if (AppCore.getInstance().getIntPref("dialpad_last_state", -1, false)<0) AppCore.getInstance().setPref("dialpad_last_state", "0");
        		step = 8;
        	}
        } catch (Throwable e) {
        	step = 4;
        	AppCore.getInstance().logException(2,"phone PopulateRecentsList ("+step+")", e);
        	return;
        }

        if (showDialpad) {
        	try {
        		recentsRow.setVisibility(View.GONE);
        		dialpadRow1.setVisibility(View.VISIBLE);
        		dialpadRow2.setVisibility(View.VISIBLE);
        		dialpadRow3.setVisibility(View.VISIBLE);
        		dialpadRow4.setVisibility(View.VISIBLE);
        	} catch (Throwable e) {
        		AppCore.getInstance().logException(2,"phone PopulateRecentsList ("+step+")", e);
        	}
        	return;
        }

        try {
            dialpadRow1.setVisibility(View.GONE);
    		dialpadRow2.setVisibility(View.GONE);
    		dialpadRow3.setVisibility(View.GONE);
    		dialpadRow4.setVisibility(View.GONE);
            recentsRow.setVisibility(View.VISIBLE);
            
            // With no entries the recents panel stays visible and recentsData is left as it was.
            if (limit<1) return;
        	
            step = 9;
            recentsData.clear();
            step = 10;
          
            // BLF enablement and the theme are read once, before the loop, instead of once per
            // row.
            boolean isBlfEnabled = AppCore.getInstance().isBlfEnabled();
            int itheme = AppCore.getInstance().getIntPref("theme",0,false);
            
    	    for (int i=0; i<limit; i++) {
    	    	step = 11;
    	    	
    	    	HashMap<String,Object> item = new HashMap<String,Object>();
    	    	String number = PhoneService.recents.get(i).get(1);
    	    	
    	    	step = 12;
    	    	// presence state, the part before "_#_"
                String presence = PhoneService.valueByKey.get(number);
                // The value stored for a number keeps only the part before "_#_", so "3_#_x"
                // becomes "3" and shows presence_orange. Values 0 to 5 each pick a drawable;
                // anything else, or no value, gives the spacer.
                if (presence!=null && presence.indexOf("_#_")>=0) presence = presence.substring(0, presence.indexOf("_#_"));
                Integer idrawablestatus;
                if (presence!=null && presence.length()>=1) {
                    if (presence.equals("0")) idrawablestatus = R.drawable.presence_offline;
                    else if (presence.equals("1")) idrawablestatus = R.drawable.presence_white;
                    else if (presence.equals("2")) idrawablestatus = R.drawable.presence_yellow;
                    else if (presence.equals("3")) idrawablestatus = R.drawable.presence_orange;
                    else if (presence.equals("4")) idrawablestatus = R.drawable.presence_red;
                    else if (presence.equals("5")) idrawablestatus = R.drawable.presence_green;
                    else idrawablestatus = R.drawable.spacer;
                } else idrawablestatus = R.drawable.spacer;
                item.put("presence", idrawablestatus);

    	    	String pname = PhoneService.recents.get(i).get(0);
    	   		item.put("name", pname );
    	    	
    	    	String blfhint = "";
    	    	// The number column is left empty when the name is only the number; the item-click
    	    	// handler then reads the name instead.
    	    	if (pname.equals(number)) item.put("number", "");
    	    	else item.put("number", number);
    	    	
    	    	if (isBlfEnabled) {
    	    		if (AppCore.getInstance().blfStates!=null && AppCore.getInstance().blfStates.containsKey(number)) {
    	    			String blfraw = AppCore.getInstance().blfStates.get(number).get(0);
    	    			blfhint = AppCore.getInstance().getBlfHint(blfraw);
    	    			String blfimgname = AppCore.getInstance().getBlfImageName(blfraw);
    	    			AppCore.getInstance().logAt(4, "EVENT, phone recentslist populate BLF for: " + number + "; state: " + blfraw);
    	    			int blfimgresource;
                        // An empty image name gives -1, and getIdentifier returns 0 for an unknown
                        // name. In both cases the blfimg and blfhint keys are left out of the row.
                        if (blfimgname.length()>0) blfimgresource = getResources().getIdentifier(blfimgname, "drawable", getActivity().getPackageName());
                        else blfimgresource = -1;
                        if (blfimgresource>0) {
                        	item.put("blfimg", blfimgresource);
                        	item.put("blfhint", blfhint);
                        }
    	    		} else {
    	    			item.put("blfimg", R.drawable.spacer);
    	    			item.put("blfhint", blfhint);
    	    		}
    	    	} else {
    	    		item.put("blfimg", R.drawable.spacer);
    	    		item.put("blfhint", blfhint);
    	    	}
    	    	
    	    	// Theme 22 uses the grey menu icon to match the grey buttons set in initDialpad.
    	    	item.put( "icon_menu", itheme==22?R.drawable.menu_grey:R.drawable.menu);
    	    		        	    	
    	    	recentsData.add(item);
    	    }
    	    
    	    step = 14;
            AppCore.getInstance().logAt(3, "EVENT, phone PopulateRecentsList finished");
        } catch (Throwable e) { 
        	AppCore.getInstance().logException(2,"phone PopulateRecentsList ("+step+")", e);
        }
    }

    /**
     * Returns the view inflated in onCreateView, which is null before that and after
     * onDestroyView. A null value is logged each time it is requested.
     */
    public final View getRootView() {
    	try {
    	if (rootView==null) { AppCore.getInstance().logAt(2, "ERROR, phone getFview main view is NULL");}
    	} catch (Throwable e) { AppCore.getInstance().logException(android.util.Log.DEBUG, "phone getFview", e); }
		return rootView;
    }
    
    /**
     * The hosting activity must be a TabAct. The cast result is kept in the static tabActivity,
     * and a failed cast lands in the catch, which returns null. The phone service is started if it
     * is not running.
     */
    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	try {
    	rootView = inflater.inflate(R.layout.phone, container, false);
    	
    	AppCore.getInstance().logAt(3, "EVENT, phone onCreateView");
    	tabActivity = (TabAct) getActivity();

        if (PhoneService.instance==null) AppCore.getInstance().startServiceIfNeeded(getActivity(),"phone onCreateView");
        
    	return rootView;
    	
    	} catch (Throwable e) { AppCore.getInstance().logException(android.util.Log.DEBUG, "phone onCreateView", e); }
    	return null;
	}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	
    	try {
    	super.onCreate(savedInstanceState);
	    
		PhoneService.uiStartTime = SystemClock.elapsedRealtime();
    	
    	current=this;
    	
        if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null) 
        	PhoneService.instance.sipStack.setIdle(false);
    	
    	AppCore.getInstance().logEvent("EVENT, phone onCreate", 5);
    	
    	// The account check is scheduled 2000 ms later only while disclaimerPending is below 1 and
    	// accountCheckState is below 2. Otherwise accountCheckState is raised to at least 1. After
    	// this, a stored validprovisioning of "true" sets provisionLevel 4 and provisionMode 2.
    	if (TabAct.disclaimerPending<1 && TabAct.accountCheckState<2) { try { new Handler().postDelayed(new AccountCheckTask(this),2000L); } catch (Throwable e) { AppCore.getInstance().logException(3,"phone CheckAccount", e); }  } else  if (TabAct.accountCheckState<1) TabAct.accountCheckState=1;

        //Test if provisioned
		if (AppCore.getInstance().getStringPref("validprovisioning",false).equals("true")) { AppConfig.provisionLevel=4; AppConfig.provisionMode=2; }
        
        // When the service has not started yet, startPending records that a start is still
        // expected.
        if (!PhoneService.serviceStarted) PhoneService.startPending=true;
    	
    	
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone create", e); }
	}

    @Override
    public final void onDestroyView() {
    	try {
            super.onDestroyView();
            rootView=null; 
            // The static tabActivity is cleared only if it still refers to this fragment's
            // activity, so another activity's registration survives.
            if (tabActivity==getActivity()) tabActivity=null;
    	} catch (Throwable e) {AppCore.getInstance().logException(android.util.Log.DEBUG,"phone onDestroyView", e); }
    }
	
    @Override
	public final void onDestroy() {
    	super.onDestroy();
    	try {
    		if (current==this) current=null;
    		PhoneService.phoneActive=false;
    		ReportFlags.exiting = true;
    		// Tasks are cancelled only when the activity is finishing; in every case the
    		// references are dropped. super.onDestroy runs outside the try, so its exceptions are
    		// not caught here.
    		if (populateTask!=null && getActivity().isFinishing()) { if (populateTask.getStatus().equals(AsyncTask.Status.RUNNING)) populateTask.cancel(false); }
    		populateTask = null;
    		if (reConnectTask!=null && getActivity().isFinishing()) { if (reConnectTask.getStatus().equals(AsyncTask.Status.RUNNING)) reConnectTask.cancel(false); }
    		reConnectTask = null;
    		
            AppCore.getInstance().logEvent("EVENT, phone destroyed", 5);

    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone onDestroy", e); }
	}

    /**
     * Inner class, so its callbacks use this fragment's getActivity and onRecentsPopulated. The
     * result is "ok" even when loadRecents threw, and null only when cancellation is seen.
     */
    public final class PopulateRecentsTask extends AsyncTask<String, Void, String> {
    	public boolean forceRefresh = false;
        @Override
        public final void onPreExecute() {}
        @Override
        public final String doInBackground(String... x) 
        { try { Thread.currentThread().setName("AsyncTask PopulateRecentsTask");
        BackgroundInit.init();
            // Cancellation is checked before and after the load, so a task cancelled in
            // onSaveInstanceState or onDestroy stops without delivering a result.
            if (isCancelled()) return null;
            AppCore.getInstance().loadRecents(getActivity(), false, forceRefresh);
            if (isCancelled()) return null;
        } catch (Throwable e) {AppCore.getInstance().logException(2,"phone PopulateTask doInBackground", e); } 
            return "ok";
        }
        @Override
        public final void onPostExecute(String x) {
            try {
        		// The list is rebuilt only while the screen is active. Otherwise only the progress
        		// indicator is hidden.
        		if (PhoneService.phoneActive && x!=null) onRecentsPopulated();
        		else { AppCore.getInstance().logAt(3, "EVENT, phone PopulateTask onPostExecute, activity has stopped"); AppCore.getInstance().hideProgress(getActivity()); }
            } catch (Throwable e) {AppCore.getInstance().logException(2,"phone PopulateTask onPostExecute", e); }
        }
    }
    
    /**
     * Runs on the main thread, either directly from initDialpad and the keypad toggle or from the
     * task's onPostExecute. It rebuilds recentsData, notifies and reattaches the adapter, and
     * hides the progress indicator in both branches.
     */
    public final void onRecentsPopulated() {	
        try {
        	if (PhoneService.phoneActive) {
	        	populateRecentsList();
	        	if (recentsList!=null) {
		        	recentsAdapter.notifyDataSetChanged(); 
		        	recentsList.setAdapter(recentsAdapter);
		        	recentsList.setTextFilterEnabled(false);
		        	recentsList.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener(){
	                	@Override
	                	public final boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
                     		showRecentItemMenu(position);
	                	return true;}});       
	        		AppCore.getInstance().logAt(5, "EVENT, phone recent list populated");
	        	} }
        	else { AppCore.getInstance().logAt(3, "EVENT, phone HandlePopulateRecentsList, activity has stopped"); }
        	AppCore.getInstance().hideProgress(getActivity());
        } catch (Throwable e) {AppCore.getInstance().logException(2,"phone PopulateTask onPostExecute", e); }
    }
    
    /**
     * Loads recents without forcing a refresh, so loadRecents may reuse what it already has.
     */
    public final void startPopulateTask() {
    	try {
	    	populateTask = null;
	    	populateTask = new PopulateRecentsTask();
	    	populateTask.execute("");
	    	
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone ExecPopulateTask", e); }
    }

    /**
     * Chooses the dial route from AppInfo.useVoip. A value of 0 or less always dials directly.
     * Modes 1 to 4 use VoIP when it is available or when the network level is high enough;
     * otherwise they dial directly when offline, and when online try the access number, then the
     * phone-to-phone dialog, then the callback. Positive values other than 1 to 5 always use VoIP.
     */
    public final void dialNumber(String number,boolean isvideocall) {
    	try {
		    AppCore.getInstance().logAt(5, "EVENT, phone HandleUsevoip number: "+number+"; isvideocall: "+Boolean.toString(isvideocall)+"; usevoip: "+Integer.toString(AppInfo.useVoip));
		    
		    if (AppInfo.useVoip > 0) {
		    	// Mode 1 asks isVoipAvailable, while modes 2, 3 and 4 require being online with a
		    	// network level above 1, above 0, or at least 0.
		    	if (AppInfo.useVoip == 1) {
		    		if (AppCore.isVoipAvailable(getActivity()))
			    	{
                        startCall(number, isvideocall);	
			    	} else {
			    		if (PhoneService.isOnline()==false) {
			    			AppCore.getInstance().dialDirect(number, getActivity());
			    		} else {
			    			// The access number and the target are joined with "[#]": access "100"
			    			// and number "123" give "100[#]123", which goes to dialDirect.
			    			if (AppInfo.accessNumber!=null && AppInfo.accessNumber.length()>0) AppCore.getInstance().dialDirect(AppInfo.accessNumber+"[#]"+number, getActivity());
			    			else if (AppInfo.phone2PhoneUrl!=null && AppInfo.phone2PhoneUrl.length()>0) showPhone2PhoneDialog(number);
			    			else startCallback(number, getActivity());  			    			
			    		}
			    	}
		    	} else if (AppInfo.useVoip == 2) {
		    		if (PhoneService.isOnline()==true && PhoneService.getNetworkLevel()>1) {
		    			startCall(number, isvideocall);	
			    	} else {
			    		if (PhoneService.isOnline()==false) {
			    			AppCore.getInstance().dialDirect(number, getActivity());
			    		} else {
			    			if (AppInfo.accessNumber!=null && AppInfo.accessNumber.length()>0) AppCore.getInstance().dialDirect(AppInfo.accessNumber+"[#]"+number, getActivity());
			    			else if (AppInfo.phone2PhoneUrl!=null && AppInfo.phone2PhoneUrl.length()>0) showPhone2PhoneDialog(number);
			    			else startCallback(number, getActivity());  			    			
			    		}
			    		
			    	}
		    	} else if (AppInfo.useVoip == 3) {
		    		if (PhoneService.isOnline()==true && PhoneService.getNetworkLevel()>0) {
		    			startCall(number, isvideocall);	
			    	} else {
			    		if (PhoneService.isOnline()==false) {
			    			AppCore.getInstance().dialDirect(number, getActivity());
			    		} else {
			    			if (AppInfo.accessNumber!=null && AppInfo.accessNumber.length()>0) AppCore.getInstance().dialDirect(AppInfo.accessNumber+"[#]"+number, getActivity());
			    			else if (AppInfo.phone2PhoneUrl!=null && AppInfo.phone2PhoneUrl.length()>0) showPhone2PhoneDialog(number);
			    			else startCallback(number, getActivity());  			    			
			    		}
			    	}
		    	} else if (AppInfo.useVoip == 4) {
		    		if (PhoneService.isOnline()==true && PhoneService.getNetworkLevel()>=0) {
		    			startCall(number, isvideocall);	
			    	} else {
			    		if (PhoneService.isOnline()==false) {
			    			AppCore.getInstance().dialDirect(number, getActivity());
			    		} else {
			    			if (AppInfo.accessNumber!=null && AppInfo.accessNumber.length()>0) AppCore.getInstance().dialDirect(AppInfo.accessNumber+"[#]"+number, getActivity());
			    			else if (AppInfo.phone2PhoneUrl!=null && AppInfo.phone2PhoneUrl.length()>0) showPhone2PhoneDialog(number);
			    			else startCallback(number, getActivity());  			    			
			    		}
			    	}
		    	}
		    	else
		    		if (AppInfo.useVoip == 5) {
			    		// Mode 5 needs only to be online for VoIP. Offline it still tries the
			    		// access number and the phone-to-phone dialog, uses the callback only when
			    		// a callback number is set, and otherwise dials directly.
			    		if (PhoneService.isOnline()==true) startCall(number, isvideocall); else {
			    			if (AppInfo.accessNumber!=null && AppInfo.accessNumber.length()>0) AppCore.getInstance().dialDirect(AppInfo.accessNumber+"[#]"+number, getActivity());
			    			else if (AppInfo.phone2PhoneUrl!=null && AppInfo.phone2PhoneUrl.length()>0) showPhone2PhoneDialog(number);
			    			else if (AppInfo.callbackNumber!=null && AppInfo.callbackNumber.length()>0) startCallback(number, getActivity());
			    			else AppCore.getInstance().dialDirect(number,getActivity());
			    		}
		    	} else startCall(number, isvideocall);
		    }
		    else AppCore.getInstance().dialDirect(number,getActivity());
        	
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone HandleUsevoip", e); }
    }
    
    /**
     * A saved call_access number is dialled at once. Otherwise the dialog offers numbers from a
     * string array, and "save and call" stores the choice and dials it.
     */
    public final void showCallAccessDialog() {
    	try {
	    	callAccessNumber = AppCore.getInstance().getStringPref("call_access",false);
	    	if (callAccessNumber.length()>0) { AppCore.getInstance().dialDirect(callAccessNumber,getActivity()); return; }
	    	
	    	AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
	    	String body1 = getResources().getString(R.string.callaccess_msg);
	    	alert.setMessage(body1);
	    
	    	// the array resource is looked up by the name stored in call_access_list
	    	String lst = getResources().getString(R.string.call_access_list).trim();
	    	int resArrayId = 0; int cd = 1;
	    	try {
	    	// The array is found by reflection: the trimmed name in call_access_list selects a
	    	// static int field of ResourceIds. If the lookup fails, the id becomes 0,
	    	// getStringArray throws into the outer catch, and no dialog appears.
	    	Field f12 = ResourceIds.class.getField(lst); cd = 2;
	    	resArrayId = f12.getInt(null); 
	    	} catch (Throwable e) {AppCore.getInstance().logException(3,"phone getResArrayId ("+Integer.toString(cd)+")", e); resArrayId = 0; }
	    	String[] values = getResources().getStringArray( resArrayId ); 
	    	if (values==null || values.length<=0) return;
	    	// selValues holds the number for each spinner row. For an entry with a comma, it is
	    	// the part before the first comma, so "1234,City" gives "1234". An entry without a
	    	// comma is kept as is, except at index 0 or 1 where the arrays_not_selected label
	    	// becomes "". Empty entries leave a null slot.
	    	final String[] selValues = new String[values.length]; String ls;
	    	for (int op=0; op<values.length; op++) {
	    		if (values[op]!=null && values[op].length()>0) if ((ls = values[op]).indexOf(",")>=0) { selValues[op] = ls.substring(0, ls.indexOf(",")); } else {
	    			if (op>1 || !values[op].equals(getResources().getString(R.string.arrays_not_selected))) selValues[op] = values[op];
	    			else selValues[op] = "";
	    		}
	    	}
	    	
	    	LinearLayout layout=new LinearLayout(getActivity());
	    	Spinner spinner = new Spinner(getActivity());
	    	
	    	ViewGroup.LayoutParams linearLayoutParams= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    	layout.setLayoutParams(linearLayoutParams);
	    	spinner.setLayoutParams(linearLayoutParams);
	    	layout.setPadding(10, 0, 10, 0);
	    	
	    	// The spinner shows the full entries while selValues holds the number at the same
	    	// index.
	    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
	    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(adapter);
	        
	        // callAccessNumber was emptied by the early return above unless it was already empty,
	        // so in practice the selection starts at row 0.
	        if (callAccessNumber!=null && callAccessNumber.length()>0) { for (int op=0; op<values.length; op++) {
    			if (callAccessNumber.equals(selValues[op])) { spinner.setSelection(op); break; }
    		} } else spinner.setSelection(0);
            for (int op=0; op<values.length; op++) {
            	adapter.add(values[op]);        		
    		}

	        layout.addView(spinner);	    	
	    	alert.setView(layout);
	    	    
		    // Nothing is dialled until a spinner change has set callAccessNumber. An empty choice
		    // only shows err_msg_22.
		    alert.setPositiveButton(getResources().getString(R.string.btn_save_and_call), new DialogInterface.OnClickListener() {
	    		@Override
	    		public final void onClick(DialogInterface dialog, int whichButton) {
	    			AppCore.getInstance().logAt(5, "EVENT, phone CallAccessNumber saveandcall onclick");
	    			if (callAccessNumber!=null && callAccessNumber.length()>0) {
		    			AppCore.getInstance().setPref("call_access", callAccessNumber);
		    			AppCore.getInstance().dialDirect(callAccessNumber,getActivity());
	    			} else showToast(getResources().getString(R.string.err_msg_22));
		    	}
		    });
		    
		    alert.setNegativeButton(getResources().getString(R.string.btn_cancel), new CallAccessNumberCancelListener());
		    
	    	AlertDialog ad = alert.create();
	    	ad.setTitle(getResources().getString(R.string.callaccess_title));
            ad.setIcon(R.drawable.dropdown);
	    	ad.show();	    
	    	
	    	// the first selection event comes from the initial setup and is ignored
	    	spinnerReady = false;
	    	// The first onItemSelected after the adapter is attached comes from the initial
	    	// selection. spinnerReady skips it, so only a later choice by the user sets
	    	// callAccessNumber.
	    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    			{
	    			@Override
	    			public final void onItemSelected(AdapterView<?> parent, View view,int position, long id)
	    			{	    		
	    				AppCore.getInstance().logAt(5, "EVENT, phone CallAccessNumber spinner onitemselected");
	    				if (spinnerReady) callAccessNumber = selValues[position];
	    				spinnerReady = true;
	    			}

	    			@Override
	    			public final void onNothingSelected(AdapterView<?> arg0) {}
	    			}
	    	);
	    } catch (Throwable e) { AppCore.getInstance().logException(2, "phone CallAccessNumber", e); }
	}    
	
    /**
     * Shared between showCallAccessDialog and its spinner and button listeners, which run after
     * the method has returned.
     */
    public boolean spinnerReady = false;
    public String callAccessNumber = "";
    
    /**
     * Owned by the fragment and shared by reference with recentsAdapter. It is changed only on the
     * main thread, by populateRecentsList and onPause, so the adapter always sees a consistent
     * list.
     */
    public final ArrayList<HashMap<String,Object>> recentsData = new ArrayList<HashMap<String, Object>>();
    
    /**
     * The number is normalised first. A chatMode of 0 or more only picks the chat type: 3 gives
     * apisms, 4 gives nativesms, 5 gives voipsms, and any other value gives voipchat.
     */
    public final void startChat(String num) {
    	try {
    		num = AppCore.normalizeNumber(num);
    		if (AppInfo.chatMode>=0) {
    			if (AppInfo.chatMode == 3) chatType = "apisms"; else if (AppInfo.chatMode == 4) chatType = "nativesms"; else if (AppInfo.chatMode == 5) chatType = "voipsms"; else chatType = "voipchat";
    		} else { 
    			// With a negative chatMode and a phoneActionUrl of at least 3 characters, a number
    			// that is 6 to 20 digits or spaces after its first "+" starts a phone action
    			// instead of a chat. "+123 456 789" becomes "123 456 789" and matches.
    			if (AppInfo.phoneActionUrl!=null && AppInfo.phoneActionUrl.length()>=3) {
    				String s0 = num.indexOf("+")>=0?num.substring(num.indexOf("+")+1,num.length()):num;
    				if (s0.matches("^[0-9 ]{6,20}$")) { 
    					AppCore.getInstance().startPhoneAction(getActivity(), "phone", num, false);
    					return;
    				}
    			} chatType = "voipchat";
    		}
    		openChatActivity(num, "");
    		
    	} catch (Throwable e) {AppCore.getInstance().logException(2,"phone StartChat", e); }
    }

    /**
     * Brand 51 opens a web page and no chat screen.
     */
    public final void openChatActivity(String num, String txt) {
		try {
			if(AppConfig.brandId == 51){
				AppCore.getInstance().openWebPage(getActivity(),"http://www.chat-provider.example/#sp-bottom","Chat");
				return;
			}
			AppCore.getInstance().logAt(4, "EVENT, phone StartChatActivity");
			// A non-empty number opens the chat with chatType as the action, the number as both
			// party and display name, and txt as the message. An empty number opens the inbox
			// list.
			if (num != null && num.length() > 0) {
				Intent i = new Intent(getActivity(), Chat.class);
				i.putExtra("action", chatType);
				i.putExtra("tofrom", num);
				i.putExtra("tofromname", num);
				i.putExtra("message", txt);
				startActivity(i);
			} else startActivity(new Intent(getActivity(), ChatInboxList.class));
		} catch (Throwable e) {
			AppCore.getInstance().logException(2, "phone StartChatActivity", e);
		}
	}

}
