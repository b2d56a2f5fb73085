/*
 * Shows the detail screen for one address-book contact, or for a bare number that is not a
 * contact. The screen lists the numbers with call, message and video rows, presence icons and
 * profile status, plus an options menu for edit, block, BLF, shortcuts, history and calling all
 * numbers. onResume hides the dynamic rows, then fills the static numbers and sipNumbers arrays,
 * either at once when productType is 73 or through PopulateDataTask on a worker thread.
 * populateData then binds the rows to those arrays, and clicks go through callViaUsevoip,
 * startChat or pickNumber. Most state is static and shared between the activity, the task and the
 * menu, so the order onCreate, onResume, task completion and populateData matters.
 */
package com.lanmelio.mizudroid.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import opus.AppInfo;

import app.tunnel.BackgroundInit;
import app.tunnel.AppConfig;

import com.tvisiavoip.android.app.R;

import logging.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import p.PermissionRequester;
import q.PermissionChecker;

import app.log.DialpadFragment;
import app.log.AppCore;
import app.log.ContactListFragment;

/**
 * Screen state sits in two places. Static fields hold the contact identity, the loaded number
 * arrays and views that the background task and the menu reach without an activity reference.
 * Instance fields hold per-screen values such as blfNumbers and usernamesUnique, which
 * populateData rebuilds.
 */
public class ContactDetails extends MyBaseActivity
{
	/**
	 * Set to the contact name in onCreate, then rewritten by populateData with either the name or,
	 * for a non-contact, the passed number.
	 */
	public TextView nameView = null;
	/**
	 * Taken from the "name" extra and reused as the dialog title and as the name extra handed to
	 * the edit, call and chat screens.
	 */
	public static String contactName = "";
	/**
	 * Set by startChat just before startChatActivity and sent as the "action" extra; startChat
	 * sets it to "apisms", "nativesms", "voipsms" or "voipchat".
	 */
	public String chatAction = "";

	/**
	 * Written by PopulateDataTask.doInBackground and read in onPostExecute to decide whether the
	 * star shows as on.
	 */
	public static boolean isFavorite;
 	/**
 	 * Static so the static nested task can reach it in onPostExecute; onDestroy resets it to the
 	 * off image and hides it until the next load finishes.
 	 */
 	public static ImageButton favoriteButton = null;
	public ImageButton inviteButton = null;
	/**
	 * Shown by onPostExecute when the contact is blocked and toggled directly by menu item 6.
	 */
	public static ImageView blockedIcon = null;
	/**
	 * blfIcon and blfHint are cleared and hidden when BLF is switched off through menu item 8 and
	 * again in onDestroy.
	 */
	public static ImageView blfIcon = null;
	public static TextView blfHint = null;
	/**
	 * Made visible by populateData only when the SIP stack returns a non-empty property for one of
	 * the contact's numbers.
	 */
	public TextView profileStatusView = null;
	/**
	 * Shows a per-contact presence override as "(Status)", read from the "upresence_" preferences;
	 * onDestroy sets it to null.
	 */
	public TextView presencePerContactView = null;

	/**
	 * From the "contact_id" extra. It is the key for blocking, favorites, delete, native edit,
	 * email lookup and, for productType 73, the tagMap lookup in onResume.
	 */
	public static String contactId = "";
	/**
	 * Each row holds the number in column 0 and a phone type, as an integer string, in column 1;
	 * the productType 73 path also puts the contact id in column 2. PopulateDataTask replaces the
	 * array, and for a non-contact it sets the array to null.
	 */
	public static String[][] numbers = null; //number, type
	/**
	 * Only column 0, the address, is read in this class; every SIP row gets the type_sip label
	 * whatever its other columns hold.
	 */
	public static String[][] sipNumbers = null; //number, type
	/**
	 * The "number" extra, used for non-contacts, as the fallback when a contact has no usable
	 * number, and for history lookup; onDestroy empties it.
	 */
	public static String number = "";
	/**
	 * False only when the "is_contact" extra is exactly "false"; a missing or any other value
	 * counts as a contact.
	 */
	public static boolean isContact = true;

	/**
	 * Built by callAll. firstNumber is the first raw entry of numbers, or of sipNumbers if numbers
	 * is empty, and allNumbers is the comma-joined rest.
	 */
	public String firstNumber = "";
	public String allNumbers = "";

	/**
	 * Kept so onDestroy can detach the activity from the task and cancel it when the screen is
	 * finishing.
	 */
	public PopulateDataTask populateTask = null;
	
	/**
	 * The latest created screen. onDestroy clears it only if it still points to itself, so a newer
	 * screen that has already replaced it is not wiped. startChatActivity and sendInvite read it.
	 */
	public static ContactDetails instance = null;

	/**
	 * Comma-separated list of the contact's numbers with dashes and parentheses removed, built by
	 * populateData. It is reset in onResume, onStop and onDestroy because populateData only
	 * appends. A non-empty value is needed for the BLF menu item.
	 */
	public String blfNumbers = "";
	/**
	 * Raw list of String: the deduplicated, dash- and parenthesis-stripped numbers that
	 * populateData actually showed. The history action and the presence dialog read it, and a
	 * non-empty list adds the history menu entry.
	 */
	public ArrayList usernamesUnique = null;

	/**
	 * The phone-type codes that populateData compares column 1 against to pick a label. If
	 * reflection fails partway, the fields not yet assigned stay at the int default of 0.
	 */
	public static int homeType; //=1;
	public static int mobileType; //=2;
	public static int workType; //=3;
	public static int otherType; //=7
	public static int faxHomeType; //=5
	public static int faxWorkType; //=4
	public static int pagerType; //=6

	static {
		// Reads the constants by reflection so this class still loads where the Phone contract
		// class is absent; older platforms get the hard-coded values in the else branch.
		if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.ECLAIR) {
			try {
				Class cls = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
				homeType = (Integer) cls.getField("TYPE_HOME").get(cls);
				mobileType = (Integer) cls.getField("TYPE_MOBILE").get(cls);
				workType = (Integer) cls.getField("TYPE_WORK").get(cls);
				otherType = (Integer) cls.getField("TYPE_OTHER").get(cls);
				faxHomeType = (Integer) cls.getField("TYPE_FAX_HOME").get(cls);
				faxWorkType = (Integer) cls.getField("TYPE_FAX_WORK").get(cls);
				pagerType = (Integer) cls.getField("TYPE_PAGER").get(cls);
			} catch (Throwable e1) {
				// A failure is only logged; type labels may then fall back to the "other" text in
				// populateData.
				AppCore.getInstance().log(3,"ERROR, contactdetails Throwable at contacts class loader: "+e1.toString());
			}
		} else {
			// Same numeric values as the commented defaults beside each field declaration.
			homeType = 1;
			mobileType = 2;
			workType = 3;
			otherType = 7;
			faxHomeType = 5;
			faxWorkType = 4;
			pagerType = 6;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// One catch covers the whole setup, so a failure, for example a null extras bundle, is
		// logged and leaves the screen partly initialised rather than crashing.
		try {
			super.onCreate(savedInstanceState);


			// Published before the layout is inflated, so sendInvite and startChatActivity, which
			// go through the static field, see this screen.
			ContactDetails.instance = this;

			// AppCore activity setup and the title are applied before setContentView, and the
			// theme after it, so theming acts on the inflated views.
			AppCore.getInstance().setupActivity(this);
			AppCore.getInstance().applyTitle(this,"");
			setContentView(R.layout.contact_details);
			AppCore.initActivity(this);			
			AppCore.getInstance().applyTheme(this);

			// Together with onPostExecute's check, a true value here lets the loaded data be bound
			// into the views.
			PhoneService.appInForeground = true;
			AppCore.getInstance().logEvent("EVENT, contactdetails created",5);
			
			LinearLayout background = (LinearLayout) findViewById(R.id.ctdetails_numpadbg);
			AppCore.getInstance().applyBackground(this,background, 1);

			// getExtras() can be null when the screen is started without extras; the unboxed
			// getString calls would then throw into the outer catch.
			Bundle bundle = this.getIntent().getExtras();
	        contactId = bundle.getString("contact_id");
	        String id = bundle.getString("id");
	        contactName = bundle.getString("name");
	        // Only the literal string "false" marks a non-contact; compare the field comment on
	        // isContact.
	        String a = bundle.getString("is_contact");
	        if (a != null && a.equals("false")) isContact = false;
	        	else isContact = true;
	        number = bundle.getString("number");
	        
			nameView = (TextView) findViewById(R.id.name);
			nameView.setText(contactName);
			profileStatusView = (TextView) findViewById(R.id.profile_status);
			presencePerContactView = (TextView) findViewById(R.id.presence_per_contact);

	        // The static views are looked up again for each new screen, so they point at this
	        // layout rather than at a destroyed one.
	        favoriteButton = (ImageButton) findViewById(R.id.btn_ct_favorite);
	        inviteButton = (ImageButton) findViewById(R.id.btn_ct_invitecontact);
	        blfIcon = (ImageView) findViewById(R.id.img_ct_blf);
			blfHint = (TextView) findViewById(R.id.hint_blf);

			// The star behaviour is handled by ContactDetailsStarClickListener.
			favoriteButton.setOnClickListener(new ContactDetailsStarClickListener() );

			// The invite button sends an email invitation through sendInvite; errors are logged
			// inside the listener so a click cannot crash the screen.
			inviteButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {				
					try {
						sendInvite();
					} catch (Throwable e) {
						AppCore.getInstance().logError(3,"contactdetails setOnClickListenerB",e);	
					}
			   }	
			 });
			
			// Looked up last, so if an earlier step throws, the static still refers to the
			// previous screen's view.
			blockedIcon = (ImageView) findViewById(R.id.img_ct_blocked);
			
		} catch (Throwable e) {
			AppCore.getInstance().logException(2,"contactdetails create",e);	
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration configuration)
	{
		try {
			// Only forwards the change; no layout is rebuilt here, so the current rows and
			// listeners stay as they are.
			super.onConfigurationChanged(configuration);
		} catch (Throwable e) {
			AppCore.getInstance().logException(3,"contactdetails onConfigurationChanged",e);
		}
	}

	@Override
	public final void onDestroy()
	{
		try {
			super.onDestroy();

		// Compared first so that a newer screen that has already set instance is not wiped by this
		// older one being destroyed.
		if (instance == this) instance = null;

		// Nulling activity makes onPostExecute skip populateData. cancel(false) is only requested
		// when the screen is really finishing; it lets doInBackground run on until its next
		// isCancelled check, and a cancelled AsyncTask gets onCancelled instead of onPostExecute.
		if(populateTask != null) {
			populateTask.activity = null;
			if (this.isFinishing()) populateTask.cancel(false);
		}

		// The static BLF icon and hint are reset to the blank spacer and hidden so the next screen
		// starts without a stale indicator.
		if (blfIcon != null) {
			blfIcon.setImageResource(R.drawable.spacer);
			blfIcon.setVisibility(View.GONE);
		}

			if( blfHint != null ) {
				blfHint.setText("");
				blfHint.setVisibility(View.GONE);
			}

		// The star is reset to off here and hidden below; onPostExecute shows it again once
		// favorite state is known.
		if (ContactDetails.favoriteButton != null) ContactDetails.favoriteButton.setImageResource(R.drawable.btn_star_off_normal_holo_light);

		PhoneService.appInForeground = false;
		
  		this.blfNumbers="";

		if (ContactDetails.favoriteButton != null) ContactDetails.favoriteButton.setVisibility(View.INVISIBLE);

		if(populateTask != null) {
			populateTask.activity = null;
			if (this.isFinishing()) populateTask.cancel(false);
		}

  		if( profileStatusView != null ) {
			profileStatusView.setText("");
			profileStatusView.setVisibility(View.GONE);
		}
		// Cleared before being dropped so nothing holding the list keeps the old numbers;
		// populateData creates a new list.
		if (usernamesUnique != null) usernamesUnique.clear();
		usernamesUnique = null;
  		// The static number is emptied so a later screen does not fall back to this contact's
  		// number.
  		number = "";

		if (presencePerContactView != null) presencePerContactView.setText("");
		// After this the field is null, so later code that reads it must run before a newer
		// screen's onCreate sets it again.
		presencePerContactView = null;

		AppCore.getInstance().logEvent("EVENT, contactdetails destroyed",5);

		} catch (Throwable e) {
			AppCore.getInstance().logException(3,"contactdetails onDestroy",e);	
		}
	}

	@Override
	public final void onPause() {
		try {
			super.onPause();

			PhoneService.appInForeground = true;
			
			AppCore.getInstance().logEvent("EVENT, contactdetails paused",5);
		} catch (Throwable e) {
			AppCore.getInstance().logException(3,"contactdetails onPause",e);	
		}
       }    

	@Override
	public final void onResume() {
		// super.onResume runs outside the try, so a failure there is not caught here.
		super.onResume();
		try {
			PhoneService.appInForeground = true;
			
			// The resume time is recorded on the shared service for code outside this class that
			// times foreground sessions.
			PhoneService.createdTime = SystemClock.elapsedRealtime();
			
			AppCore.getInstance().logEvent("EVENT, contactdetails resumed",5);

	// Hides dynamic rows 1 to 20 (layout_N and message_N), looked up by resource name, so rows
	// filled for a contact with more numbers do not stay visible.
	for(int i=1;i<21;i++)  {
	LinearLayout r = (LinearLayout) findViewById(AppCore.getResourceId("layout_"+Integer.toString(i)));
	LinearLayout c = (LinearLayout) findViewById(AppCore.getResourceId("message_"+Integer.toString(i)));
	if (r!=null) r.setVisibility(View.GONE);
	if (c!=null) c.setVisibility(View.GONE);
	}

  	LinearLayout row;

  		// Save, edit and delete start hidden; populateData shows the ones that fit a contact or a
  		// non-contact.
  		LinearLayout save =(LinearLayout) findViewById(R.id.layout_save);
		AppCore.getInstance().applyLayoutTheme(this,save, 0);
  		LinearLayout edit =(LinearLayout) findViewById(R.id.layout_edit);
		AppCore.getInstance().applyLayoutTheme(this,edit, 0);
  		LinearLayout delete =(LinearLayout) findViewById(R.id.layout_delete);
		AppCore.getInstance().applyLayoutTheme(this,delete, 0);

		save.setVisibility(View.GONE);
		edit.setVisibility(View.GONE);
		delete.setVisibility(View.GONE);

  		// The single-number rows also start hidden; populateData shows them for a non-contact or
  		// when there is at most one distinct number.
  		LinearLayout call =(LinearLayout) findViewById(R.id.layout_call);
		AppCore.getInstance().applyLayoutTheme(this,call, 0);
		LinearLayout message =(LinearLayout) findViewById(R.id.layout_message);
		AppCore.getInstance().applyLayoutTheme(this,message, 0);
		LinearLayout video =(LinearLayout) findViewById(R.id.layout_vid);
		AppCore.getInstance().applyLayoutTheme(this,video, 0);
		if (call != null) call.setVisibility(View.GONE);
		if (message != null) message.setVisibility(View.GONE);
		if (video != null) video.setVisibility(View.GONE);

		// Emptied because populateData only appends to this list.
		this.blfNumbers="";
		
		  // For productType 73 the numbers come from ContactListFragment.tagMap keyed by
		  // contactId, typed as mobile, and are bound at once on the main thread. sipNumbers keeps
		  // whatever the last load left.
		  if (AppConfig.productType == 73) {
			  numbers = new String[1][3];
			  numbers[0][0] = ContactListFragment.tagMap.get(contactId);
			  numbers[0][1] = Integer.toString(mobileType);
			  numbers[0][2] = contactId;
			  populateData();
		  } else {
			  // Otherwise a fresh task is made on each resume. activity is set before execute so
			  // onPostExecute can call populateData on this screen.
			  populateTask = new PopulateDataTask();
			  populateTask.activity = this;
			  populateTask.execute(this);
		  }
		
	    } catch (Throwable e1) {
			AppCore.getInstance().logException(2,"contactdetails onResume",e1);	
		}
	}

	@Override
	public final void onRestart() {
		try {
			super.onRestart();
			PhoneService.appInForeground = true;
			AppCore.getInstance().logEvent("EVENT, contactdetails restarted",5);
		} catch (Throwable e) {
			AppCore.getInstance().logException(3,"contactdetails onRestart",e);	
		}
	}   
	
	@Override
	public final void onStop() {
		try {
			super.onStop();
			PhoneService.appInForeground = true;
			AppCore.getInstance().logEvent("EVENT, contactdetails stopped",5);
				this.blfNumbers = "";
		} catch (Throwable e) {
			AppCore.getInstance().logException(3,"contactdetails onStop",e);	
		}
	}

	@Override
	public final void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Forwards the trim level with this screen's tag to the running service, if any; nothing
		// is released here.
		if(PhoneService.instance!=null)	PhoneService.instance.onTrimMemoryRestart(level,"contactdetails");
	}

	@Override
	public final void onUserInteraction() {
		try {
			// Each touch or key press updates the shared idle timestamp that the service reads.
			PhoneService.lastIdleTime = SystemClock.elapsedRealtime();
		} catch (Throwable e) {
			AppCore.getInstance().logException(3,"contactdetails onUserInteraction",e);	
		}
	}
	
	@Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every prepare, after menu.clear(), because block, BLF and history
        // titles depend on state that changes while the screen is open. Each item id maps to a
        // case in onMenuItemSelected, and the third argument sets the order.
        super.onPrepareOptionsMenu(menu);
		try {

			menu.clear();

			// i starts at 1 and grows by the total entries in numbers and sipNumbers. The call,
			// message and video items appear only while it stays 1. Example: a non-contact gives
			// both arrays null, so i is 1 and Call shows; a contact with 2 numbers gives i of 3,
			// so Call is left to the rows. productType 73 skips the counting, so i stays 1.
			int i=1;
			if (AppConfig.productType != 73) {

            // Id 0 edits an existing contact and id 10 saves a non-contact as a new one, at the
            // same position.
            MenuItem itemEdit =(isContact)? menu.add(0, 0, 10, R.string.menu_edit_contact) : menu.add(0, 10, 10, R.string.menu_add_edit_ct_save);
            itemEdit.setIcon(null);
 
            // Id 6 toggles blocking; its title is chosen from the current block state each time
            // the menu opens.
            MenuItem itemBlock = menu.add(0, 6, 20, (AppCore.getInstance().isBlocked(ContactDetails.contactId))? R.string.menu_unblock_contact : R.string.menu_block_contact);
	        itemBlock.setIcon(null);

			// Delete, id 1, is offered only for real contacts.
			if (isContact) {
				MenuItem itemDel = menu.add(0, 1, 50, R.string.menu_delete_contact);
				itemDel.setIcon(null);
			}
			
			if (numbers!=null) i += numbers.length;
			if (sipNumbers!=null) i += sipNumbers.length;
			}
	
			if (i==1) {
			    MenuItem item1 = menu.add(0, 2, 70, R.string.menu_call);
		 	    item1.setIcon(null);

				// AppCore prepares call UI state before the message and video items are decided.
				AppCore.getInstance().prepareCallUi();
			    MenuItem item2 = menu.add(0, 3, 80, R.string.menu_message );
				item2.setIcon(null);

				if (AppCore.getInstance().isVideoAvailable())
				{
			     MenuItem item3 = menu.add(0, 4, 90, R.string.menu_videocall );
				 item3.setIcon(null);
				}
			}

	    // File transfer, id 9, is always offered; pickNumber decides which number is used.
	    MenuItem item7 = menu.add(0, 9, 110, R.string.menu_filetransfer );
		item7.setIcon(null);

		// Per-user presence, id 11, needs presence enabled both in the build config and at run
		// time.
		if (AppConfig.enablePresence > 0 && AppCore.getInstance().isPresenceEnabled()) {
			MenuItem item10 = menu.add(0, 11, 120, R.string.menu_presence_per_user );
			item10.setIcon(null);
		}

		// The BLF item, id 8, needs blfNumbers, so it shows only after populateData has run; its
		// title flips between enable and disable from the current state.
		if (AppConfig.enablePresence > 0 && AppCore.getInstance().isBlfAvailable() && blfNumbers.length() > 0) {
		    MenuItem item11 =(AppCore.getInstance().isBlfEnabled(blfNumbers))? menu.add(0, 8, 130, R.string.menu_disable_blf) : menu.add(0, 8, 130, R.string.menu_enable_blf);
		 	item11.setIcon(null);
		}

		//call history filtered by this contact
		if (usernamesUnique!=null && usernamesUnique.size() > 0) {
			MenuItem item12 = menu.add(0, 15, 140, R.string.current_ct_history );
			item12.setIcon(null);
		} else if (number!=null && number.length() > 0) {
			MenuItem item13 = menu.add(0, 15, 140, R.string.current_ct_history );
			item13.setIcon(null);
		}

		// Native edit, id 7, is offered for contacts outside productType 73 unless the contact
		// edit mode is 1.
		if ((AppConfig.productType != 73) && isContact)
		{
		  if (AppCore.getInstance().getContactEditMode() != 1) {
			MenuItem item4 = menu.add(0, 7, 150, R.string.ct_native_edit);
			item4.setIcon(null);
		  }
		}
		 
			// The shortcut items show from SDK 26 up, matching createShortcut.
			if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.O) {
				MenuItem item5 = menu.add(0, 13, 160, R.string.menu_shortcut_call);
				item5.setIcon(null);
				MenuItem item6 = menu.add(0, 14, 170, R.string.menu_shortcut_msg);
				item6.setIcon(null);
			}

			// Call-all, id 5, appears only when the contact has more than one distinct number
			// after stripPhone.
			if (canCallAll()) {
				MenuItem item8 = menu.add(0, 5, 200, R.string.call_all);
				item8.setIcon(null);
			}

	      return true;
		} catch (Throwable e) {
			// On failure the menu is left as built so far and false is returned.
			AppCore.getInstance().logException(3,"contactdetails onCreateOptionsMenu",e);	
		}
		return false;
    }

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		try {
			// This local shadows the static field, which is why the non-contact branches write
			// ContactDetails.number explicitly.
			String number = "";
	        switch (item.getItemId()) {

	            case 0:
				editContact();
				return true;
	            case 1:
				confirmDeleteContact();
				return true;
	            // Call, message and video, ids 2 to 4, use the first number, falling back to the
	            // first SIP entry; a contact with neither does nothing. A non-contact uses the
	            // passed number.
	            case 2:
				if (isContact) {
					if (numbers!=null && numbers.length > 0) number = numbers[0][0];
					else if (sipNumbers!=null && sipNumbers.length > 0) number = sipNumbers[0][0];
					else return true;
				} else {
					number = ContactDetails.number;
				}
				callViaUsevoip(number,"",false);
				return true;
	            case 3:
				if (isContact) {
					if (numbers!=null && numbers.length > 0) number = numbers[0][0];
					else if (sipNumbers!=null && sipNumbers.length > 0) number = sipNumbers[0][0];
					else return true;
				} else {
					number = ContactDetails.number;
				}
				startChat(number);
				return true;
	            case 4:
				if (isContact) {
					if (numbers!=null && numbers.length > 0) number = numbers[0][0];
					else if (sipNumbers!=null && sipNumbers.length > 0) number = sipNumbers[0][0];
					else return true;
				} else {
					number = ContactDetails.number;
				}
				callViaUsevoip(number,"",true);
				return true;
	            case 5:
				callAll();
				return true;
	            // The icon is updated before AppCore changes the stored block state, and the next
	            // menu prepare reads that state for the title.
	            case 6:
                if (AppCore.getInstance().isBlocked(ContactDetails.contactId)) {
				  blockedIcon.setVisibility(View.INVISIBLE);
				  AppCore.getInstance().unblockContact(ContactDetails.contactId);
				} else {
				  blockedIcon.setVisibility(View.VISIBLE);
				  AppCore.getInstance().blockContact(ContactDetails.contactId);
				}
				return true;
	            case 7:
	            // The native editor opens and this screen finishes, so it is rebuilt from fresh
	            // data when reopened.
	            AppCore.getInstance().openNativeEdit(this, ContactDetails.contactId);
				finish();
				return true;
	            case 8:
                // Turning BLF off clears the indicator. Turning it on also marks the contact as a
                // favorite and lights the star, so BLF contacts are always favorites too.
                if (AppCore.getInstance().isBlfEnabled(blfNumbers)) {
					AppCore.getInstance().removeBlf(blfNumbers);
					if( blfIcon != null ) {
						blfIcon.setImageResource(R.drawable.spacer);
						blfIcon.setVisibility(View.GONE);
					}
					if( blfHint != null ) {
						blfHint.setText("");
						blfHint.setVisibility(View.GONE);
					}
				} else {
					AppCore.getInstance().addBlf(blfNumbers);
					AppCore.getInstance().setFavorite(ContactDetails.contactId, true);
					favoriteButton.setImageResource(R.drawable.btn_star_on_normal_holo_light);
				}
				return true;
	            case 9:
				pickNumber("filetransf");
				return true;
	            case 10:
				saveContact();
				return true;
	            case 11:
				showPresencePerUserDialog();
				return true;
	            case 13:
				pickNumber("call_shortcut");
				return true;
	            case 14:
				pickNumber("message_shortcut");
				return true;
	            case 15:
				showCurrentContactHistory();
				return true;
	        }

	        // Any id not handled here goes to the base activity.
	        return super.onMenuItemSelected(featureId, item);
 
		} catch (Throwable e) {
			AppCore.getInstance().logException(3,"contactdetails onMenuItemSelected",e);	
		}
		return false;
    }

	public final void confirmDeleteContact()
	{
		try {
		String title = getResources().getString(R.string.menu_delete_contact);
		String message =  getResources().getString(R.string.delete_contact_alert);
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by back or by tapping outside; only OK or Cancel closes
		// it.
		builder.setMessage(message)
			   .setCancelable(false)
			   .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			           @Override
			           public void onClick(DialogInterface dialog, int id) {
			        	   try {

			        		   // The screen finishes whether or not AppCore reports success; only
			        		   // the toast and the log line differ.
			        		   if (AppCore.getInstance().deleteContact(ContactDetails.this,ContactDetails.contactId)) {
			        			   showToast(ContactDetails.this.getResources().getString(R.string.contact_deleted));
			        			   AppCore.getInstance().log(3,"EVENT, contactdetails DeleteContact - contact("+ContactDetails.contactId+") deleted successfully B");
			        		   } else {
			        			   AppCore.getInstance().log(3,"ERROR, contactdetails DeleteContact - contact("+ContactDetails.contactId+") could not be deleted B");
			        		   }

			  				finish();
			  			} catch (Throwable e) {
			  				AppCore.getInstance().logException(2,"contactdetails DeleteContact B",e);		
			  			}
			           }
			       })
			   .setNegativeButton(getResources().getString(R.string.btn_cancel), new ContactDetailsCancelClickListener());
			AlertDialog alertss = builder.create();
			alertss.setTitle(title);
			alertss.setIcon(R.drawable.icon_warning);
			alertss.show();
		} catch (Throwable e) {
			AppCore.getInstance().logException(3,"contactlist DeleteContactAlert",e);	
		}
    }
	
	public final void callAll()
	{
		try {
			// First pass: count distinct numbers using stripPhone, so formatting variants of one
			// number count once.
			ArrayList numbers2 = new ArrayList();
			boolean b = false;
			if (ContactDetails.numbers!=null && ContactDetails.numbers.length>0) {
				for (int i=0; i<ContactDetails.numbers.length; i++) {
					String number = stripPhone(ContactDetails.numbers[i][0]);
					b = false;
					for (int a=0; a<numbers2.size(); a++) {
						if (((String)numbers2.get(a)).equals(number)) b = true;
					}
					if (b) continue;
					numbers2.add(number);
				}
			}
			if (ContactDetails.sipNumbers!=null && ContactDetails.sipNumbers.length>0) {
				for (int i=0; i<ContactDetails.sipNumbers.length; i++) {
					String number = stripPhone(ContactDetails.sipNumbers[i][0]);
					b = false;
					for (int a=0; a<numbers2.size(); a++) {
						if (((String)numbers2.get(a)).equals(number)) b = true;
					}
					if (b) continue;
					numbers2.add(number);
				}
			}
			// Only with two or more distinct numbers are the raw entries joined. Example: numbers
			// "555-0100", "5550100" and "555-0199" give 2 distinct numbers, so firstNumber becomes
			// "555-0100" and allNumbers "5550100,555-0199" before the trailing comma is removed;
			// the raw list itself is not deduplicated.
			if (numbers2.size()>1) {		
				AppCore.getInstance().log(5,"EVENT, contactdetails PopulateData layoutcall onclick");
				firstNumber = "";
				allNumbers = "";
				if (ContactDetails.numbers!=null && ContactDetails.numbers.length > 0) {
					for (int i=0; i<ContactDetails.numbers.length; i++) {
							if (firstNumber.length()<=0) firstNumber = ContactDetails.numbers[i][0];
							else allNumbers += ContactDetails.numbers[i][0]+",";
					}
				}
				if (ContactDetails.sipNumbers!=null && ContactDetails.sipNumbers.length > 0) {
					for (int i=0; i<ContactDetails.sipNumbers.length; i++) {
							if (firstNumber.length()<=0) firstNumber = ContactDetails.sipNumbers[i][0];
							else allNumbers += ContactDetails.sipNumbers[i][0]+",";
					}
				}
				
				// At least two distinct numbers mean at least two raw entries, so allNumbers ends
				// with a comma and the substring cannot go negative.
				allNumbers = allNumbers.substring(0,allNumbers.length()-1);					   
				// The remaining numbers travel as the "morenumbers" extra of the call screen.
				callViaUsevoip(firstNumber,allNumbers,false);
			}
		} catch (Throwable e) {
			AppCore.getInstance().logException(2,"contactdetails CallAll",e);		
		}	
	}
	
	public final boolean canCallAll()
	{
		try {
			// Repeats callAll's counting without side effects, so the menu shows call-all exactly
			// when callAll would place a call; any exception counts as false.
			ArrayList numbers2 = new ArrayList();
			boolean b = false;
			if (ContactDetails.numbers!=null && ContactDetails.numbers.length>0) {
				for (int i=0; i<ContactDetails.numbers.length; i++) {
					String number = stripPhone(ContactDetails.numbers[i][0]);
					b = false;
					for (int a=0; a<numbers2.size(); a++) {
						if (((String)numbers2.get(a)).equals(number)) b = true;
					}
					if (b) continue;
					numbers2.add(number);
				}
			}
			if (ContactDetails.sipNumbers!=null && ContactDetails.sipNumbers.length>0) {
				for (int i=0; i<ContactDetails.sipNumbers.length; i++) {
					String number = stripPhone(ContactDetails.sipNumbers[i][0]);
					b = false;
					for (int a=0; a<numbers2.size(); a++) {
						if (((String)numbers2.get(a)).equals(number)) b = true;
					}
					if (b) continue;
					numbers2.add(number);
				}
			}
			if (numbers2.size()>1) {
				return true;
			}
		} catch (Throwable e) {
			AppCore.getInstance().logException(2,"contactdetails DisplayCallAll",e);		
		}
		return false;
	}
	
	public final void editContact() {
		try {
			AppCore.getInstance().log(4, "EVENT, contactdetails EditContact called");
			// This screen stays open under the editor; onResume reloads the data when the user
			// returns.
			Intent intent = new Intent(this, AddEditContact.class);
			intent.putExtra("action", "edit");
			intent.putExtra("id", ContactDetails.contactId);
			intent.putExtra("name", ContactDetails.contactName);
			intent.putExtra("numbertoadd", "");
			startActivity(intent);
		} catch (Throwable e)
		{
			AppCore.getInstance().logException(2,"contactdetails EditContact",e);		
		}
	}
	
	public final void saveContact() {
		try {
			AppCore.getInstance().log(4, "EVENT, contactdetails SaveContact called");
			Intent intent = new Intent(this, AddEditContact.class);
			// The passed number is pre-filled in the new-contact form, and this screen finishes
			// because it describes a non-contact.
			intent.putExtra("action", "add");
			intent.putExtra("numbertoadd", ContactDetails.number);
			startActivity(intent);
		    finish();
		} catch (Throwable e)
		{
			AppCore.getInstance().logException(2,"contactdetails SaveContact",e);		

		}
	}

	public final void showToast(String text) {
		try {
			Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
			// Centred vertically rather than at the default bottom position.
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		} catch (Throwable e) {
			AppCore.getInstance().logException(2,"contactdetails ShowToast",e);
		}
	}
	
	public final void startChat(String phonenumber) {
		try {
			if (AppCore.getNowMillis() - this.lastChatTime < 1000) return; //ignore repeated clicks within one second
			this.lastChatTime = AppCore.getNowMillis();
			
					String tofrom = phonenumber;
					// The number is formatted by AppCore before any chat path sees it.
					tofrom = AppCore.formatNumber(tofrom);

					// Any smsMode of 0 or more ends here: 3, 4 and 5 pick API, native and VoIP
					// SMS, and any other value picks VoIP chat. The SIP-domain branch below is
					// reached only for negative modes.
					if (AppInfo.smsMode >= 0) {
						if (AppInfo.smsMode == 3) this.chatAction = "apisms";
						else if (AppInfo.smsMode == 4) this.chatAction = "nativesms";
						else if (AppInfo.smsMode == 5) this.chatAction = "voipsms";
						else this.chatAction = "voipchat";
						
						startChatActivity(tofrom);
						return;
					}					

					// With a SIP domain of at least 3 characters, everything up to and including
					// the first "+" is dropped, and the rest is tested as 6 to 20 digits or
					// spaces. Example: "+49 170 1234567" becomes "49 170 1234567", 14 characters,
					// so AppCore.startChatWith receives the original formatted number.
					if (AppInfo.sipDomain!=null && AppInfo.sipDomain.length() >= 3)
					{
						String tofrom2 = tofrom;
						if (tofrom2.indexOf("+") >= 0) tofrom2 = tofrom2.substring(tofrom2.indexOf("+") + 1, tofrom2.length());
						if( tofrom2.matches("^[0-9 ]{6,20}$") )
						{
							AppCore.getInstance().startChatWith(this,"ctdetails",tofrom,false);
							return;
						}
					} 
					
					// Fallback when no route matched: plain VoIP chat.
					this.chatAction = "voipchat";
					startChatActivity(tofrom);
					return;
		} catch (Throwable e) {
			AppCore.getInstance().logException(2,"contactdetails StartChat",e);	
		}	
	}

	/**
	 * Time of the last accepted chat start, read by the one-second guard in startChat.
	 */
	public long lastChatTime = 0;
	public final void startChatActivity(String number) {
		try {

			// The screen finishes before the next screen starts, so an exception afterwards still
			// leaves it closed.
			finish();
			// productType 51 opens a fixed web page through AppCore.openUrl, using the static
			// instance, instead of the chat screen.
			if (AppConfig.productType == 51) {
				AppCore.getInstance().openUrl(ContactDetails.instance,"http://www.provider.example/#sp-bottom","Chat");
				return;
			}		

			
			AppCore.getInstance().log(4, "EVENT, contactdetails StartChatActivity called: " + number);
			// The chat screen gets the action chosen by startChat, the number, the contact name
			// and an empty draft.
			Intent intent = new Intent(this,Chat.class);
			intent.putExtra("action", this.chatAction);
			intent.putExtra("tofrom",number);
			intent.putExtra("tofromname", ContactDetails.contactName);
			intent.putExtra("message", "");
			startActivity(intent);
		} catch (Throwable e) {
			AppCore.getInstance().logException(2,"contactdetails StartChatActivity",e);	
		}
	}

	/**
	 * Time of the last accepted call start, read by the one-second guard in callViaUsevoip.
	 */
	public long lastCallTime = 0;
	public final void callViaUsevoip(String phonenumber, String allnumbers, boolean isvideocall) {
		try {
			if (AppCore.getNowMillis() - this.lastCallTime < 1000) return; //ignore repeated clicks within one second
			this.lastCallTime = AppCore.getNowMillis();
			
			String number = phonenumber;
			AppCore.getInstance().log(5,"EVENT, contactdetails HandleUsevoip number: "+number+"; isvideocall: "+Boolean.toString(isvideocall)+"; usevoip: "+Integer.toString(AppInfo.usevoipMode));
			// The usevoipMode value picks the route: 0 or less always dials natively and values
			// above 5 always use VoIP. Modes 1 to 5 try VoIP first and otherwise fall back through
			// native dialing, a voipPrefix dial, the phone-to-phone dialog or a callback.
			if (AppInfo.usevoipMode <= 0) {
								AppCore.getInstance().dialNative(number,this);
			} else if (AppInfo.usevoipMode == 1) {
				// Mode 1 uses VoIP when AppCore says VoIP is ready. Otherwise the chain is:
				// offline dials natively, then a voipPrefix dials "prefix[#]number" natively, then
				// a fallbackPrefix opens the phone-to-phone dialog, and last a callback starts.
				// The last two need an open dialpad.
				if ( AppCore.isVoipReady(ContactDetails.this) )
				{
					startCallActivity(number,allnumbers,isvideocall);
				} else {
					if ( !PhoneService.isOnline() ) {
						AppCore.getInstance().dialNative(number,this);
					} else if ((AppInfo.voipPrefix != null && AppInfo.voipPrefix.length() > 0)) {
										AppCore.getInstance().dialNative(AppInfo.voipPrefix + "[#]" + number,this);
					} else if ((AppInfo.fallbackPrefix != null && AppInfo.fallbackPrefix.length() > 0)) {						
						// With no dialpad fragment alive the fallback is dropped without any
						// message.
						if (DialpadFragment.current == null) return;
						DialpadFragment.current.showPhone2PhoneDialog(number);
					} else {
						if (DialpadFragment.current == null) return;
						DialpadFragment.current.startCallback(number,this);
					}
				}
			} else if (AppInfo.usevoipMode==2) {
					// Mode 2 needs network quality above 1 for VoIP. Example: online with quality
					// 1 and voipPrefix "*99" dials "*99[#]5550100" natively.
					if ( PhoneService.isOnline() && PhoneService.getNetworkQuality() > 1 ) {
						startCallActivity(number,allnumbers,isvideocall);
					} else if ( !PhoneService.isOnline() ) {
								AppCore.getInstance().dialNative(number,this);
					} else if ((AppInfo.voipPrefix != null && AppInfo.voipPrefix.length() > 0)) {
								AppCore.getInstance().dialNative(AppInfo.voipPrefix + "[#]" + number,this);
					} else if ((AppInfo.fallbackPrefix != null && AppInfo.fallbackPrefix.length() > 0)) {
						if (DialpadFragment.current == null) return;
						DialpadFragment.current.showPhone2PhoneDialog(number);
					} else {
						if (DialpadFragment.current == null) return;
						DialpadFragment.current.startCallback(number,this);
					}
			} else if (AppInfo.usevoipMode == 3) {
					// Mode 3 accepts quality above 0 and otherwise uses the same fallback chain as
					// mode 2.
					if ( PhoneService.isOnline() && PhoneService.getNetworkQuality() > 0 ) {
						startCallActivity(number,allnumbers,isvideocall);
					} else if ( !PhoneService.isOnline() ) {
								AppCore.getInstance().dialNative(number,this);
					} else if ((AppInfo.voipPrefix != null && AppInfo.voipPrefix.length() > 0)) {
								AppCore.getInstance().dialNative(AppInfo.voipPrefix + "[#]" + number,this);
					} else if ((AppInfo.fallbackPrefix != null && AppInfo.fallbackPrefix.length() > 0)) {
						if (DialpadFragment.current == null) return;
						DialpadFragment.current.showPhone2PhoneDialog(number);
					} else {
						if (DialpadFragment.current == null) return;
						DialpadFragment.current.startCallback(number,this);
					}
			} else if (AppInfo.usevoipMode ==4) {
					// Mode 4 accepts any quality of 0 or more while online.
					if ( PhoneService.isOnline() && PhoneService.getNetworkQuality() >= 0 ) {
						startCallActivity(number,allnumbers,isvideocall);
					} else if ( !PhoneService.isOnline() ) {
								AppCore.getInstance().dialNative(number,this);
					} else if ((AppInfo.voipPrefix != null && AppInfo.voipPrefix.length() > 0)) {
								AppCore.getInstance().dialNative(AppInfo.voipPrefix + "[#]" + number,this);
					} else if ((AppInfo.fallbackPrefix != null && AppInfo.fallbackPrefix.length() > 0)) {
						if (DialpadFragment.current == null) return;
						DialpadFragment.current.showPhone2PhoneDialog(number);
					} else {
						if (DialpadFragment.current == null) return;
						DialpadFragment.current.startCallback(number,this);
					}
			} else if (AppInfo.usevoipMode == 5) {
					// Mode 5 needs only a connection for VoIP. Otherwise the order is voipPrefix,
					// then fallbackPrefix, then a callback when nativePrefix is set, and last a
					// plain native dial.
					if ( PhoneService.isOnline() ) {
						startCallActivity(number,allnumbers,isvideocall);
					} else if ((AppInfo.voipPrefix != null && AppInfo.voipPrefix.length() > 0)) {
								AppCore.getInstance().dialNative(AppInfo.voipPrefix + "[#]" + number,this);
					} else if ((AppInfo.fallbackPrefix != null && AppInfo.fallbackPrefix.length() > 0)) {
						if (DialpadFragment.current == null) return;
						DialpadFragment.current.showPhone2PhoneDialog(number);
					} else if ((AppInfo.nativePrefix != null && AppInfo.nativePrefix.length() > 0)) {
						if (DialpadFragment.current == null) return;
						DialpadFragment.current.startCallback(number,this);
					} else {
								AppCore.getInstance().dialNative(number,this);
					}
			} else {
			    // Any mode above 5 always starts the VoIP call screen.
			    startCallActivity(number,allnumbers,isvideocall);
			}
		
		} catch (Throwable e) {
			AppCore.getInstance().logException(2,"contactdetails HandleUsevoip",e);	
		}
	}
	
	public final void startCallActivity(String phonenumber, String allnumbers, boolean isvideocall) {
		try {

			// The timestamp is recorded on the shared service before the call screen opens, for
			// code that suppresses events for a short time.
			PhoneService.lastSuppressTime = SystemClock.elapsedRealtime();
			
			AppCore.getInstance().log(4, "EVENT, contactdetails StartCallActivity called number: " + phonenumber);
			
			String number = AppCore.formatNumber(phonenumber);

			// Video calls go through the camera-permission check; this method starts no screen for
			// them.
			if (isvideocall) {
				checkVideoCallPermission(number);
				return;
			}

			// With several lines and an open dialpad, the number is handed over through the static
			// TabAct.lastTabAction and the phone tab is opened instead of the call screen.
			if (AppInfo.lineCount > 1 && DialpadFragment.current != null) {
				TabAct.lastTabAction = number;
				Intent intent = new Intent(this, TabAct.class);
				intent.putExtra("tab","phone");
				startActivity(intent);
				finish();
				return;
			}

			// From here isvideocall is false, so the extra carries "false"; the morenumbers extra
			// carries callAll's list.
			Intent intent = new Intent(this, Call.class);		
	 		intent.putExtra("number", number);
	 		intent.putExtra("morenumbers", allnumbers);
			intent.putExtra("name", ContactDetails.contactName);
	 		intent.putExtra("id", ContactDetails.contactId);
			intent.putExtra("type","outgoing");
			intent.putExtra("isvideocall", (isvideocall)?"true":"false");
			startActivity(intent);
			finish();
		} catch (Throwable e) {
			AppCore.getInstance().logException(2,"contactdetails StartCallActivity",e);	
		}
	}	
	
	public final void openFileTransfer(String dst)
	{
		try {
			// The chosen number is passed as the "destination" extra; this screen stays open.
			Intent intent = new Intent(this, FileTransfer.class);
	 		intent.putExtra("destination",dst);
			startActivity(intent);
		} catch (Throwable ex) {
			AppCore.getInstance().logException(3,"contactdetails Filetransfer",ex);
		}		
	}
	
	public final void sendInvite()
	{
		try {
			Intent intent;

			AppCore.getInstance().logEvent("EVENT, contactdetails InviteSendAppUrl",3);

			// The package name is read through the static instance and builds the store link; a
			// value shorter than 2 characters aborts the invite.
			String g_url = ContactDetails.instance.getPackageName();
			if (g_url == null || g_url.length() < 2) {
				AppCore.getInstance().log(2,"ERROR, contactdetails InviteSendAppUrl can't get package name");
				return;
			}

			List<String> emails = new ArrayList<String>();
			String email = "";
			// The recipient is the first non-blank, trimmed email of the contact. With no contact
			// id or no email, it stays an empty string and the user fills it in.
			if (ContactDetails.contactId != null && ContactDetails.contactId.length() > 0) {
				emails = AppCore.getInstance().getContactEmails(this, ContactDetails.contactId);
				if (emails != null && emails.size() > 0) {
					for (int i=0; i<emails.size(); i++) {
						if (emails.get(i) != null && emails.get(i).trim().length() > 0) { email = emails.get(i).trim(); break;}						
					}
				}
			}

			String link = "https://play.google.com/store/apps/details?id="+g_url;
			String text = getResources().getString(R.string.text_invite1);
			// Body: app name, first invite text, a blank line, second invite text, then the store
			// link on its own line, with CRLF line breaks.
			String body = AppInfo.appName+" "+text+ "\r\n\r\n" + getResources().getString(R.string.text_invite2) + "\r\n" + link;

			intent = new Intent(android.content.Intent.ACTION_SEND);
			// The message/rfc822 type makes the chooser offer email apps.
			intent.setType("message/rfc822");
	        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email}); //recipient
	        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, AppInfo.appName + " " + getResources().getString(R.string.invite_subject));
	        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);

	    try {
	        startActivity(Intent.createChooser(intent, getResources().getString(R.string.menu_invite)));
	    } catch (ActivityNotFoundException ex) {
	        showToast(getResources().getString(R.string.invite_err));
			AppCore.getInstance().log(2,"ERROR, contactdetails InviteSendAppUrl no email clients found");
	    }

	} catch (Throwable ex) {
			AppCore.getInstance().logException(3,"contactdetails InviteSendAppUrl",ex);
	}
}

	/**
	 * Holds the number across the asynchronous permission request so onRequestPermissionsResult
	 * can start the call; it is cleared after the result.
	 */
	public String videoNumber = "";

	public final void checkVideoCallPermission(String phoneNumber) {
		try {
			videoNumber = phoneNumber;

			// If camera permission is already granted, the video call starts at once. If the
			// platform asks for a rationale, a toast shows and the request follows 3000 ms later.
			// Otherwise the request is made straight away. All paths use request code 9469.
			if (PermissionChecker.checkPermission(MyApplication.appContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				AppCore.getInstance().startVideoCall(this, phoneNumber);
				return;
			} else if (PermissionRequester.shouldShowRationale(this, Manifest.permission.CAMERA)) {
				Toast toast = Toast.makeText(this, AppInfo.appName+" needs permission to make video calls", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();

				// The Handler is created on the calling thread, so the delayed request runs on the
				// UI thread even if the screen closes meanwhile; failures there are logged with
				// the request code.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						try {
							PermissionRequester.requestPermissions(ContactDetails.this, new String[]{Manifest.permission.CAMERA}, 9469);
						} catch (Throwable ex2)
						{
							AppCore core = AppCore.getInstance();
							ErrorLogger.logException(9469, new StringBuilder("contactdetails VideoCallContactDetailsCheckPermissison request permission inner run: "), "", core, 2, ex2);
						}
					}
				}, 3000);
				return;
			}

			PermissionRequester.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 9469);
		} catch (Throwable ex) {
			AppCore.getInstance().logException(2, "contactdetails VideoCallContactDetailsCheckPermissison", ex);
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestId, String permissions[], int[] grantResults) {
		switch (requestId)
		{
			case 9469:
			{
				try {
					// Only the first grant result is checked, since only the camera was requested.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						AppCore.getInstance().startVideoCall(this, this.videoNumber);
					} else {
						videoNumber = "";
						AppCore.getInstance().log(2, "WARNING, contactdetails VideoCallWebrtc User denied permission for video call");
					}
				} catch (Throwable ex2) {
					AppCore.getInstance().logException(2, "contactdetails onRequestPermissionsResult for video call", ex2);
				}

				// Cleared on both paths so a later, unrelated permission result cannot start a
				// stale call.
				videoNumber = "";
				return;
			}
			default:
		}
	}

	public final void startVideoCall(String number) {
		// Same path as a video row click after routing: straight to the permission check, skipping
		// the usevoip mode logic.
		startCallActivity(number,"",true);
	}

	public final void pickNumber(String action) {
		try {
			// sz counts raw entries of both arrays, duplicates included; below 2 no chooser is
			// shown.
			int sz = 0;
			if (ContactDetails.numbers != null) {
				sz += ContactDetails.numbers.length;
			}
			if (ContactDetails.sipNumbers != null) {
				sz += ContactDetails.sipNumbers.length;
			}
			
			// Zero or one entry: the first number, or "" when there is none, is used at once. The
			// "invite" action is accepted but does nothing in either branch.
			if (sz < 2) {
				String number = "";
				if (ContactDetails.numbers != null && ContactDetails.numbers.length > 0) {
					number = ContactDetails.numbers[0][0];
				} else if (ContactDetails.sipNumbers != null && ContactDetails.sipNumbers.length > 0) {
					number = ContactDetails.sipNumbers[0][0];
				}
				if (!action.equals("invite")) {
					if (action.equals("call_shortcut") || action.equals("message_shortcut")) createShortcut(number,action);
					else if (action.equals("filetransf")) openFileTransfer(number);
				}
				return;
			}

			// The chooser lists non-empty numbers first, then SIP entries, in array order and
			// without deduplication.
			ArrayList<CharSequence> ll = new ArrayList<CharSequence>();
			if (ContactDetails.numbers != null && ContactDetails.numbers.length > 0) {
				for (int i=0; i<ContactDetails.numbers.length; i++) {
					if (ContactDetails.numbers[i][0] != null && ContactDetails.numbers[i][0].length() > 0) {
						ll.add(ContactDetails.numbers[i][0]);
					}
				}
			}
			if (ContactDetails.sipNumbers != null && ContactDetails.sipNumbers.length > 0) {
				for (int i=0; i<ContactDetails.sipNumbers.length; i++) {
					if (ContactDetails.sipNumbers[i][0] != null && ContactDetails.sipNumbers[i][0].length() > 0) {
						ll.add(ContactDetails.sipNumbers[i][0]);
					}
				}
			}			
			// The array is final because the click listener indexes it with the chosen position.
			final CharSequence[] ff = (ll.size() > 0) ? ll.toArray(new CharSequence[ll.size()]) : new CharSequence[0];
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ContactDetails.contactName);
			builder.setItems(ff, new DialogInterface.OnClickListener() {												
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String number = ff[which].toString();
							
							if (!action.equals("invite")) {
								if (action.equals("call_shortcut") || action.equals("message_shortcut")) createShortcut(number,action);
								else if (action.equals("filetransf")) openFileTransfer(number);
							}
						}
					});				

			AlertDialog alert = builder.create();
			alert.show();
			
		} catch (Throwable e) {
			AppCore.getInstance().logException(3,"contactdetails PickNumber",e);	
		}
	} 	
	
	public final void showCurrentContactHistory()
	{
		try {
			String number2 = "";
			// Joins the shown numbers as a comma list. Example: ["5550100", "5550199"] gives
			// "5550100,5550199".
			if (this.usernamesUnique!=null && this.usernamesUnique.size() > 0) {
				for (int i=0; i<this.usernamesUnique.size(); i++) {
					if (this.usernamesUnique.get(i) != null && ((String)this.usernamesUnique.get(i)).trim().length() >= 1) {
						if (number2.length()>0) number2 += ",";
						number2 += ((String)this.usernamesUnique.get(i)).trim();
					}
				}
			}
			
			// With no shown numbers, the passed number is used, so a non-contact still gets a
			// history view.
			if (number2==null||number2.length()<1) number2 = ContactDetails.number;
			
			if (number2==null||number2.trim().length()<1) {
				AppCore.getInstance().log(2,"WARNING, contactdetails ShowCurrentContactHistory: no number found");
				return;
			} else {
				AppCore.getInstance().log(2,"EVENT, contactdetails ShowCurrentContactHistory: show history for numbers: "+number2);
				Intent intent2 = new Intent(this, TabAct.class);
				intent2.putExtra("tab","callhistory");
				// The filter is handed to the history tab through the shared
				// PhoneService.lastErrorText field, so it must be set before startActivity.
				PhoneService.lastErrorText = number2;
				startActivity(intent2);
				if (!this.isFinishing()) this.finish();
			}

		} catch (Throwable e) {
			AppCore.getInstance().logException(3,"contactdetails PickNumber",e);	
		}
	}
	
	public final void createShortcut(String num, String action) {
		try {
			// Pinned shortcuts need the shortcut manager API of SDK 26; below that nothing is
			// created, which matches the menu showing these items only from SDK 26 up.
			if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.O) {
				// The shortcut opens TabAct with the number and "call" or "chat" as extras.
				Intent shortcutIntent = new Intent(MyApplication.appContext, TabAct.class);
				shortcutIntent.setAction(Intent.ACTION_CREATE_SHORTCUT);
				shortcutIntent.putExtra("shortcut_destination",num);

				String label;
				// The shortcut id is the app name, a marker and the number. Asking again for the
				// same number and action reuses the id, while the call and message ids differ.
				String key = getString(R.string.app_name)+" call "+num;
				if (action.equals("call_shortcut")) { //call
					label = getResources().getString(R.string.menu_shortcut_label_call)+" "+num;
					shortcutIntent.putExtra("shortcut_action","call");
				} else { //message
					label = getResources().getString(R.string.menu_shortcut_label_msg)+" "+num;
					shortcutIntent.putExtra("shortcut_action","chat");
					key = getString(R.string.app_name)+" caht "+num;
				}
				AppCore.getInstance().log(4,"CreateActionShortcut: "+action+"; label: "+label);
				
				// TabAct.instance is used as the builder context; if no tab screen exists, the
				// builder throws and the catch logs it.
				ShortcutInfo.Builder builder = new ShortcutInfo.Builder(TabAct.instance, key);
				builder.setShortLabel(label);
				builder.setLongLabel(label);
				builder.setIcon(Icon.createWithResource(this, R.drawable.icon));
				builder.setIntent(shortcutIntent);
				ShortcutInfo shortcutInfo = builder.build();
				
				ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
				// Pinning asks the launcher, which normally shows its own confirmation; no
				// callback intent is passed.
				shortcutManager.requestPinShortcut(shortcutInfo, null);
			}
			
		} catch (Throwable e1) {
			AppCore.getInstance().logException(3,"contactdetails CreateActionShortcut",e1);	
		}
	}
	
	public final void showPresencePerUserDialog()
	{
		try {

		// The dialog works on the numbers populateData showed, so it does nothing before data is
		// loaded or for a contact with no number.
		if (usernamesUnique==null || usernamesUnique.size()<1) {
			AppCore.getInstance().log(2,"WARNING, contactdetails PresencePerUser: usernamesUnique is empty");
			return;
		}
		
		try {
			
			String username = "";
			String status = "";

			// Takes the first shown number that has a stored override. If none has one, username
			// ends as the last non-blank number scanned and status stays empty.
			for (int i=0; i<usernamesUnique.size(); i++) {
				if (usernamesUnique.get(i) == null || ((String)usernamesUnique.get(i)).trim().length() < 1) continue;
				status = AppCore.getInstance().getPreference("upresence_"+((String)usernamesUnique.get(i)).trim(), false);
				username = (String)usernamesUnique.get(i);
				if (status.trim().length() > 0) {
					status = status.trim();
					break;
				}
			}

			// No stored value counts as "Default", index 0.
			if (status==null || status.length() < 1) status = "Default";

			final String[] items = new String[]{ "Default", "Online", "Away", "DND", "Invisible", "Offline" };

			int status2 = 0;
			// Maps the stored text to a list index without regard to case; an unknown value falls
			// back to index 0.
			for (int i=0; i<6; i++) {
				if (items[i].equalsIgnoreCase(status.toLowerCase())) { status2 = i; break; }
			}
			final int defaultItem = status2;
			final String username2 = username; 

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.menu_presence_per_user_title) +" "+ ContactDetails.contactName);
			builder.setSingleChoiceItems(items, defaultItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					// Picking Default while the current value is already Default writes nothing.
					// Any other pick stores the choice under "upresence_" plus the number and
					// updates the label at once.
					if (defaultItem != 0 || item!=0) { 
						String val = items[item];

						AppCore.getInstance().setPreference("upresence_"+username2, val);
						if (val.equalsIgnoreCase("default")) {
							presencePerContactView.setText("");
							presencePerContactView.setVisibility(View.GONE);
						} else {
							presencePerContactView.setText("("+val+")");
							presencePerContactView.setVisibility(View.VISIBLE);
						}
					}
					dialog.dismiss();
				}
			});
			// The left button opens the profile settings through
			// ContactDetailsProfileClickListener; the right one closes the dialog through
			// ContactDetailsDismissClickListener.
			builder.setNegativeButton(getResources().getString(R.string.sett_display_name_submenu_profile), new ContactDetailsProfileClickListener());
			builder.setPositiveButton(getResources().getString(R.string.btn_cancel), new ContactDetailsDismissClickListener());
			AlertDialog alert = builder.create();
			alert.show();
			
		} catch (Throwable th) {
			AppCore.getInstance().logException(3,"contactdetails PresencePerUser",th);
		}

		} catch (Throwable e1) {
			AppCore.getInstance().logException(3,"contactdetails PresencePerUser",e1);	
		}
	}
	
	public final void populateData() {
		try {
			    String text = "";					 
      		
      			// A non-contact shows its number in place of a name.
      			if (isContact) nameView.setText(ContactDetails.contactName);
				else nameView.setText(ContactDetails.number);

			  LinearLayout lv =(LinearLayout) findViewById(R.id.layout_save);
			  AppCore.getInstance().applyLayoutTheme(this,lv,0);
			  LinearLayout lv2 =(LinearLayout) findViewById(R.id.layout_edit);
			  AppCore.getInstance().applyLayoutTheme(this,lv2, 0);
			  LinearLayout lv3 = (LinearLayout) findViewById(R.id.layout_delete);
			  AppCore.getInstance().applyLayoutTheme(this,lv3, 0);

              // Save, edit and delete get their listeners on each call; onResume and the branches
              // below decide which are visible.
              lv.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {				
					ContactDetails.this.saveContact();
			   }	
			 });

              lv2.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {				
					ContactDetails.this.editContact();
			   }	
			 });

              lv3.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {				
					ContactDetails.this.confirmDeleteContact();
			   }	
			 });

			  LinearLayout lv4 =(LinearLayout) findViewById(R.id.layout_call);
			  AppCore.getInstance().applyLayoutTheme(this,lv4, 0);
			  LinearLayout lv5 = (LinearLayout) findViewById(R.id.layout_message);
			  AppCore.getInstance().applyLayoutTheme(this,lv5, 0);
			  LinearLayout lv6 =(LinearLayout) findViewById(R.id.layout_vid);
			  AppCore.getInstance().applyLayoutTheme(this,lv6, 0);

              // The main call row reads data_call from inside the clicked row, so that TextView
              // must sit inside layout_call.
              lv4.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);			
			   }	
			 });
			 
              // The main message row reads data_message from the whole activity.
              lv5.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) findViewById(R.id.data_message);
					ContactDetails.this.startChat(dataView.getText().toString());			
			   }	
			 });

              // The main video row reads data_vid from inside the clicked row and calls the
              // routing method with the video flag set.
              lv6.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) view.findViewById(R.id.data_vid);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

		// With theme value 22, the icons of the main row (index 0) and of rows 1 to 20 switch to
		// their grey variants.
		if (AppCore.getInstance().getIntPref("theme", 0) == 22) {
					((ImageView) findViewById(R.id.ct_icon_call_0)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_1)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_2)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_3)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_4)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_5)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_6)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_7)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_8)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_9)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_10)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_11)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_12)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_13)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_14)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_15)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_16)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_17)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_18)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_19)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_call_20)).setImageResource(R.drawable.icon_call_grey);
					((ImageView) findViewById(R.id.ct_icon_message_0)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_1)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_2)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_3)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_4)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_5)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_6)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_7)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_8)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_9)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_10)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_11)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_12)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_13)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_14)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_15)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_16)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_17)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_18)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_19)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_message_20)).setImageResource(R.drawable.icon_message_grey);
					((ImageView) findViewById(R.id.ct_icon_video_0)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_1)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_2)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_3)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_4)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_5)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_6)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_7)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_8)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_9)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_10)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_11)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_12)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_13)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_14)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_15)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_16)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_17)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_18)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_19)).setImageResource(R.drawable.icon_video_grey);
					((ImageView) findViewById(R.id.ct_icon_video_20)).setImageResource(R.drawable.icon_video_grey);			
		}

	      	LinearLayout row1;
	        LinearLayout row2;
	        LinearLayout row3;
	        LinearLayout row4;
	        LinearLayout row5;
	        LinearLayout row6;
	        LinearLayout row7;
	        LinearLayout row8;
	        LinearLayout row9;
	        LinearLayout row10;
	        LinearLayout row11;
	        LinearLayout row12;
	        LinearLayout row13;
	        LinearLayout row14;
	        LinearLayout row15;
	        LinearLayout row16;
	        LinearLayout row17;
	        LinearLayout row18;
	        LinearLayout row19;
	        LinearLayout row20;

				// Rows 1 to 20 are the layout_call_N containers; each is themed and, below, given
				// a call listener.
				row1 =(LinearLayout) findViewById(R.id.layout_call_1);
				AppCore.getInstance().applyLayoutTheme(this,row1, 0);
				row2 =(LinearLayout) findViewById(R.id.layout_call_2);
				AppCore.getInstance().applyLayoutTheme(this,row2, 0);
				row3 =(LinearLayout) findViewById(R.id.layout_call_3);
				AppCore.getInstance().applyLayoutTheme(this,row3, 0);
				row4 =(LinearLayout) findViewById(R.id.layout_call_4);
				AppCore.getInstance().applyLayoutTheme(this,row4, 0);
				row5 =(LinearLayout) findViewById(R.id.layout_call_5);
				AppCore.getInstance().applyLayoutTheme(this,row5, 0);
				row6 =(LinearLayout) findViewById(R.id.layout_call_6);
				AppCore.getInstance().applyLayoutTheme(this,row6, 0);
				row7 =(LinearLayout) findViewById(R.id.layout_call_7);
				AppCore.getInstance().applyLayoutTheme(this,row7, 0);
				row8 =(LinearLayout) findViewById(R.id.layout_call_8);
				AppCore.getInstance().applyLayoutTheme(this,row8, 0);
				row9 =(LinearLayout) findViewById(R.id.layout_call_9);
				AppCore.getInstance().applyLayoutTheme(this,row9, 0);
				row10 =(LinearLayout) findViewById(R.id.layout_call_10);
				AppCore.getInstance().applyLayoutTheme(this,row10, 0);
				row11 =(LinearLayout) findViewById(R.id.layout_call_11);
				AppCore.getInstance().applyLayoutTheme(this,row11, 0);
				row12 =(LinearLayout) findViewById(R.id.layout_call_12);
				AppCore.getInstance().applyLayoutTheme(this,row12, 0);
				row13 =(LinearLayout) findViewById(R.id.layout_call_13);
				AppCore.getInstance().applyLayoutTheme(this,row13, 0);
				row14 =(LinearLayout) findViewById(R.id.layout_call_14);
				AppCore.getInstance().applyLayoutTheme(this,row14, 0);
				row15 =(LinearLayout) findViewById(R.id.layout_call_15);
				AppCore.getInstance().applyLayoutTheme(this,row15, 0);
				row16 =(LinearLayout) findViewById(R.id.layout_call_16);
				AppCore.getInstance().applyLayoutTheme(this,row16, 0);
				row17 =(LinearLayout) findViewById(R.id.layout_call_17);
				AppCore.getInstance().applyLayoutTheme(this,row17, 0);
				row18 =(LinearLayout) findViewById(R.id.layout_call_18);
				AppCore.getInstance().applyLayoutTheme(this,row18, 0);
				row19 =(LinearLayout) findViewById(R.id.layout_call_19);
				AppCore.getInstance().applyLayoutTheme(this,row19, 0);
				row20 =(LinearLayout) findViewById(R.id.layout_call_20);
				AppCore.getInstance().applyLayoutTheme(this,row20, 0);

				// The message_N rows are themed here and, below, given listeners that start a chat
				// with row N's number.
				LinearLayout lv_1 =(LinearLayout) findViewById(R.id.message_1);
				AppCore.getInstance().applyLayoutTheme(this,lv_1, 0);
				LinearLayout lv_2 =(LinearLayout) findViewById(R.id.message_2);
				AppCore.getInstance().applyLayoutTheme(this,lv_2, 0);
				LinearLayout lv_3 =(LinearLayout) findViewById(R.id.message_3);
				AppCore.getInstance().applyLayoutTheme(this,lv_3, 0);
				LinearLayout lv_4 =(LinearLayout) findViewById(R.id.message_4);
				AppCore.getInstance().applyLayoutTheme(this,lv_4, 0);
				LinearLayout lv_5 =(LinearLayout) findViewById(R.id.message_5);
				AppCore.getInstance().applyLayoutTheme(this,lv_5, 0);
				LinearLayout lv_6 =(LinearLayout) findViewById(R.id.message_6);
				AppCore.getInstance().applyLayoutTheme(this,lv_6, 0);
				LinearLayout lv_7 =(LinearLayout) findViewById(R.id.message_7);
				AppCore.getInstance().applyLayoutTheme(this,lv_7, 0);
				LinearLayout lv_8 =(LinearLayout) findViewById(R.id.message_8);
				AppCore.getInstance().applyLayoutTheme(this,lv_8, 0);
				LinearLayout lv_9 =(LinearLayout) findViewById(R.id.message_9);
				AppCore.getInstance().applyLayoutTheme(this,lv_9, 0);
				LinearLayout lv_10 =(LinearLayout) findViewById(R.id.message_10);
				AppCore.getInstance().applyLayoutTheme(this,lv_10, 0);
				LinearLayout lv_11 =(LinearLayout) findViewById(R.id.message_11);
				AppCore.getInstance().applyLayoutTheme(this,lv_11, 0);
				LinearLayout lv_12 =(LinearLayout) findViewById(R.id.message_12);
				AppCore.getInstance().applyLayoutTheme(this,lv_12, 0);
				LinearLayout lv_13 =(LinearLayout) findViewById(R.id.message_13);
				AppCore.getInstance().applyLayoutTheme(this,lv_13, 0);
				LinearLayout lv_14 =(LinearLayout) findViewById(R.id.message_14);
				AppCore.getInstance().applyLayoutTheme(this,lv_14, 0);
				LinearLayout lv_15 =(LinearLayout) findViewById(R.id.message_15);
				AppCore.getInstance().applyLayoutTheme(this,lv_15, 0);
				LinearLayout lv_16 =(LinearLayout) findViewById(R.id.message_16);
				AppCore.getInstance().applyLayoutTheme(this,lv_16, 0);
				LinearLayout lv_17 =(LinearLayout) findViewById(R.id.message_17);
				AppCore.getInstance().applyLayoutTheme(this,lv_17, 0);
				LinearLayout lv_18 =(LinearLayout) findViewById(R.id.message_18);
				AppCore.getInstance().applyLayoutTheme(this,lv_18, 0);
				LinearLayout lv_19 =(LinearLayout) findViewById(R.id.message_19);
				AppCore.getInstance().applyLayoutTheme(this,lv_19, 0);
				LinearLayout lv_20 =(LinearLayout) findViewById(R.id.message_20);
				AppCore.getInstance().applyLayoutTheme(this,lv_20, 0);

				// The video_N rows are themed here and, below, given listeners that start a video
				// call with row N's number.
				LinearLayout x_1 =(LinearLayout) findViewById(R.id.video_1);
				AppCore.getInstance().applyLayoutTheme(this,x_1, 0);
				LinearLayout x_2 =(LinearLayout) findViewById(R.id.video_2);
				AppCore.getInstance().applyLayoutTheme(this,x_2, 0);
				LinearLayout x_3 =(LinearLayout) findViewById(R.id.video_3);
				AppCore.getInstance().applyLayoutTheme(this,x_3, 0);
				LinearLayout x_4 =(LinearLayout) findViewById(R.id.video_4);
				AppCore.getInstance().applyLayoutTheme(this,x_4, 0);
				LinearLayout x_5 =(LinearLayout) findViewById(R.id.video_5);
				AppCore.getInstance().applyLayoutTheme(this,x_5, 0);
				LinearLayout x_6 =(LinearLayout) findViewById(R.id.video_6);
				AppCore.getInstance().applyLayoutTheme(this,x_6, 0);
				LinearLayout x_7 =(LinearLayout) findViewById(R.id.video_7);
				AppCore.getInstance().applyLayoutTheme(this,x_7, 0);
				LinearLayout x_8 =(LinearLayout) findViewById(R.id.video_8);
				AppCore.getInstance().applyLayoutTheme(this,x_8, 0);
				LinearLayout x_9 =(LinearLayout) findViewById(R.id.video_9);
				AppCore.getInstance().applyLayoutTheme(this,x_9, 0);
				LinearLayout x_10 =(LinearLayout) findViewById(R.id.video_10);
				AppCore.getInstance().applyLayoutTheme(this,x_10, 0);
				LinearLayout x_11 =(LinearLayout) findViewById(R.id.video_11);
				AppCore.getInstance().applyLayoutTheme(this,x_11, 0);
				LinearLayout x_12 =(LinearLayout) findViewById(R.id.video_12);
				AppCore.getInstance().applyLayoutTheme(this,x_12, 0);
				LinearLayout x_13 =(LinearLayout) findViewById(R.id.video_13);
				AppCore.getInstance().applyLayoutTheme(this,x_13, 0);
				LinearLayout x_14 =(LinearLayout) findViewById(R.id.video_14);
				AppCore.getInstance().applyLayoutTheme(this,x_14, 0);
				LinearLayout x_15 =(LinearLayout) findViewById(R.id.video_15);
				AppCore.getInstance().applyLayoutTheme(this,x_15, 0);
				LinearLayout x_16 =(LinearLayout) findViewById(R.id.video_16);
				AppCore.getInstance().applyLayoutTheme(this,x_16, 0);
				LinearLayout x_17 =(LinearLayout) findViewById(R.id.video_17);
				AppCore.getInstance().applyLayoutTheme(this,x_17, 0);
				LinearLayout x_18 =(LinearLayout) findViewById(R.id.video_18);
				AppCore.getInstance().applyLayoutTheme(this,x_18, 0);
				LinearLayout x_19 =(LinearLayout) findViewById(R.id.video_19);
				AppCore.getInstance().applyLayoutTheme(this,x_19, 0);
				LinearLayout x_20 =(LinearLayout) findViewById(R.id.video_20);
				AppCore.getInstance().applyLayoutTheme(this,x_20, 0);
			  
              // Row N's call listener reads data_call_N inside the clicked row and places an audio
              // call through the routing method; rows 2 to 20 repeat this with their own index.
              row1.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_1);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row2.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_2);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row3.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_3);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row4.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_4);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row5.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_5);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row6.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_6);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row7.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_7);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row8.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_8);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row9.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_9);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row10.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_10);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row11.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_11);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row12.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_12);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row13.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_13);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row14.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_14);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row15.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_15);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row16.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_16);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row17.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_17);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row18.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_18);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row19.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_19);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

              row20.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {					
	      			TextView dataView = (TextView) view.findViewById(R.id.data_call_20);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",false);		
			   }	
			 });

          // Message row N has no number field of its own; it reads data_call_N from the activity,
          // the number shown in call row N.
          lv_1.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_1);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_2.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_2);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_3.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_3);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_4.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_4);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_5.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_5);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_6.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_6);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_7.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_7);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_8.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_8);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_9.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_9);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_10.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_10);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_11.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_11);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_12.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_12);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_13.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_13);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_14.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_14);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_15.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_15);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_16.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_16);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_17.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_17);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_18.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_18);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_19.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_19);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });

          lv_20.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_20);
					ContactDetails.this.startChat(dataView.getText().toString());		
			   }	
			 });
			 
          // Video row N also reads data_call_N from the activity, so the video call goes to the
          // same number as call row N.
          x_1.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_1);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_2.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_2);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_3.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_3);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_4.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_4);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_5.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_5);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_6.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_6);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_7.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_7);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_8.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_8);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_9.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_9);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_10.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_10);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_11.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_11);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_12.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_12);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_13.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_13);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_14.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_14);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_15.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_15);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_16.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_16);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_17.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_17);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_18.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_18);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_19.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_19);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

          x_20.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
	      			TextView dataView = (TextView) ContactDetails.this.findViewById(R.id.data_call_20);
					ContactDetails.this.callViaUsevoip(dataView.getText().toString(),"",true);
			   }	
			 });

		// A non-contact fills only the main rows with the passed number. Message needs an smsMode
		// other than 0 or 2, video needs video support, and Save is offered. The early return
		// skips number registration, BLF and presence requests.
		if (!isContact) { //number not in the contact book
				TextView typeView = (TextView) findViewById(R.id.type);
				TextView callView = (TextView) findViewById(R.id.data_call);
				TextView messageView = (TextView) findViewById(R.id.data_message);
				TextView videoView = (TextView) findViewById(R.id.data_vid);

				typeView.setText(getResources().getString(R.string.type_other));

				callView.setText(ContactDetails.number);

				AppCore.getInstance().prepareCallUi();
				messageView.setText(ContactDetails.number);
				if (AppCore.getInstance().isVideoAvailable()) {
					lv6.setVisibility(View.VISIBLE);
					videoView.setText(ContactDetails.number);
				}

				lv4.setVisibility(View.VISIBLE);

				if (AppInfo.smsMode != 0 && AppInfo.smsMode != 2) {
					AppCore.getInstance().prepareCallUi();
					lv5.setVisibility(View.VISIBLE);
				}

				lv.setVisibility(View.VISIBLE);

				populatePresence(ContactDetails.number, 1);
				return;
		} else {
				// Contacts show edit and delete; for productType 73, save, edit and delete are all
				// hidden.
				lv2.setVisibility(View.VISIBLE);
				lv3.setVisibility(View.VISIBLE);
				if (AppConfig.productType == 73) {
					lv.setVisibility(View.GONE);
					lv2.setVisibility(View.GONE);
					lv3.setVisibility(View.GONE);
				}
		}
		
		//register the numbers and look up the profile status
		ArrayList<String> cNumbers = new ArrayList<String>();
		
		// First pass over both arrays: numbers are stripped of dashes and parentheses but not
		// spaces, deduplicated through AppCore.containsNumber, registered with AppCore and counted
		// in numberNum. That count picks the single-row or multi-row layout.
		int numberNum = 0;
		String s = "";
		if (ContactDetails.numbers!=null && ContactDetails.numbers.length>0) {
			for (int i=0; i<ContactDetails.numbers.length; i++) {
				if (ContactDetails.numbers[i][0] == null || ContactDetails.numbers[i][0].length() < 1) continue;
				
				String num = ContactDetails.numbers[i][0].replace("-", "").replace("(", "").replace(")", "");
				if (AppCore.getInstance().containsNumber(num,cNumbers)) continue;
				
				AppCore.getInstance().registerNumber(num);

				// s keeps the first non-empty SIP stack property found, which becomes the profile
				// status text.
				if (s == null || s.length()<1) {
					if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null) {
						s = PhoneService.instance.sipStack.getProperty(num);
					}
				}
				// Each number in this pass is appended, comma-separated, to blfNumbers, the list
				// the BLF menu item acts on.
				if (this.blfNumbers.indexOf(this.blfNumbers+",")<0 && this.blfNumbers.indexOf(","+this.blfNumbers)<0) {
					if (this.blfNumbers.length()>0) this.blfNumbers += ",";
					this.blfNumbers += num;
				}
				cNumbers.add(num);
				numberNum++;
			}
		}

		if (ContactDetails.sipNumbers!=null && ContactDetails.sipNumbers.length>0) {
			
			for (int i=0; i<ContactDetails.sipNumbers.length; i++) {
				if (ContactDetails.sipNumbers[i][0] == null || ContactDetails.sipNumbers[i][0].length() < 1) continue;
				
				String num = ContactDetails.sipNumbers[i][0].replace("-", "").replace("(", "").replace(")", "");
				if (AppCore.getInstance().containsNumber(num,cNumbers)) continue;

				AppCore.getInstance().registerNumber(num);

				if (s == null || s.length()<1) {
					if (PhoneService.instance!=null && PhoneService.instance.sipStack!=null) {
						s = PhoneService.instance.sipStack.getProperty(num);
					}
				}
				
				if (this.blfNumbers.indexOf(this.blfNumbers+",")<0 && this.blfNumbers.indexOf(","+this.blfNumbers)<0) {
					if (this.blfNumbers.length()>0) this.blfNumbers += ",";
					this.blfNumbers += num;
				}
				cNumbers.add(num);
				numberNum++;
			}
		}
		
		// The profile line appears only when a status was found and the view exists.
		if (s != null && s.trim().length() > 0 && profileStatusView!=null) { 
			profileStatusView.setVisibility(View.VISIBLE);
			profileStatusView.setText(s);
		}

		// Second pass: shownNumbers deduplicates on the trimmed, stripped form, and
		// usernamesUnique is rebuilt from scratch to hold exactly the numbers placed in rows.
		cNumbers.clear();
		ArrayList<String> shownNumbers = new ArrayList<String>();
		if (this.usernamesUnique != null) this.usernamesUnique.clear();
		this.usernamesUnique = new ArrayList();

		// presenceNumbers collects the trimmed originals for one presence request. numNum is the
		// next free row index, and shownCount counts placed numbers for the fallback at the end.
		String presenceNumbers = "";
		int numNum = 1;
		int shownCount = 0;

		// At most one distinct number goes in the main rows. The message row needs a chatMode
		// other than 0 or 2, and video needs video support.
		if (numberNum < 2) { //single number: show it in the main rows
			lv4.setVisibility(View.VISIBLE);
			if (AppConfig.chatMode != 0 && AppConfig.chatMode != 2) lv5.setVisibility(View.VISIBLE);
			if (AppCore.getInstance().isVideoAvailable()) lv6.setVisibility(View.VISIBLE);

			TextView typeView = (TextView) findViewById(R.id.type);
			TextView callView = (TextView) findViewById(R.id.data_call);
			TextView messageView = (TextView) findViewById(R.id.data_message);
			TextView videoView = (TextView) findViewById(R.id.data_vid);

			boolean found = false;
			if (ContactDetails.numbers!=null && ContactDetails.numbers.length>0) {
				for (int i=0; i<ContactDetails.numbers.length && !found; i++) {
					if (ContactDetails.numbers[i][0] == null || ContactDetails.numbers[i][0].trim().length() < 1) continue;

					String num = ContactDetails.numbers[i][0].trim().replace("-", "").replace("(", "").replace(")", "");
					if (AppCore.getInstance().containsNumber(num,shownNumbers)) continue;
					shownNumbers.add(num);
					this.usernamesUnique.add(num);

					try {
						// Column 1 is parsed with otherType as the default and compared with the
						// type constants. Example: "2" on a newer platform matches mobileType and
						// gets the mobile label, while an unknown code gets the "other" label.
						int type = AppCore.toInt(ContactDetails.numbers[i][1], otherType);
						if (type == homeType) text = getResources().getString(R.string.type_home);
						else if (type == mobileType) text = getResources().getString(R.string.type_mobile);
						else if (type == workType) text = getResources().getString(R.string.type_work);
						else if (type == otherType) text = getResources().getString(R.string.type_other);
						else if (type == faxHomeType) text = getResources().getString(R.string.type_fax_home);
						else if (type == faxWorkType) text = getResources().getString(R.string.type_fax_work);
						else if (type == pagerType) text = getResources().getString(R.string.type_pager);
						else text = getResources().getString(R.string.type_other);
					} catch (Throwable e) {
						AppCore.getInstance().logException(4,"contactdetails PopulateData catch on String to int type conversion",e);
						text = getResources().getString(R.string.type_other);
					}

					shownCount++;
					typeView.setText(text);
					callView.setText(ContactDetails.numbers[i][0].trim());
					populatePresence(ContactDetails.numbers[i][0].trim(), 1);
					messageView.setText(ContactDetails.numbers[i][0].trim());
					videoView.setText(ContactDetails.numbers[i][0].trim());

					String shown = ContactDetails.numbers[i][0].trim();
					// The list is wrapped in commas before the search so only whole entries match.
					// Example: with list "5550100", searching ",5550100," in ",5550100," finds it
					// and nothing is added.
					if (shown != null && shown.length() > 0 && (","+presenceNumbers+",").indexOf(","+shown+",") < 0) {
						if (presenceNumbers.length() > 0) presenceNumbers += ",";
						presenceNumbers += shown;
					}
					// found stops the loop after the first usable regular number and skips the SIP
					// loop below.
					found = true;
				}
			}

			// SIP entries fill the main row only when no regular number was placed, and they get
			// the SIP label.
			if (!found && ContactDetails.sipNumbers!=null && ContactDetails.sipNumbers.length>0) {
				for (int i=0; i<ContactDetails.sipNumbers.length; i++) {
					if (ContactDetails.sipNumbers[i][0] == null || ContactDetails.sipNumbers[i][0].trim().length() < 1) continue;

					String num = ContactDetails.sipNumbers[i][0].trim().replace("-", "").replace("(", "").replace(")", "");
					if (AppCore.getInstance().containsNumber(num,shownNumbers)) continue;
					shownNumbers.add(num);
					this.usernamesUnique.add(num);

					shownCount++;
					typeView.setText(getResources().getString(R.string.type_sip));
					callView.setText(ContactDetails.sipNumbers[i][0].trim());
					messageView.setText(ContactDetails.sipNumbers[i][0].trim());
					videoView.setText(ContactDetails.sipNumbers[i][0].trim());

					String shown = ContactDetails.sipNumbers[i][0].trim();
					if (shown != null && shown.length() > 0) {
						populatePresence(shown, 1);
						if ((","+presenceNumbers+",").indexOf(","+shown+",") < 0) {
							if (presenceNumbers.length() > 0) presenceNumbers += ",";
							presenceNumbers += shown;
						}
					}
				}
			}
			numNum = 1;
		} else { //multiple numbers: one row for each
			if (ContactDetails.numbers!=null && ContactDetails.numbers.length>0) {
				for (int i=0; i<ContactDetails.numbers.length; i++) {
					if (ContactDetails.numbers[i][0] == null || ContactDetails.numbers[i][0].trim().length() < 1) continue;

					String num = ContactDetails.numbers[i][0].trim().replace("-", "").replace("(", "").replace(")", "");

					if (this.blfNumbers.indexOf(this.blfNumbers+",")<0 && this.blfNumbers.indexOf(","+this.blfNumbers)<0) {
						if (this.blfNumbers.length()>0) this.blfNumbers += ",";
						this.blfNumbers += num;
					}
					if (AppCore.getInstance().containsNumber(num,shownNumbers)) continue;
					shownNumbers.add(num);
					this.usernamesUnique.add(num);

					// The row views are found by number, so the layout must define every index up
					// to 20; a missing view throws into the method's catch.
					LinearLayout callRow = (LinearLayout) findViewById(AppCore.getResourceId("layout_"+Integer.toString(numNum)));
					LinearLayout msg = (LinearLayout) findViewById(AppCore.getResourceId("message_"+Integer.toString(numNum)));
					LinearLayout vid = (LinearLayout) findViewById(AppCore.getResourceId("video_"+Integer.toString(numNum)));
					TextView type = (TextView) findViewById(AppCore.getResourceId("type_"+Integer.toString(numNum)));
					TextView data = (TextView) findViewById(AppCore.getResourceId("data_call_"+Integer.toString(numNum)));

					callRow.setVisibility(View.VISIBLE);
					// The message row needs both a chatMode and an smsMode other than 0 and 2.
					if (AppConfig.chatMode != 0 && AppConfig.chatMode != 2) {
						AppCore.getInstance().prepareCallUi();
						if (AppInfo.smsMode != 0 && AppInfo.smsMode != 2) msg.setVisibility(View.VISIBLE);
					}

					try {
						int phoneType = AppCore.toInt(ContactDetails.numbers[i][1], otherType);
						if (phoneType == homeType) text = getResources().getString(R.string.type_home);
						else if (phoneType == mobileType) text = getResources().getString(R.string.type_mobile);
						else if (phoneType == workType) text = getResources().getString(R.string.type_work);
						else if (phoneType == otherType) text = getResources().getString(R.string.type_other);
						else if (phoneType == faxHomeType) text = getResources().getString(R.string.type_fax_home);
						else if (phoneType == faxWorkType) text = getResources().getString(R.string.type_fax_work);
						else if (phoneType == pagerType) text = getResources().getString(R.string.type_pager);
						else text = getResources().getString(R.string.type_other);
					} catch (Throwable e) {
						AppCore.getInstance().logException(4,"contactdetails PopulateData catch on String to int type conversion",e);
						text = getResources().getString(R.string.type_other);
					}

					shownCount++;
					type.setText(text);
					data.setText(ContactDetails.numbers[i][0].trim());
					populatePresence(ContactDetails.numbers[i][0].trim(), numNum);

					if (AppCore.getInstance().isVideoAvailable()) vid.setVisibility(View.VISIBLE);

					String shown = ContactDetails.numbers[i][0].trim();
					if (shown != null && shown.length() > 0 && (","+presenceNumbers+",").indexOf(","+shown+",") < 0) {
						if (presenceNumbers.length() > 0) presenceNumbers += ",";
						presenceNumbers += shown;
					}
					// numNum starts at 1 and the loop stops once it reaches 20. Example: 25
					// regular numbers fill rows 1 to 19, then the SIP loop can fill row 20 before
					// it stops as well.
					if (++numNum >= 20) break;
				}
			}

			if (ContactDetails.sipNumbers!=null && ContactDetails.sipNumbers.length>0) {
				for (int i=0; i<ContactDetails.sipNumbers.length; i++) {
					if (ContactDetails.sipNumbers[i][0] == null || ContactDetails.sipNumbers[i][0].trim().length() < 1) continue;

					String num = ContactDetails.sipNumbers[i][0].trim().replace("-", "").replace("(", "").replace(")", "");

					if (this.blfNumbers.indexOf(this.blfNumbers+",")<0 && this.blfNumbers.indexOf(","+this.blfNumbers)<0) {
						if (this.blfNumbers.length()>0) this.blfNumbers += ",";
						this.blfNumbers += num;
					}
					if (AppCore.getInstance().containsNumber(num,shownNumbers)) continue;
					shownNumbers.add(num);
					this.usernamesUnique.add(num);

					LinearLayout callRow = (LinearLayout) findViewById(AppCore.getResourceId("layout_"+Integer.toString(numNum)));
					LinearLayout msg = (LinearLayout) findViewById(AppCore.getResourceId("message_"+Integer.toString(numNum)));
					LinearLayout vid = (LinearLayout) findViewById(AppCore.getResourceId("video_"+Integer.toString(numNum)));
					TextView type = (TextView) findViewById(AppCore.getResourceId("type_"+Integer.toString(numNum)));
					TextView data = (TextView) findViewById(AppCore.getResourceId("data_call_"+Integer.toString(numNum)));

					callRow.setVisibility(View.VISIBLE);
					if (AppConfig.chatMode != 0 && AppConfig.chatMode != 2) {
						AppCore.getInstance().prepareCallUi();
						if (AppInfo.smsMode != 0 && AppInfo.smsMode != 2) msg.setVisibility(View.VISIBLE);
					}

					shownCount++;
					type.setText(getResources().getString(R.string.type_sip));
					data.setText(ContactDetails.sipNumbers[i][0].trim());

					if (AppCore.getInstance().isVideoAvailable()) vid.setVisibility(View.VISIBLE);

					String shown = ContactDetails.sipNumbers[i][0].trim();
					if (shown != null && shown.length() > 0) {
						populatePresence(shown, numNum);
						if ((","+presenceNumbers+",").indexOf(","+shown+",") < 0) {
							if (presenceNumbers.length() > 0) presenceNumbers += ",";
							presenceNumbers += shown;
						}
					}
					if (++numNum >= 20) break;
				}
			}
		}

		  
			// Every shown number with a stored non-default override writes the label, so the last
			// such number wins. With a non-empty list and no override, the label is left as it
			// was.
			if (this.usernamesUnique!=null && this.usernamesUnique.size() > 0) {
				for (int i=0; i<this.usernamesUnique.size(); i++) {
					if (this.usernamesUnique.get(i) != null && ((String)this.usernamesUnique.get(i)).trim().length() >= 1) {
						String x = AppCore.getInstance().getStringPref("upresence_"+((String)this.usernamesUnique.get(i)).trim());
						if (x.trim().length() > 0 && !x.equalsIgnoreCase("default")) {
							String x2 = "(" + x.trim() + ")";
							presencePerContactView.setText(x2);
							presencePerContactView.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				presencePerContactView.setText("");
				presencePerContactView.setVisibility(View.GONE);	
			}

		  // One presence request covers all shown numbers, with dashes and parentheses removed,
		  // and only when presence is enabled.
		  if (AppCore.getInstance().isPresenceEnabled() && presenceNumbers.length() > 0) {
				String requested = presenceNumbers.replace("-", "").replace("-", "").replace("-", "").replace("(", "").replace(")", "");
				AppCore.getInstance().requestPresence(requested, "ContactDetails.PopulateData()");
		  }

		// No usable number in either array: the screen falls back to the passed number, offers
		// Save and hides edit and delete, as for a non-contact.
		if (shownCount < 1) { //no usable number in the contact: fall back to the passed number
			if (ContactDetails.number != null && ContactDetails.number.trim().length() > 0) {
				TextView typeView = (TextView) findViewById(R.id.type);
				TextView callView = (TextView) findViewById(R.id.data_call);
				TextView messageView = (TextView) findViewById(R.id.data_message);
				TextView videoView = (TextView) findViewById(R.id.data_vid);

				typeView.setText(getResources().getString(R.string.type_other));
				callView.setText(ContactDetails.number);
				AppCore.getInstance().prepareCallUi();
				messageView.setText(ContactDetails.number);
				if (AppCore.getInstance().isVideoAvailable()) {
					lv6.setVisibility(View.VISIBLE);
					videoView.setText(ContactDetails.number);
				}
				lv4.setVisibility(View.VISIBLE);
				if (AppConfig.chatMode != 0 && AppConfig.chatMode != 2) {
					AppCore.getInstance().prepareCallUi();
					if (AppInfo.smsMode != 0 && AppInfo.smsMode != 2) lv5.setVisibility(View.VISIBLE);
				}
				lv.setVisibility(View.VISIBLE);
				lv2.setVisibility(View.GONE);
				lv3.setVisibility(View.GONE);
				// Presence for the fallback number goes to slot numNum, which is 1 here unless
				// rows were started.
				populatePresence(ContactDetails.number, numNum);
			}
		}
		
	      } catch (Throwable e) {
	    	  AppCore.getInstance().logException(2,"contactdetails PopulateData create",e);	
	      }
	}
	
	public final void populatePresence(String tofrom, int numNum) {
		try {
				// Does nothing while presence is off, leaving the icons as the layout defines
				// them.
				if (!AppCore.getInstance().isPresenceEnabled()) return;

					ImageView statusance;
					ImageView ftstatusance;
					ImageView sttstatusance;
					ImageView ptstatusance;
					// Slot N's icon is found by name. The three main-row icons are updated as
					// well, so a single-number layout shows the state beside call, message and
					// video.
					statusance = (ImageView) findViewById(AppCore.getResourceId("presence_"+Integer.toString(numNum)));
					ftstatusance = (ImageView) findViewById(R.id.presence_call);
					sttstatusance = (ImageView) findViewById(R.id.presence_msg);
					ptstatusance = (ImageView) findViewById(R.id.presence_vid);

			 	 // Without a slot icon nothing changes, including the main-row icons.
			 	 if (statusance == null) {
					AppCore.getInstance().log(2,"WARNING, contactdetails PopulatePresence image is NULL");
					return;
				 }

				// The value is looked up by the exact number string passed in, and anything from
				// "_#_" on is dropped. Example: "3_#_x" becomes "3", which sets the orange icon.
				String presence = PhoneService.valueByKey.get(tofrom);

				if (presence != null && presence.indexOf("_#_")>=0) presence = presence.substring(0,presence.indexOf("_#_"));

				if (presence != null && presence.length() >= 1) {
					// Codes "0" to "5" map to grey, white, yellow, orange, red and green on all
					// four icons and return at once.
					if(presence.equals("0")) {
						statusance.setImageResource( R.drawable.presence_grey );

				 	 	ftstatusance.setImageResource( R.drawable.presence_grey );
				 	 	sttstatusance.setImageResource( R.drawable.presence_grey );
				 	 	ptstatusance.setImageResource( R.drawable.presence_grey );
				 	 	return;
					}
					else if(presence.equals("1")) {
						statusance.setImageResource( R.drawable.presence_white );

				 	 	ftstatusance.setImageResource( R.drawable.presence_white );
				 	 	sttstatusance.setImageResource( R.drawable.presence_white );
				 	 	ptstatusance.setImageResource( R.drawable.presence_white );
				 	 	return;
					}
					else if(presence.equals("2")) {
						statusance.setImageResource( R.drawable.presence_yellow );
	 
				 	 	ftstatusance.setImageResource( R.drawable.presence_yellow );
				 	 	sttstatusance.setImageResource( R.drawable.presence_yellow );
				 	 	ptstatusance.setImageResource( R.drawable.presence_yellow );
				 	 	return;
					}
					else if(presence.equals("3")) {
						statusance.setImageResource( R.drawable.presence_orange );

				 	 	ftstatusance.setImageResource( R.drawable.presence_orange );
				 	 	sttstatusance.setImageResource( R.drawable.presence_orange );
				 	 	ptstatusance.setImageResource( R.drawable.presence_orange );
				 	 	return;
					}
					else if(presence.equals("4")) {
						statusance.setImageResource( R.drawable.presence_red );

				 	 	ftstatusance.setImageResource( R.drawable.presence_red );
				 	 	sttstatusance.setImageResource( R.drawable.presence_red );
				 	 	ptstatusance.setImageResource( R.drawable.presence_red );
				 	 	return;
					}
					else if(presence.equals("5")) {
						statusance.setImageResource( R.drawable.presence_green );

				 	 	ftstatusance.setImageResource( R.drawable.presence_green );
				 	 	sttstatusance.setImageResource( R.drawable.presence_green );
				 	 	ptstatusance.setImageResource( R.drawable.presence_green );
				 	 	return;
					}
					else {
						// An unknown code or a missing value blanks the slot, call and message
						// icons with the spacer; the video icon is blanked after the branch.
						statusance.setImageResource( R.drawable.spacer );

				 	 	ftstatusance.setImageResource( R.drawable.spacer );
				 	 	sttstatusance.setImageResource( R.drawable.spacer );
					}               
				} else {
					statusance.setImageResource(R.drawable.spacer);	

				 	 ftstatusance.setImageResource( R.drawable.spacer );
				 	 sttstatusance.setImageResource( R.drawable.spacer );
				}
				
				ptstatusance.setImageResource( R.drawable.spacer );
				

		} catch (Throwable e) {
			AppCore.getInstance().logException(2,"contactdetails PopulatePresence",e);
		}
	}

	/**
	 * Normalises a number for comparison: it removes dashes, spaces, parentheses, brackets, "+",
	 * "#" and ".", then one leading "00" and then one leading "0". Null or empty gives "".
	 */
	public static String stripPhone(String number)
	{
		String num = number;
		try {	

			if (num == null || num.length() < 1) return "";

			 num = num.replace("-", ""); 
			 num = num.replace(" ", ""); 
			 num = num.replace("(", ""); 
			 num = num.replace(")", ""); 
			 num = num.replace("]", ""); 
			 num = num.replace("[", ""); 
			 num = num.replace("+", ""); 
			 num = num.replace("#", ""); 
			 num = num.replace(".", "");
			 
			 // Both prefix checks can apply. Example: "0049 30 1234" becomes "0049301234", then
			 // "49301234"; "030 1234" becomes "301234"; "000123" becomes "0123", then "123".
			 if (num.indexOf("00")==0) num = num.substring(2);
			 if (num.indexOf("0")==0) num = num.substring(1);
			
		} catch (Throwable e) {
			AppCore.getInstance().logException(2,"contactdetails StripPhone",e);
		}
			
		// On an unexpected failure, the partly stripped value is returned rather than null.
		return num;
	}
	
	
	  /**
	   * A static nested class, so it holds no hidden reference to the activity; the activity field
	   * is set in onResume and nulled in onDestroy. Loaded data goes to ContactDetails' static
	   * fields, which onPostExecute then binds.
	   */
	  public static final class PopulateDataTask extends AsyncTask<Context, Void, String> {

		  public ContactDetails activity = null;

		  @Override
		  public final String doInBackground(Context... params) {
			  String rval = "ok";
				try {
				    // Names the worker thread so log lines and thread dumps can identify it.
				    Thread.currentThread().setName("AsyncTask PopulateDataTask");
				    AppCore.getInstance().log(2,"EVENT, contactdetails PopulateDataTask doInBackground exec");

 				// A null return marks a cancelled load, and onPostExecute then skips binding.
 				// isCancelled is checked between the contact lookups so a finishing screen stops
 				// early.
 				if (isCancelled()) return null;
 				
				// For a number that is not a contact, nothing is loaded, and the static arrays
				// are cleared so no earlier contact's numbers remain.
				if (!isContact) {
					// Returns "ok" so a non-contact still binds the passed number in
					// onPostExecute.
					ContactDetails.numbers = null;
					ContactDetails.sipNumbers = null;
					return rval;
				}
				
				// The regular and SIP numbers are loaded separately; a cancel between them leaves
				// numbers new and sipNumbers from the previous load.
				ContactDetails.numbers = AppCore.getContactNumbers(ContactDetails.contactId);
 
				if (isCancelled()) return null;

			   ContactDetails.sipNumbers = AppCore.getContactSipNumbers(ContactDetails.contactId);

				if (isCancelled()) return null;

				 // Favorite state is read last and used only by onPostExecute.
				 ContactDetails.isFavorite = AppCore.getInstance().isFavoriteContact(ContactDetails.contactId);

				} catch (Throwable e) {
					AppCore.getInstance().logException(2,"contactdetails PopulateData doInBackground",e);	
				}

			// An exception inside the try still returns "ok", so onPostExecute binds whatever was
			// loaded before the failure.
			return rval;
		  }

		  @Override
		  public final void onPostExecute(String result) {
				try {	
					// The loading indicator is hidden in every case, even when binding is skipped.
					BackgroundInit.hideLoading();
					
					  AppCore.getInstance().log(2,"EVENT, contactdetails PopulateDataTask onPostExecute exec");
					// Data is bound only while the app is marked foreground, the activity is still
					// attached and the load was not cancelled.
					if (PhoneService.appInForeground && activity != null && result != null) {
						activity.populateData();
		    	    	// The star and the blocked icon are shown after populateData, once the
		    	    	// state from doInBackground and AppCore is known.
		    	    	ContactDetails.favoriteButton.setVisibility(View.VISIBLE);
		    	    	if ( ContactDetails.isFavorite) ContactDetails.favoriteButton.setImageResource(R.drawable.btn_star_on_normal_holo_light);
		    	 		if (AppCore.getInstance().isBlocked(ContactDetails.contactId)) blockedIcon.setVisibility(View.VISIBLE);
					}
				
			} catch (Throwable e) {
				AppCore.getInstance().logException(2,"contactdetails PopulateData onPostExecute",e);	
			}
		  }
	  }
}
