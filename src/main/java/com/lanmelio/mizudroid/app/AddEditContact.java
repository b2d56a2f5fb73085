/*
 * Add-or-edit contact screen with a name field, ten phone rows and five SIP URI rows that are
 * shown or hidden rather than created. onCreate binds the rows, wires the add, remove, save and
 * revert handlers, reads the action extra and calls populateData, which fills rows from the intent
 * or from AppCore lookups. Each row keeps its provider id and a pending flag in hidden text views.
 * Editing replays those flags through applyPhoneOperation and applySipuriOperation, while adding
 * collects the visible rows and inserts a whole contact. Depending on AppCore's local contacts
 * mode, saves write to AppCore.localContacts, the system contacts provider, or both.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.tunnel.AppConfig;

import com.tvisiavoip.android.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.log.AppCore;

/**
 * The ten phone rows and five SIP URI rows are held in separately named fields rather than arrays.
 * Changing the row count therefore means editing onCreate, the add button listeners, populateData,
 * getFormPhoneData, getFormSipuriData and the replay calls in saveEditedContact together.
 */
public class AddEditContact extends MyBaseActivity
{
	/**
	 * Contact display name. Both save paths trim it; in add mode an empty value makes
	 * saveNewContact fall back to the first phone or SIP URI as the name.
	 */
	public EditText nameField=null;
	/**
	 * The visible text of each type button is the only place a row's phone type is kept.
	 * getPhoneType maps the localized label to a numeric code, and fillPhoneLayout and
	 * showTypeChooser map codes or choices back to labels.
	 */
	public Button phoneTypeButton0=null;
	public Button phoneTypeButton1=null;
	public Button phoneTypeButton2=null;
	public Button phoneTypeButton3=null;
	public Button phoneTypeButton4=null;
	public Button phoneTypeButton5=null;
	public Button phoneTypeButton6=null;
	public Button phoneTypeButton7=null;
	public Button phoneTypeButton8=null;
	public Button phoneTypeButton9=null;
	/**
	 * A remove button clears its row, hides it and sets its flag to delete. The provider row is
	 * deleted only later, when saveEditedContact replays the flags and the row has a non-empty id.
	 */
	public ImageButton removePhoneButton0=null;
	public ImageButton removePhoneButton1=null;
	public ImageButton removePhoneButton2=null;
	public ImageButton removePhoneButton3=null;
	public ImageButton removePhoneButton4=null;
	public ImageButton removePhoneButton5=null;
	public ImageButton removePhoneButton6=null;
	public ImageButton removePhoneButton7=null;
	public ImageButton removePhoneButton8=null;
	public ImageButton removePhoneButton9=null;
	/**
	 * SIP URI counterparts of the phone remove buttons, with the same clear, hide and flag-delete
	 * behaviour on the SIP URI rows.
	 */
	public ImageButton removeSipuriButton0=null;
	public ImageButton removeSipuriButton1=null;
	public ImageButton removeSipuriButton2=null;
	public ImageButton removeSipuriButton3=null;
	public ImageButton removeSipuriButton4=null;
	/**
	 * Number text for phone rows 0 to 9. setFlagForFields watches each field, so in edit mode any
	 * text change, including one made by code, marks the row for update.
	 */
	public EditText phoneField0=null;
	public EditText phoneField1=null;
	public EditText phoneField2=null;
	public EditText phoneField3=null;
	public EditText phoneField4=null;
	public EditText phoneField5=null;
	public EditText phoneField6=null;
	public EditText phoneField7=null;
	public EditText phoneField8=null;
	public EditText phoneField9=null;
	/**
	 * SIP URI text for rows 0 to 4. These fields are watched by setFlagForFields in the same way
	 * as the phone fields.
	 */
	public EditText sipuriField0=null;
	public EditText sipuriField1=null;
	public EditText sipuriField2=null;
	public EditText sipuriField3=null;
	public EditText sipuriField4=null;
	/**
	 * Hidden per-row store of the provider row id. fillPhoneLayout fills it in edit mode, and it
	 * stays empty for rows added on this screen, so applyPhoneOperation skips update and delete
	 * for those rows.
	 */
	public TextView phoneIdView0=null; 
	public TextView phoneIdView1=null; 
	public TextView phoneIdView2=null; 
	public TextView phoneIdView3=null; 
	public TextView phoneIdView4=null; 
	public TextView phoneIdView5=null; 
	public TextView phoneIdView6=null; 
	public TextView phoneIdView7=null; 
	public TextView phoneIdView8=null; 
	public TextView phoneIdView9=null; 
	/**
	 * Per-row pending operation text. The add button sets insert, the remove button sets delete,
	 * and a text edit in edit mode sets update unless the flag is already insert. Any other text,
	 * such as the initial empty value, means no provider write.
	 */
	public TextView phoneFlagView0=null; 
	public TextView phoneFlagView1=null; 
	public TextView phoneFlagView2=null; 
	public TextView phoneFlagView3=null; 
	public TextView phoneFlagView4=null; 
	public TextView phoneFlagView5=null; 
	public TextView phoneFlagView6=null; 
	public TextView phoneFlagView7=null; 
	public TextView phoneFlagView8=null; 
	public TextView phoneFlagView9=null; 
	/**
	 * Provider ids for the SIP URI rows, filled from the second column of
	 * AppCore.getContactSipuris in edit mode.
	 */
	public TextView sipuriIdView0=null; 
	public TextView sipuriIdView1=null; 
	public TextView sipuriIdView2=null; 
	public TextView sipuriIdView3=null; 
	public TextView sipuriIdView4=null; 
	/**
	 * Pending operation flags for the SIP URI rows, set and read exactly like the phone flag
	 * views.
	 */
	public TextView sipuriFlagView0=null; 
	public TextView sipuriFlagView1=null; 
	public TextView sipuriFlagView2=null; 
	public TextView sipuriFlagView3=null; 
	public TextView sipuriFlagView4=null; 
	/**
	 * Visibility is the occupancy marker for a row. The add buttons and populateData claim the
	 * first GONE row, and the two form collectors read VISIBLE rows only.
	 */
	public LinearLayout phoneLayout0=null;
	public LinearLayout phoneLayout1=null;
	public LinearLayout phoneLayout2=null;
	public LinearLayout phoneLayout3=null;
	public LinearLayout phoneLayout4=null;
	public LinearLayout phoneLayout5=null;
	public LinearLayout phoneLayout6=null;
	public LinearLayout phoneLayout7=null;
	public LinearLayout phoneLayout8=null;
	public LinearLayout phoneLayout9=null;
	public LinearLayout sipuriLayout0=null;
	public LinearLayout sipuriLayout1=null;
	public LinearLayout sipuriLayout2=null;
	public LinearLayout sipuriLayout3=null;
	public LinearLayout sipuriLayout4=null;
	/**
	 * Contact id taken from the edit intent. It is the selection argument for the raw contact
	 * lookup, the id appended to the old People URI, and the key in AppCore.localContacts. It
	 * stays empty in add mode.
	 */
	public String contactId = "";
	/**
	 * Name passed with the edit intent. populateData writes it into the name field, and it is the
	 * first piece of savedSnapshot.
	 */
	public String initialName = "";
	/**
	 * Number or address passed with the add intent. populateData places it in phone row 0 or SIP
	 * URI row 0 depending on AppCore's phone number check.
	 */
	public String numberToAdd = "";
	/**
	 * Copy of the name at load time. saveEditedContact uses it in the where clause to find the
	 * name data row it renames.
	 */
	public String originalName = "";
	public Button saveButton = null;
	public Button revertButton = null;
	/**
	 * The type chooser dialog currently open. Its item listener dismisses it and resets the field
	 * to null.
	 */
	public AlertDialog chooserDialog=null;	
	public ImageButton addPhoneButton=null;
	public ImageButton addSipuriButton=null;
	/**
	 * In edit mode, the loaded name followed by every loaded number and SIP URI, concatenated
	 * without separators. The save methods compare it with currentSnapshot to decide whether to
	 * show the saved toast.
	 */
	public String savedSnapshot  = "";
	/**
	 * Rebuilt only in onKeyDown on a back press, from the trimmed name and the visible rows.
	 * Saving through the button or menu leaves it empty, so in edit mode with any loaded data the
	 * snapshots differ and the toast shows.
	 */
	public String currentSnapshot = "";
	/**
	 * Mode from the intent extras, either add or edit. populateData, saveContact and the text
	 * watchers all branch on it.
	 */
	public String action = "";
	/**
	 * Points at the most recently created instance. onDestroy clears it only if it still refers to
	 * the instance being destroyed, so a newer instance is not cleared by an older one's teardown.
	 */
	public static AddEditContact activeInstance;

	/**
	 * SDK level read once in the static block. ECLAIR and above take the ContactsContract paths
	 * built from reflected constants; lower levels take the android.provider.Contacts paths.
	 */
	public static int sdkVersion;
	/**
	 * Numeric phone type codes, taken from ContactsContract on newer SDKs or assigned directly on
	 * older ones. getPhoneType returns them as strings, and fillPhoneLayout compares loaded types
	 * against them.
	 */
	public static int phoneTypeHome;
	public static int phoneTypeMobile;
	public static int phoneTypeWork;
	public static int phoneTypeOther;
	public static int phoneTypeFaxHome;
	public static int phoneTypeFaxWork;
	public static int phoneTypePager;
	/**
	 * Column names, MIME item types and URIs for ContactsContract, kept in fields because they are
	 * looked up by name at class load. Below ECLAIR most of them keep their empty or null
	 * defaults.
	 */
	public static String phoneItemType = "";
	public static String phoneNumberColumn = "";
	public static String phoneTypeColumn = "";
	public static Uri phoneContentUri;
	public static String rawAccountTypeColumn="";
	public static String  rawAccountNameColumn="";
	public static Uri rawContactsUri;
	public static String rawContactContactIdColumn="";
	public static String rawContactIdColumn="";
	public static Uri dataUri;
	public static String dataRawContactIdColumn="";
	public static String dataMimeTypeColumn="";
	public static String contactDataDirectory="";
	public static String nameItemType="";
	public static String displayNameColumn="";
	/**
	 * IM data columns and codes used to store a SIP URI as an IM row with the other type and the
	 * Jabber protocol.
	 */
	public static String imDataColumn="";
	public static String imTypeColumn="";
	public static int imOtherType;
	public static int imJabberProtocol;
	public static String imItemType="";
	public static String imProtocolColumn="";

	// load ContactsContract constants by reflection

	static
	{
		// Everything else in the block branches on this value, so it is read first.
		sdkVersion = AppConfig.getSdkVersion();
		// Classes are looked up by name string, so nothing from ContactsContract is resolved
		// unless this branch runs.
		if (sdkVersion>=Build.VERSION_CODES.ECLAIR)
		{
			try
			{
				// For a static field, Field.get ignores its argument, so passing the Class object
				// simply reads the constant's value.
				Class temp = Class.forName("android.provider.ContactsContract$CommonDataKinds$Phone");
				phoneTypeHome=((Integer)temp.getField("TYPE_HOME").get(temp)).intValue();
				phoneTypeMobile=((Integer)temp.getField("TYPE_MOBILE").get(temp)).intValue();
				phoneTypeWork=((Integer)temp.getField("TYPE_WORK").get(temp)).intValue();
				phoneTypeOther=((Integer)temp.getField("TYPE_OTHER").get(temp)).intValue();
				phoneTypeFaxHome=((Integer)temp.getField("TYPE_FAX_HOME").get(temp)).intValue();
				phoneTypeFaxWork=((Integer)temp.getField("TYPE_FAX_WORK").get(temp)).intValue();
				phoneTypePager=((Integer)temp.getField("TYPE_PAGER").get(temp)).intValue();
				phoneItemType = (String)temp.getField("CONTENT_ITEM_TYPE").get(temp);
				phoneNumberColumn = (String)temp.getField("NUMBER").get(temp);
				phoneTypeColumn = (String)temp.getField("TYPE").get(temp);
				phoneContentUri = (Uri)temp.getField("CONTENT_URI").get(temp);

				// Raw contact columns and the raw contacts URI, used by insertPhone and
				// insertSipuri to find a contact's raw contact and by insertContactNewApi to
				// create one.
				temp = Class.forName("android.provider.ContactsContract$RawContacts");
				rawAccountTypeColumn = (String)temp.getField("ACCOUNT_TYPE").get(temp);
				rawAccountNameColumn = (String)temp.getField("ACCOUNT_NAME").get(temp);
				rawContactsUri=(Uri)temp.getField("CONTENT_URI").get(temp);
				rawContactContactIdColumn=(String)temp.getField("CONTACT_ID").get(temp);
				rawContactIdColumn=(String)temp.getField("_ID").get(temp);

				// Generic data table URI and columns, used for the name row insert, SIP URI
				// updates and deletes, and the rename in saveEditedContact.
				temp = Class.forName("android.provider.ContactsContract$Data");
				dataUri=(Uri)temp.getField("CONTENT_URI").get(temp);
				dataRawContactIdColumn = (String)temp.getField("RAW_CONTACT_ID").get(temp);
				dataMimeTypeColumn = (String)temp.getField("MIMETYPE").get(temp);

		        temp = Class.forName("android.provider.ContactsContract$Data");
		        Uri cUri=(Uri)temp.getField("CONTENT_URI").get(temp);
		        String c_id=(String)temp.getField("CONTACT_ID").get(temp);
		        String mimetypeid=(String)temp.getField("MIMETYPE").get(temp);

				// CONTENT_DIRECTORY is the path segment appended to a raw contact URI to address
				// that raw contact's data rows. The insert methods build their target URIs this
				// way.
				temp = Class.forName("android.provider.ContactsContract$Contacts$Data");
				contactDataDirectory=(String)temp.getField("CONTENT_DIRECTORY").get(temp);

				// Structured name MIME type and display name column, used when inserting and
				// renaming the name row.
				temp = Class.forName("android.provider.ContactsContract$CommonDataKinds$StructuredName");
				nameItemType=(String)temp.getField("CONTENT_ITEM_TYPE").get(temp);
				displayNameColumn=(String)temp.getField("DISPLAY_NAME").get(temp);

				temp = Class.forName("android.provider.ContactsContract$Contacts");
				Uri ctUri=(Uri)temp.getField("CONTENT_URI").get(temp);
				String ctColumn=(String)temp.getField("_ID").get(temp);

				// IM constants used to store SIP URIs. The Jabber protocol and other type written
				// here are the same values insertSipuri and insertContactNewApi put on every SIP
				// URI row.
				temp = Class.forName("android.provider.ContactsContract$CommonDataKinds$Im");
				imDataColumn=(String)temp.getField("DATA").get(temp);
				imTypeColumn=(String)temp.getField("TYPE").get(temp);
				imOtherType=((Integer)temp.getField("TYPE_OTHER").get(temp)).intValue();
				imItemType=(String)temp.getField("CONTENT_ITEM_TYPE").get(temp);
				imProtocolColumn=(String)temp.getField("PROTOCOL").get(temp);
				imJabberProtocol=((Integer)temp.getField("PROTOCOL_JABBER").get(temp)).intValue();
			}
			catch(Throwable e)
			{
				AppCore.getInstance().log(3,"ERROR, contactdetails Throwable at contacts class loader: " + e.toString());
			}
		}
		else
		{
			// Below ECLAIR the phone type codes are assigned directly, and the IM columns get the
			// plain names the old provider paths use; the other ContactsContract fields stay
			// unset.
			phoneTypeHome=1;
			phoneTypeMobile=2;
			phoneTypeWork=3;
			phoneTypeOther=7;
			phoneTypeFaxHome=5;
			phoneTypeFaxWork=4;
			phoneTypePager=6; 
			imDataColumn="data";
			imTypeColumn="type";
		}
	}

	/**
	 * Marks the screen as visible for PhoneService and stamps PhoneService.createdTime with the
	 * elapsed realtime. onPause, onStop and onDestroy clear the visibility flag again.
	 */
	@Override
	public final void onResume()
	{
		try
		{
			super.onResume();

			PhoneService.createdTime=SystemClock.elapsedRealtime();
			PhoneService.addEditVisible = true;
			AppCore.getInstance().logEvent("EVENT, addeditcontact resumed", 5);

		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(2,"addeditcontact onResume", e);  
		}
	}
	
	
	/**
	 * Any key, touch or trackball event on this screen updates PhoneService.lastIdleTime with the
	 * current elapsed realtime.
	 */
	@Override
	public final void onUserInteraction()
	{
		try 
		{
			PhoneService.lastIdleTime=SystemClock.elapsedRealtime();
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(3,"addeditcontact onUserInteraction", e);  
		}			
	}	
	
	/**
	 * Shows a non-cancelable dialog with the given title and a warning icon. The positive button,
	 * handled by CancelDialogClickListener, is the only way to close it. The save methods use it
	 * to reject a form that has no name, numbers or URIs.
	 */
	public final void showAlert(String title,String text)
	{	
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(text);
			builder.setCancelable(false);
			builder.setPositiveButton("", new CancelDialogClickListener());
			AlertDialog alert = builder.create();
		    alert.setTitle(title);
			alert.setIcon(R.drawable.icon_warning);
			alert.show();			
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(2,"addeditcontact AlertWindow", e);
		} 		
	}	

	/**
	 * Replays one phone row's pending flag against the provider. Insert adds the number; update
	 * and delete also need a non-empty provider id; any other flag does nothing. For example, flag
	 * update with id 42 calls updatePhone(42), while update with an empty id is skipped.
	 */
	public final void applyPhoneOperation(TextView flagView,TextView idView,EditText phoneField,String phoneType)
	{
		try
		{
			// The flag and id are read from the row's hidden views at save time, so they reflect
			// every add, remove and edit made since the screen opened.
			String flag=flagView.getText().toString();
			String id=idView.getText().toString();
			
			if (flag!=null)
			{
				if(flag.equals("insert"))
				{
					insertPhone(phoneField, phoneType);
				}
				else if(flag.equals("update") && id!=null && id.length()>0)
				{
					updatePhone(phoneField, phoneType, id);
				}
				else if(flag.equals("delete") && id!=null && id.length()>0)
				{
					deletePhone(id);
				}
			}
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(3,"addeditcontact ChooseDbOperationOnEditPhone", e);
		}   			
	}	
	
	/**
	 * Same dispatch as applyPhoneOperation for a SIP URI row. Before any write, for insert or
	 * update with non-empty text and a non-empty contact name, it registers the trimmed URI under
	 * the name through AppCore.addSipuriContactName.
	 */
	public final void applySipuriOperation(TextView flagView,TextView idView,EditText sipuriField,String contactName)
	{
		try
		{
			String flag=flagView.getText().toString();
			String id=idView.getText().toString();
			
			if (flag!=null)
			{
				String sipurigoc=sipuriField.getText().toString();
				// A delete flag never registers the name, and neither does a row whose text was
				// cleared by its remove button.
				if (sipurigoc!=null && sipurigoc.length()>0 && contactName.length()>0 && (flag.equals("insert") || flag.equals("update")))
				{
					String sipuri = sipurigoc.trim();
					AppCore.getInstance().addSipuriContactName(sipuri,contactName);
				}
				
				
				if(flag.equals("insert"))
				{
					insertSipuri(sipuriField);
				}
				else if(flag.equals("update") && id!=null && id.length()>0)
				{
					updateSipuri(sipuriField, id);
				}
				else if(flag.equals("delete") && id!=null && id.length()>0)
				{
					deleteSipuri(id);
				}
			}
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(3,"addeditcontact ChooseDbOperationOnEditSipuri", e);
		}   			
	}	
	
	
	
	
	/**
	 * Opens a single-choice list of the seven localized type labels with the button's current
	 * label preselected, and writes the chosen label back onto the button. The item order must
	 * match the index mapping below, the switch in the listener and the labels getPhoneType
	 * recognizes.
	 */
	public final void showTypeChooser(final Button button)      
	{
		try
		{
			AppCore.getInstance().log(5,"EVENT, addeditcontact ChooseType onclick");
		    String title = getResources().getString(R.string.contact_alert_title);
		    final CharSequence[] data = {
					getResources().getString(R.string.home), 
					getResources().getString(R.string.mobile),
					getResources().getString(R.string.work), 
					getResources().getString(R.string.other),
					getResources().getString(R.string.fax_home),
					getResources().getString(R.string.fax_work),
					getResources().getString(R.string.pager)
					};     
			
			// Index of the preselected item. A label that matches none of the seven, such as an
			// empty button, preselects index 0, the home label.
			int checked = 0;
			String type = button.getText().toString().trim();
			
			if (type.equals(getResources().getString(R.string.home)))
			{
				checked=0;
			}
			else if (type.equals(getResources().getString(R.string.mobile)))
			{
				checked=1;
			}
			else if (type.equals(getResources().getString(R.string.work)))
			{
				checked=2;
			}
			else if (type.equals(getResources().getString(R.string.other)))
			{
				checked=3;
			}
			else if (type.equals(getResources().getString(R.string.fax_home)))
			{
				checked=4;
			}
			else if (type.equals(getResources().getString(R.string.fax_work)))
			{
				checked=5;
			}
			else if (type.equals(getResources().getString(R.string.pager)))
			{
				checked=6;
			}	
			else
			{
				checked=0;
			}    
			

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Choosing an item sets the label at once and closes the dialog. An index outside 0 to
			// 6 returns without dismissing.
			builder.setSingleChoiceItems(data, checked,  new DialogInterface.OnClickListener()
			{
	            public void onClick(DialogInterface dialog, int item) 
	            {
	            	switch(item)
	                {
	                	case 0: button.setText(getResources().getString(R.string.home)); break;
	                	case 1: button.setText(getResources().getString(R.string.mobile)); break;
	                	case 2: button.setText(getResources().getString(R.string.work)); break;
	                	case 3: button.setText(getResources().getString(R.string.other)); break;
	                	case 4: button.setText(getResources().getString(R.string.fax_home)); break;
	                	case 5: button.setText(getResources().getString(R.string.fax_work)); break;
	                	case 6: button.setText(getResources().getString(R.string.pager)); break;
	                	default: return;
	                }
	                
	                
	                // chooserDialog is read when the click happens, after builder.create below has
	                // assigned it.
	                chooserDialog.dismiss();
	                chooserDialog = null;
	            }
			});
		
			// The dialog is kept in a field so the item listener, created before the dialog
			// exists, can dismiss it.
			chooserDialog = builder.create();
			chooserDialog.setTitle(title);
			chooserDialog.setIcon(R.drawable.dropdown);
			chooserDialog.show();	
		}	
		catch(Throwable e)
		{
			AppCore.getInstance().logError(2,"addeditcontact ChooseType", e);
		}		
	}
	

	
	
	/**
	 * Deletes the phone data row whose provider id is _id. The id is appended to
	 * Contacts.Phones.CONTENT_URI and converted with AppCore.toLong, defaulting to 0. A blank id
	 * returns early with a log entry.
	 */
	public final void deletePhone(String _id)
	{
		try
		{
			if (_id.trim().length()<1) {AppCore.getInstance().log(2,"ERROR, addeditcontact EditDeletePhone invalid contact ID");return;}
	        Uri p = null;
	        if (sdkVersion>=Build.VERSION_CODES.ECLAIR)
	        {
	        	p = ContentUris.withAppendedId(Contacts.Phones.CONTENT_URI, AppCore.toLong(_id,0));
	        }
	        else
	        {
	        	p = ContentUris.withAppendedId(Contacts.Phones.CONTENT_URI, AppCore.toLong(_id,0)); 
	        }
			
	        getContentResolver().delete(p, null, null);
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(3,"addeditcontact EditDeletePhone", e);
		}   		
	}
	
	/**
	 * Deletes a SIP URI row by provider id. On ECLAIR and above the id addresses a row of the
	 * generic data table; on older levels it is appended to the contact_methods sub-path of this
	 * contact's People URI, which needs contactId as well.
	 */
	public final void deleteSipuri(String _id)
	{
		try
		{
			// A blank id is rejected before any URI is built, so no delete is sent for rows that
			// were never stored.
			if (_id.trim().length()<1) {AppCore.getInstance().log(2,"ERROR, addeditcontact EditDeleteSipuri invalid contact ID");return;}
			Uri p = null;
	        if (sdkVersion>=Build.VERSION_CODES.ECLAIR)
	        {
	            p = ContentUris.withAppendedId(dataUri, AppCore.toLong(_id,0)); 
	        }
	        else
	        {
	        	 p = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.People.CONTENT_URI, AppCore.toLong(contactId,0)),"contact_methods");
	             p = ContentUris.withAppendedId(p, AppCore.toLong(_id,0));
	        }

	        getContentResolver().delete(p, null, null);
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(3,"addeditcontact EditDeleteSipuri", e);
		}			
	}
	
	/**
	 * Adds one phone to the contact being edited. Empty numbers are skipped. On newer SDKs it
	 * looks up the raw contact of contactId and inserts a phone data row under that raw contact's
	 * data directory; if no raw contact is found, nothing is written. Older SDKs insert under the
	 * phones sub-path of the People URI.
	 */
	public final void insertPhone(EditText phoneField, String typeString)
	{
		Cursor cur=null;
		try
		{
			String phoneNumber=phoneField.getText().toString().trim();
			// The number is trimmed before the check, so a field holding only spaces counts as
			// empty.
			if (phoneNumber == null || phoneNumber.length()<=0) return;

			if (sdkVersion>=Build.VERSION_CODES.ECLAIR)
			{
				String rawId="";
				// The lookup uses a bound argument for contactId, and only the first raw contact
				// returned is used. When several raw contacts share the contact id, the new phone
				// goes to whichever comes first.
				cur = getContentResolver().query(rawContactsUri, new String[] {rawContactIdColumn}, rawContactContactIdColumn + " = ?", new String[] {contactId}, null);
	        	if (cur!=null && cur.moveToFirst())
	        	{
	        		rawId = cur.getString(cur.getColumnIndex(rawContactIdColumn));
	        	}
	        	// The cursor is closed and set to null here, so the finally block does not close
	        	// it a second time.
	        	if (cur!=null)
	        	{
	        		try
	        		{
	        			cur.close();
	        			cur=null;
	        		}
	        		catch (Throwable e)
	        		{}
	        	}
	        	
				// The data directory URI is built from the raw contact id, so the inserted row
				// needs no explicit raw contact id column.
				if (rawId!=null && rawId.length()>0)
				{
					Uri c=ContentUris.withAppendedId(rawContactsUri, AppCore.toLong(rawId,0));
					c=Uri.withAppendedPath(c, contactDataDirectory);
					if (c!=null)
					{
						ContentValues cv = new ContentValues();
				        cv.clear();
				        cv.put(dataMimeTypeColumn, phoneItemType);
				        // typeString is the numeric string produced by getPhoneType, and
				        // phoneTypeOther is passed to toInt as the default.
				        int ptype = AppCore.toInt(typeString,phoneTypeOther);
				        cv.put(phoneTypeColumn, ptype);
				        cv.put(phoneNumberColumn, phoneNumber);
				        Uri newRow=getContentResolver().insert(c, cv);
					}
		    	}
		    	
				
			}
			else
			{
				// The old provider takes the number and type columns under a per-person phones URI
				// built from contactId.
				ContentValues cv = new ContentValues();
				cv.clear();
		        cv.put("number", phoneNumber);
		        cv.put("type", AppCore.toInt(typeString,phoneTypeOther));
		        Uri p=ContentUris.withAppendedId(Contacts.People.CONTENT_URI, AppCore.toLong(contactId,0));
		        p=Uri.withAppendedPath(p, "phones");
		        getContentResolver().insert(p, cv);			
			}
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(3,"addeditcontact EditInsertPhone", e);
		}   			
		finally
		{
			try
			{
				if (cur!=null) cur.close();
			}
			catch (Throwable e)
			{}
    		cur=null;
		}

	}
	
	/**
	 * Mirrors insertPhone for a SIP URI. On newer SDKs the URI is stored as an IM data row with
	 * the other type and the Jabber protocol under the first raw contact of contactId. On older
	 * SDKs it is inserted as a contact method under the People URI. Empty text is skipped.
	 */
	public final void insertSipuri(EditText sipuriField)
	{
		Cursor cur=null;
		try
		{
			String sipuri=sipuriField.getText().toString().trim();
			if (sipuri == null || sipuri.length()<=0) return;

			if (sdkVersion>=Build.VERSION_CODES.ECLAIR)
			{
				String rawId="";
				cur = getContentResolver().query(rawContactsUri, new String[] {rawContactIdColumn}, rawContactContactIdColumn + " = ?", new String[] {contactId}, null);
	        	if (cur!=null && cur.moveToFirst())
	        	{
	        		rawId = cur.getString(cur.getColumnIndex(rawContactIdColumn));
	        	}
	        	if (cur!=null)
	        	{
	        		try
	        		{
	        			cur.close();
	        			cur=null;
	        		}
	        		catch (Throwable e)
	        		{}
	        	}
	        	
				if (rawId!=null && rawId.length()>0)
				{
					Uri c=ContentUris.withAppendedId(rawContactsUri, AppCore.toLong(rawId,0));
					c=Uri.withAppendedPath(c, contactDataDirectory);
					if (c!=null)
					{
						ContentValues cv = new ContentValues();
				        cv.clear();
				        // The MIME type selects the IM row kind; type, protocol and data then
				        // carry the fixed codes and the URI text.
				        cv.put(dataMimeTypeColumn, imItemType);
				        cv.put(imTypeColumn, imOtherType);
				        cv.put(imProtocolColumn, imJabberProtocol);
				        cv.put(imDataColumn, ""+sipuri);
				        Uri newRow=getContentResolver().insert(c, cv);
					}
		    	}
			}
			else
			{
				// The old path writes fixed kind and type values, a null label and an encoded
				// predefined protocol, with the URI in the data column.
				ContentValues cv = new ContentValues();
				cv.clear();
		        Uri p=ContentUris.withAppendedId(Contacts.People.CONTENT_URI, AppCore.toLong(contactId,0));
		        p=Uri.withAppendedPath(p, "contact_methods");
		        cv.put("kind", 3);
		        cv.put("type", 3);
		        cv.putNull("label");
		        cv.put("", Contacts.ContactMethods.encodePredefinedImProtocol(7));
		        cv.put("data", ""+sipuri);

				Uri newRow=getContentResolver().insert(p, cv);

			}
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(3,"addeditcontact EditInsertSipuri", e);
		}   			
		finally
		{
			try
			{
				if (cur!=null) cur.close();
			}
			catch (Throwable e)
			{}
    		cur=null;
		}
	}
	
	
	/**
	 * Overwrites the number and type of an existing phone row addressed by its provider id. Newer
	 * SDKs go through the reflected Phone content URI, older ones through Contacts.Phones. An
	 * empty number returns without writing, so clearing a field without removing the row leaves
	 * the stored number as it was.
	 */
	public final void updatePhone(EditText phoneField, String typeString, String _id)
	{
		try
		{
			String phoneNumber=phoneField.getText().toString().trim();
			if (phoneNumber == null || phoneNumber.length()<=0) return;

			if (sdkVersion>=Build.VERSION_CODES.ECLAIR)
			{
				ContentValues cv = new ContentValues();
		        cv.clear(); 
		        cv.put(phoneNumberColumn, phoneNumber);
		        int ptype = AppCore.toInt(typeString,phoneTypeOther);
		        cv.put(phoneTypeColumn, ptype);

		        Uri c=ContentUris.withAppendedId(phoneContentUri, AppCore.toLong(_id,0));
		        getContentResolver().update(c, cv, null, null);				
				
			}
			else
			{
		        ContentValues cv = new ContentValues();
		        cv.clear(); 
		        cv.put("number", phoneNumber);
		        cv.put("type", AppCore.toInt(typeString,phoneTypeOther));
		        Uri p = ContentUris.withAppendedId(Contacts.Phones.CONTENT_URI, AppCore.toLong(_id,0)); 
		        getContentResolver().update(p, cv, null, null);
			}
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(3,"addeditcontact EditUpdatePhone", e);
		}   		
	}
	
	/**
	 * Updates only the data column of an existing SIP URI row; the stored type and protocol are
	 * left unchanged. The row is addressed by id in the generic data table on newer SDKs, or under
	 * this contact's contact_methods path on older ones.
	 */
	public final void updateSipuri(EditText sipuriField, String _id)
	{
		try
		{
			String sipuri=sipuriField.getText().toString().trim();
			if (sipuri == null || sipuri.length()<=0)return;

			if (sdkVersion>=Build.VERSION_CODES.ECLAIR)
			{
				ContentValues cv = new ContentValues();
				cv.clear(); 
				cv.put(imDataColumn, ""+sipuri);
				Uri c=ContentUris.withAppendedId(dataUri, AppCore.toLong(_id,0));
				getContentResolver().update(c, cv, null, null);
			}
			else
			{
			    ContentValues cv = new ContentValues();
			    cv.clear(); 
			    Uri p = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.People.CONTENT_URI, AppCore.toLong(contactId,0)),"contact_methods");  		
			    p = ContentUris.withAppendedId(p, AppCore.toLong(_id,0));

			    cv.put("data", ""+sipuri);
			    getContentResolver().update(p, cv, null, null);
			}
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(3,"addeditcontact EditUpdateSipuri", e);
		}   		
	}
	
	/**
	 * Shows one phone row and fills it from a loaded record with the number, the provider id and a
	 * type label derived from the numeric type. For example, on a pre-ECLAIR device, type "2"
	 * equals phoneTypeMobile and shows the mobile label, while "99" or "abc" shows the other
	 * label.
	 */
	public final void fillPhoneLayout(LinearLayout phoneLayout, EditText phoneField, Button phoneTypeButton,TextView phoneIdView, String phoneNumber,String type,String id)
	{
		try
		{
			// The row is made visible first, so populateData's next lookup for a GONE row moves on
			// to the next slot.
			phoneLayout.setVisibility(View.VISIBLE);
			phoneField.setText(phoneNumber);
			phoneIdView.setText(id);
			
			String typeString="";
			try
			{
				// toInt defaults to 0, so an unparsable type shows the other label unless 0 equals
				// one of the loaded codes.
				int type_number=AppCore.toInt(type,0);
				if (type_number==phoneTypeHome)
					typeString=getResources().getString(R.string.home);
				else if (type_number==phoneTypeMobile)
					typeString=getResources().getString(R.string.mobile);
				else if (type_number==phoneTypeWork)
					typeString=getResources().getString(R.string.work);
				else if (type_number==phoneTypeOther)
					typeString=getResources().getString(R.string.other);
				else if (type_number==phoneTypeFaxHome)
					typeString=getResources().getString(R.string.fax_home);
				else if (type_number==phoneTypeFaxWork)
					typeString=getResources().getString(R.string.fax_work);
				else if (type_number==phoneTypePager)
					typeString=getResources().getString(R.string.pager);
				else
					typeString=getResources().getString(R.string.other);
				
			}
			catch(Throwable e)
			{
				// If resolving a label throws, the row still gets a label, the other label, before
				// the button text is set.
				AppCore.getInstance().logError(3,"addeditcontact FillPhoneLayout inner", e);  
				typeString=getResources().getString(R.string.other);
			}
			
			phoneTypeButton.setText(typeString);
			
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(2,"addeditcontact FillPhoneLayout", e);  
		}
	}
	
	/**
	 * Collects visible phone rows with non-empty trimmed text as [number, numeric type string,
	 * provider id] triples, in row order. It returns null when no row qualifies or on error. With
	 * sipuriAlso set, SIP URI rows whose text AppCore accepts as a phone number are added as
	 * other-typed entries with an empty id, and those rows are hidden.
	 */
	public final String[][] getFormPhoneData(boolean sipuriAlso)
	{
		ArrayList<String> phones = new ArrayList<String>();	
		ArrayList<String> types = new ArrayList<String>();	
		ArrayList<String> phoneIds = new ArrayList<String>();	
		
		try
		{
			String tmpString="";
			
			// Example: rows 0 and 2 visible holding "123" and "" produce one triple for row 0; row
			// 2 is dropped because its text is empty.
			if (phoneLayout0.getVisibility()==View.VISIBLE)
			{
				tmpString=phoneField0.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0)
				{
					phones.add(tmpString);
					types.add(getPhoneType(phoneTypeButton0));
					phoneIds.add(phoneIdView0.getText().toString());
				}
			}
			
			if (phoneLayout1.getVisibility()==View.VISIBLE)
			{
				tmpString=phoneField1.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0)
				{
					phones.add(tmpString);
					types.add(getPhoneType(phoneTypeButton1));
					phoneIds.add(phoneIdView1.getText().toString());
				}
			}
			
			if (phoneLayout2.getVisibility()==View.VISIBLE)
			{
				tmpString=phoneField2.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0)
				{
					phones.add(tmpString);
					types.add(getPhoneType(phoneTypeButton2));
					phoneIds.add(phoneIdView2.getText().toString());
				}
			}

			if (phoneLayout3.getVisibility()==View.VISIBLE)
			{
				tmpString=phoneField3.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0)
				{
					phones.add(tmpString);
					types.add(getPhoneType(phoneTypeButton3));
					phoneIds.add(phoneIdView3.getText().toString());
				}
			}
			
			if (phoneLayout4.getVisibility()==View.VISIBLE)
			{
				tmpString=phoneField4.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0 )
				{
					phones.add(tmpString);
					types.add(getPhoneType(phoneTypeButton4));
					phoneIds.add(phoneIdView4.getText().toString());
				}
			}
			if (phoneLayout5.getVisibility()==View.VISIBLE)
			{
				tmpString=phoneField5.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0)
				{
					phones.add(tmpString);
					types.add(getPhoneType(phoneTypeButton5));
					phoneIds.add(phoneIdView5.getText().toString());
				}
			}
			if (phoneLayout6.getVisibility()==View.VISIBLE)
			{
				tmpString=phoneField6.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0)
				{
					phones.add(tmpString);
					types.add(getPhoneType(phoneTypeButton6));
					phoneIds.add(phoneIdView6.getText().toString());
				}
			}
			if (phoneLayout7.getVisibility()==View.VISIBLE)
			{
				tmpString=phoneField7.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0)
				{
					phones.add(tmpString);
					types.add(getPhoneType(phoneTypeButton7));
					phoneIds.add(phoneIdView7.getText().toString());
				}
			}
			if (phoneLayout8.getVisibility()==View.VISIBLE)
			{
				tmpString=phoneField8.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0)
				{
					phones.add(tmpString);
					types.add(getPhoneType(phoneTypeButton8));
					phoneIds.add(phoneIdView8.getText().toString());
				}
			}
			if (phoneLayout9.getVisibility()==View.VISIBLE)
			{
				tmpString=phoneField9.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0)
				{
					phones.add(tmpString);
					types.add(getPhoneType(phoneTypeButton9));
					phoneIds.add(phoneIdView9.getText().toString());
				}
			}

			// This pass reclassifies SIP URI rows; onKeyDown calls with false, so a back press
			// does not move or hide any rows.
			if (sipuriAlso)
			{
				String sipuriType=Integer.toString(phoneTypeOther);
				if (sipuriLayout0.getVisibility()==View.VISIBLE)
				{
					tmpString=sipuriField0.getText().toString().trim();
					if (tmpString!=null && tmpString.length()>0 && AppCore.getInstance().isPhoneNumber(tmpString,new char[] {}))
					{
						phones.add(tmpString);
						types.add(sipuriType);
						phoneIds.add("");
						// Hiding the row is what moves the entry out of the SIP URI list. The save
						// methods rely on calling getFormPhoneData(true) before getFormSipuriData;
						// in the other order the entry would appear in both lists.
						sipuriLayout0.setVisibility(View.GONE);
					}
				}
				if (sipuriLayout1.getVisibility()==View.VISIBLE)
				{
					tmpString=sipuriField1.getText().toString().trim();
					if (tmpString!=null && tmpString.length()>0 && AppCore.getInstance().isPhoneNumber(tmpString,new char[] {}))
					{
						phones.add(tmpString);
						types.add(sipuriType);
						phoneIds.add("");
						sipuriLayout1.setVisibility(View.GONE);
					}
				}
				if (sipuriLayout2.getVisibility()==View.VISIBLE)
				{
					tmpString=sipuriField2.getText().toString().trim();
					if (tmpString!=null && tmpString.length()>0 && AppCore.getInstance().isPhoneNumber(tmpString,new char[] {}))
					{
						phones.add(tmpString);
						types.add(sipuriType);
						phoneIds.add("");
						sipuriLayout2.setVisibility(View.GONE);
					}
				}
				if (sipuriLayout3.getVisibility()==View.VISIBLE)
				{
					tmpString=sipuriField3.getText().toString().trim();
					if (tmpString!=null && tmpString.length()>0 && AppCore.getInstance().isPhoneNumber(tmpString,new char[] {}))
					{
						phones.add(tmpString);
						types.add(sipuriType);
						phoneIds.add("");
						sipuriLayout3.setVisibility(View.GONE);
					}
				}
				if (sipuriLayout4.getVisibility()==View.VISIBLE)
				{
					tmpString=sipuriField4.getText().toString().trim();
					if (tmpString!=null && tmpString.length()>0 && AppCore.getInstance().isPhoneNumber(tmpString,new char[] {}))
					{
						phones.add(tmpString);
						types.add(sipuriType);
						phoneIds.add("");
						sipuriLayout4.setVisibility(View.GONE);
					}
				}
			}
			
			// The three lists grow together, so index i refers to the same row in each when the
			// array is built.
			if (phones.size()>0)
			{
				String[][] results=new String[phones.size()][3];
				for (int i=0;i<results.length;i++)
				{
					results[i][0] = phones.get(i);	
					results[i][1] = types.get(i);
					results[i][2] = phoneIds.get(i);
				}
				return results;
			}
			else
			{
				return null;
			}
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(2,"addeditcontact GetFormPhoneData", e);  
			return null;
		}
	}
	
	/**
	 * Collects visible SIP URI rows with non-empty trimmed text as [uri, provider id] pairs, in
	 * row order. It returns null when none qualify or on error. Rows hidden by
	 * getFormPhoneData(true) are left out.
	 */
	public final String[][] getFormSipuriData()
	{
		ArrayList<String> sipuris = new ArrayList<String>();	
		ArrayList<String> sipuriIds = new ArrayList<String>();	
		
		try
		{
			String tmpString="";
			
			if (sipuriLayout0.getVisibility()==View.VISIBLE)
			{
				tmpString=sipuriField0.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0)
				{
					sipuris.add(tmpString);
					sipuriIds.add(sipuriIdView0.getText().toString());
				}
			}
			if (sipuriLayout1.getVisibility()==View.VISIBLE)
			{
				tmpString=sipuriField1.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0)
				{
					sipuris.add(tmpString);
					sipuriIds.add(sipuriIdView1.getText().toString());
				}
			}
			if (sipuriLayout2.getVisibility()==View.VISIBLE)
			{
				tmpString=sipuriField2.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0)
				{
					sipuris.add(tmpString);
					sipuriIds.add(sipuriIdView2.getText().toString());
				}
			}
			if (sipuriLayout3.getVisibility()==View.VISIBLE)
			{
				tmpString=sipuriField3.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0)
				{
					sipuris.add(tmpString);
					sipuriIds.add(sipuriIdView3.getText().toString());
				}
			}
			if (sipuriLayout4.getVisibility()==View.VISIBLE)
			{
				tmpString=sipuriField4.getText().toString().trim();
				if (tmpString!=null && tmpString.length()>0)
				{
					sipuris.add(tmpString);
					sipuriIds.add(sipuriIdView4.getText().toString());
				}
			}
			
			if (sipuris.size()>0)
			{
				String[][] results=new String[sipuris.size()][2];
				for (int i=0;i<results.length;i++)
				{
					results[i][0] = sipuris.get(i);	
					results[i][1] = sipuriIds.get(i);
				}
				return results;
			}
			else
			{
				return null;
			}
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(2,"addeditcontact GetFormSipuriData", e);  
			return null;
		}
	}
	
	/**
	 * Maps a type button's label back to a numeric type code as a string, comparing against the
	 * current localized labels. A blank or unknown label gives phoneTypeOther. An exception
	 * returns an empty string, which the insert and update paths pass to AppCore.toInt with
	 * phoneTypeOther as the default.
	 */
	public final String getPhoneType(Button typeButton)
	{
		try
		{
			String phoneType=typeButton.getText().toString().trim();
			if (phoneType==null || phoneType.length()<=0) return Integer.toString(phoneTypeOther);
			
			if (phoneType.equals(getResources().getString(R.string.home)))
			{
				return Integer.toString(phoneTypeHome);
			}
			else if (phoneType.equals(getResources().getString(R.string.mobile)))
			{
				return Integer.toString(phoneTypeMobile);
			}
			else if (phoneType.equals(getResources().getString(R.string.work)))
			{
				return Integer.toString(phoneTypeWork);
			}
			else if (phoneType.equals(getResources().getString(R.string.other)))
			{
				return Integer.toString(phoneTypeOther);
			}
			else if (phoneType.equals(getResources().getString(R.string.fax_home)))
			{
				return Integer.toString(phoneTypeFaxHome);
			}
			else if (phoneType.equals(getResources().getString(R.string.fax_work)))
			{
				return Integer.toString(phoneTypeFaxWork);
			}
			else if (phoneType.equals(getResources().getString(R.string.pager)))
			{
				return Integer.toString(phoneTypePager);
			}	
			else
			{
				return Integer.toString(phoneTypeOther);
			}
		
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(2,"addeditcontact GetPhoneType", e);  
			return "";
		}
	}
	
	/**
	 * Creates a contact in ContactsContract. It inserts a raw contact with null account type and
	 * name, adds a structured name row through the data URI, then inserts each phone as a phone
	 * data row and each SIP URI as an IM row under the new raw contact's data directory. Type
	 * strings fall back to phoneTypeOther through toInt.
	 */
	public final void insertContactNewApi(String contactName,String[][] vPhones,String[][] vSipuris)
	{
		try
		{
			ContentResolver resolver =getContentResolver();
			if (resolver==null)
			{
				AppCore.getInstance().log(3,"ERROR, addeditcontact SaveNewContact cannot create ContentResolver"); 
				return;
			}

			long contactId=0;
			
			ContentValues cv = new ContentValues();
		    // Null account type and name are written as explicit nulls, so the raw contact is not
		    // tied to any account.
		    cv.put(rawAccountTypeColumn, (String)null);
		    cv.put(rawAccountNameColumn, (String)null);
		    Uri out = resolver.insert(rawContactsUri, cv);
		    // This local holds the new raw contact id and shadows the contactId field for the rest
		    // of the method.
		    contactId = ContentUris.parseId(out);

		    	
		    cv.clear();
		    cv.put(dataRawContactIdColumn, contactId);
		    cv.put(dataMimeTypeColumn, nameItemType);
		    cv.put(displayNameColumn, contactName);
    		// The name row carries its raw contact id as a column, while the later rows are
    		// inserted under the raw contact's data directory URI, which holds the id in its path.
    		resolver.insert(dataUri, cv);
		    
	    	// From here on, out addresses the new raw contact's data rows rather than the raw
	    	// contact itself.
	    	out=Uri.withAppendedPath(out, contactDataDirectory);

	    	if (vPhones!=null && vPhones.length>0)
			{
				for (int i=0;i<vPhones.length;i++)
				{
					cv.clear();
					cv.put(dataMimeTypeColumn, phoneItemType);
				    cv.put(phoneNumberColumn, vPhones[i][0]);
				    // Column 1 of each triple is the numeric type string from getPhoneType, or
				    // phoneTypeOther's string for reclassified SIP URIs.
				    int type = AppCore.toInt(vPhones[i][1],phoneTypeOther);
				    cv.put(phoneTypeColumn,type);
				    Uri newRow=getContentResolver().insert(out, cv);
				}
			}

	    	if (vSipuris!=null && vSipuris.length>0)
			{
				for (int i=0;i<vSipuris.length;i++)
				{
					cv.clear();
					cv.put(dataMimeTypeColumn, imItemType);
				    cv.put(imTypeColumn, imOtherType);
				    cv.put(imProtocolColumn, imJabberProtocol);
				    // Only column 0, the URI text, is stored; the id column of each pair is not
				    // used when creating a contact.
				    cv.put(imDataColumn, ""+vSipuris[i][0]);

				    Uri newRow=getContentResolver().insert(out, cv);
				}
			}
	    	
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(3,"addeditcontact InsertContactNewApi", e);
		}
	}
	
	/**
	 * Older provider version of contact creation. It inserts a People row with the name and
	 * starred set to 0, then each phone under the row's phones sub-path and each SIP URI under its
	 * contact_methods sub-path. If the People insert returns null, no numbers are written.
	 */
	public final void insertContactOldApi(String contactName,String[][] vPhones,String[][] vSipuris)
	{
		try
		{
			ContentResolver resolver =getContentResolver();
			if (resolver==null)
			{
				AppCore.getInstance().log(3,"ERROR, addeditcontact SaveNewContact cannot create ContentResolver"); 
				return;
			}

		    ContentValues cv = new ContentValues();
	        cv.put("name", contactName);
		    cv.put("starred", 0);
		    Uri uri = resolver.insert(Contacts.People.CONTENT_URI, cv);

		    if (uri!=null)
		    {
	        	if (vPhones!=null && vPhones.length>0)
				{
					for (int i=0;i<vPhones.length;i++)
					{
						cv.clear();
						Uri p1=Uri.withAppendedPath(uri, "phones");
				        cv.put("number", vPhones[i][0]);
				        cv.put("type", AppCore.toInt(vPhones[i][1],phoneTypeOther));
				        Uri newRow2=resolver.insert(p1, cv);
						
						cv.clear();
					}
				}

		    	if (vSipuris!=null && vSipuris.length>0)
				{
					for (int i=0;i<vSipuris.length;i++)
					{
						// Each SIP URI gets a fresh ContentValues with the same fixed kind, type,
						// label and protocol values used by insertSipuri's old path.
						ContentValues cv2 = new ContentValues();
						cv2 = new ContentValues();
					    Uri p=Uri.withAppendedPath(uri, "contact_methods");  
					    cv2.put("kind", 3);
					    cv2.put("type", 3);
					    cv2.putNull("label");
					   
					    cv2.put("", Contacts.ContactMethods.encodePredefinedImProtocol(7));
					    cv2.put("data", ""+vSipuris[i][0]);
					    Uri newRow=resolver.insert(p, cv2);
					    cv2.clear();	
					}
				}
		    }     	
	    	
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(3,"addeditcontact InsertContactOldApi", e);
		}
	}
	

	/**
	 * Passes the configuration change to the base class and logs any exception.
	 */
	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		try 
		{
			super.onConfigurationChanged(newConfig);
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(2,"addeditcontact onConfigurationChanged", e);
		}	
	}

	/**
	 * Registers the active instance, inflates the layout with AppCore's hooks around
	 * setContentView, binds every row widget, wires the add, remove, save and revert listeners and
	 * the text watchers, then reads the mode and calls populateData. The watchers are attached
	 * before populateData, so in edit mode loading existing numbers also flags those rows update.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);

			// Set before anything that can throw, so the static reference exists even if the rest
			// of setup fails inside the try.
			activeInstance = this;
			AppCore.getInstance().beforeSetContentView(this);
			AppCore.getInstance().prepareActivity(this,"");
			
			setContentView(R.layout.add_edit_contacts);	
			AppCore.initActivityView(this);
			AppCore.getInstance().afterSetContentView(this);
						
			AppCore.getInstance().logEvent("EVENT, addeditcontact created", 5);
			PhoneService.addEditVisible=true;
			
			TextView title=(TextView)findViewById(R.id.add_edit_contact_title);
			nameField=(EditText)findViewById(R.id.contactname);
									
			phoneTypeButton0=(Button)findViewById(R.id.btn_type_0);
			// Type, save and revert buttons are passed to AppCore.setupButton; the image buttons
			// are not.
			AppCore.getInstance().setupButton(this,phoneTypeButton0);
			phoneTypeButton1=(Button)findViewById(R.id.btn_type_1);
			AppCore.getInstance().setupButton(this,phoneTypeButton1);
			phoneTypeButton2=(Button)findViewById(R.id.btn_type_2);
			AppCore.getInstance().setupButton(this,phoneTypeButton2);
			phoneTypeButton3=(Button)findViewById(R.id.btn_type_3);
			AppCore.getInstance().setupButton(this,phoneTypeButton3);
			phoneTypeButton4=(Button)findViewById(R.id.btn_type_4);
			AppCore.getInstance().setupButton(this,phoneTypeButton4);
			phoneTypeButton5=(Button)findViewById(R.id.btn_type_5);
			AppCore.getInstance().setupButton(this,phoneTypeButton5);
			phoneTypeButton6=(Button)findViewById(R.id.btn_type_6);
			AppCore.getInstance().setupButton(this,phoneTypeButton6);
			phoneTypeButton7=(Button)findViewById(R.id.btn_type_7);
			AppCore.getInstance().setupButton(this,phoneTypeButton7);
			phoneTypeButton8=(Button)findViewById(R.id.btn_type_8);
			AppCore.getInstance().setupButton(this,phoneTypeButton8);
			phoneTypeButton9=(Button)findViewById(R.id.btn_type_9);
			AppCore.getInstance().setupButton(this,phoneTypeButton9);
			removePhoneButton0=(ImageButton)findViewById(R.id.remove_nr_field_0);
			removePhoneButton1=(ImageButton)findViewById(R.id.remove_nr_field_1);
			removePhoneButton2=(ImageButton)findViewById(R.id.remove_nr_field_2);
			removePhoneButton3=(ImageButton)findViewById(R.id.remove_nr_field_3);
			removePhoneButton4=(ImageButton)findViewById(R.id.remove_nr_field_4);
			removePhoneButton5=(ImageButton)findViewById(R.id.remove_nr_field_5);
			removePhoneButton6=(ImageButton)findViewById(R.id.remove_nr_field_6);
			removePhoneButton7=(ImageButton)findViewById(R.id.remove_nr_field_7);
			removePhoneButton8=(ImageButton)findViewById(R.id.remove_nr_field_8);			
			removePhoneButton9=(ImageButton)findViewById(R.id.remove_nr_field_9);
			removeSipuriButton0=(ImageButton)findViewById(R.id.remove_sipuri_field_0);
			removeSipuriButton1=(ImageButton)findViewById(R.id.remove_sipuri_field_1);
			removeSipuriButton2=(ImageButton)findViewById(R.id.remove_sipuri_field_2);
			removeSipuriButton3=(ImageButton)findViewById(R.id.remove_sipuri_field_3);
			removeSipuriButton4=(ImageButton)findViewById(R.id.remove_sipuri_field_4);
			phoneField0=(EditText)findViewById(R.id.phone_0);
			phoneField1=(EditText)findViewById(R.id.phone_1);
			phoneField2=(EditText)findViewById(R.id.phone_2);
			phoneField3=(EditText)findViewById(R.id.phone_3);
			phoneField4=(EditText)findViewById(R.id.phone_4);
			phoneField5=(EditText)findViewById(R.id.phone_5);
			phoneField6=(EditText)findViewById(R.id.phone_6);
			phoneField7=(EditText)findViewById(R.id.phone_7);
			phoneField8=(EditText)findViewById(R.id.phone_8);
			phoneField9=(EditText)findViewById(R.id.phone_9);
			sipuriField0=(EditText)findViewById(R.id.sipuri_0);
			sipuriField1=(EditText)findViewById(R.id.sipuri_1);
			sipuriField2=(EditText)findViewById(R.id.sipuri_2);
			sipuriField3=(EditText)findViewById(R.id.sipuri_3);
			sipuriField4=(EditText)findViewById(R.id.sipuri_4);
			phoneIdView0=(TextView)findViewById(R.id.id_phone0);
			phoneIdView1=(TextView)findViewById(R.id.id_phone1);
			phoneIdView2=(TextView)findViewById(R.id.id_phone2);
			phoneIdView3=(TextView)findViewById(R.id.id_phone3);
			phoneIdView4=(TextView)findViewById(R.id.id_phone4);
			phoneIdView5=(TextView)findViewById(R.id.id_phone5);
			phoneIdView6=(TextView)findViewById(R.id.id_phone6);
			phoneIdView7=(TextView)findViewById(R.id.id_phone7);
			phoneIdView8=(TextView)findViewById(R.id.id_phone8);
			phoneIdView9=(TextView)findViewById(R.id.id_phone9);
			phoneFlagView0=(TextView)findViewById(R.id.flag_phone0);
			phoneFlagView1=(TextView)findViewById(R.id.flag_phone1);
			phoneFlagView2=(TextView)findViewById(R.id.flag_phone2);
			phoneFlagView3=(TextView)findViewById(R.id.flag_phone3);
			phoneFlagView4=(TextView)findViewById(R.id.flag_phone4);
			phoneFlagView5=(TextView)findViewById(R.id.flag_phone5);
			phoneFlagView6=(TextView)findViewById(R.id.flag_phone6);
			phoneFlagView7=(TextView)findViewById(R.id.flag_phone7);
			phoneFlagView8=(TextView)findViewById(R.id.flag_phone8);
			phoneFlagView9=(TextView)findViewById(R.id.flag_phone9);
			sipuriIdView0=(TextView)findViewById(R.id.id_sipuri0);
			sipuriIdView1=(TextView)findViewById(R.id.id_sipuri1);
			sipuriIdView2=(TextView)findViewById(R.id.id_sipuri2);
			sipuriIdView3=(TextView)findViewById(R.id.id_sipuri3);
			sipuriIdView4=(TextView)findViewById(R.id.id_sipuri4);
			sipuriFlagView0=(TextView)findViewById(R.id.flag_sipuri0);
			sipuriFlagView1=(TextView)findViewById(R.id.flag_sipuri1);
			sipuriFlagView2=(TextView)findViewById(R.id.flag_sipuri2);
			sipuriFlagView3=(TextView)findViewById(R.id.flag_sipuri3);
			sipuriFlagView4=(TextView)findViewById(R.id.flag_sipuri4);	
			phoneLayout0=(LinearLayout)findViewById(R.id.layout_phone_0);
			phoneLayout1=(LinearLayout)findViewById(R.id.layout_phone_1);
			phoneLayout2=(LinearLayout)findViewById(R.id.layout_phone_2);
			phoneLayout3=(LinearLayout)findViewById(R.id.layout_phone_3);
			phoneLayout4=(LinearLayout)findViewById(R.id.layout_phone_4);
			phoneLayout5=(LinearLayout)findViewById(R.id.layout_phone_5);
			phoneLayout6=(LinearLayout)findViewById(R.id.layout_phone_6);
			phoneLayout7=(LinearLayout)findViewById(R.id.layout_phone_7);
			phoneLayout8=(LinearLayout)findViewById(R.id.layout_phone_8);
			phoneLayout9=(LinearLayout)findViewById(R.id.layout_phone_9);
			sipuriLayout0=(LinearLayout)findViewById(R.id.layout_sipuri_0);
			sipuriLayout1=(LinearLayout)findViewById(R.id.layout_sipuri_1);
			sipuriLayout2=(LinearLayout)findViewById(R.id.layout_sipuri_2);
			sipuriLayout3=(LinearLayout)findViewById(R.id.layout_sipuri_3);
			sipuriLayout4=(LinearLayout)findViewById(R.id.layout_sipuri_4);	
			addPhoneButton=(ImageButton)findViewById(R.id.add_nr_field);
			addSipuriButton=(ImageButton)findViewById(R.id.add_sipuri_field);
			
			saveButton = (Button)findViewById(R.id.contact_save);
			AppCore.getInstance().setupButton(this,saveButton);
			revertButton = (Button)findViewById(R.id.contact_revert);
			AppCore.getInstance().setupButton(this,revertButton);
			
			
			// Reveals the first hidden phone row, sets its label to other, opens the type chooser
			// for it and flags it insert. With all ten rows visible, the click does nothing.
			addPhoneButton.setOnClickListener(new View.OnClickListener() 
		    {                                  
		        @Override                           
		        public void onClick(View v) 
		        {
		        	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate addphone onclick");
		        	if (phoneLayout0.getVisibility()==View.GONE)
		        	{
		        		// The label is set before the chooser opens, so the chooser preselects
		        		// other and dismissing it without a choice leaves the row typed other.
		        		phoneTypeButton0.setText(getResources().getString(R.string.other));
		        		showTypeChooser(phoneTypeButton0);
		        		phoneLayout0.setVisibility(View.VISIBLE);
		        		phoneFlagView0.setText("insert");
		        	}
		        	else if (phoneLayout1.getVisibility()==View.GONE)
		        	{
		        		phoneTypeButton1.setText(getResources().getString(R.string.other));
		        		showTypeChooser(phoneTypeButton1);
		        		phoneLayout1.setVisibility(View.VISIBLE);
		        		phoneFlagView1.setText("insert");
		        	}
		        	else if (phoneLayout2.getVisibility()==View.GONE)
		        	{
		        		phoneTypeButton2.setText(getResources().getString(R.string.other));
		        		showTypeChooser(phoneTypeButton2);
		        		phoneLayout2.setVisibility(View.VISIBLE);
		        		phoneFlagView2.setText("insert");
		        	}
		        	else if (phoneLayout3.getVisibility()==View.GONE)
		        	{
		        		phoneTypeButton3.setText(getResources().getString(R.string.other));
		        		showTypeChooser(phoneTypeButton3);
		        		phoneLayout3.setVisibility(View.VISIBLE);
		        		phoneFlagView3.setText("insert");
		        	}
		        	else if (phoneLayout4.getVisibility()==View.GONE)
		        	{
		        		phoneTypeButton4.setText(getResources().getString(R.string.other));
		        		showTypeChooser(phoneTypeButton4);
		        		phoneLayout4.setVisibility(View.VISIBLE);
		        		phoneFlagView4.setText("insert");
		        	}
		        	else if (phoneLayout5.getVisibility()==View.GONE)
		        	{
		        		phoneTypeButton5.setText(getResources().getString(R.string.other));
		        		showTypeChooser(phoneTypeButton5);
		        		phoneLayout5.setVisibility(View.VISIBLE);
		        		phoneFlagView5.setText("insert");
		        	}
		        	else if (phoneLayout6.getVisibility()==View.GONE)
		        	{
		        		phoneTypeButton6.setText(getResources().getString(R.string.other));
		        		showTypeChooser(phoneTypeButton6);
		        		phoneLayout6.setVisibility(View.VISIBLE);
		        		phoneFlagView6.setText("insert");
		        	}
		        	else if (phoneLayout7.getVisibility()==View.GONE)
		        	{
		        		phoneTypeButton7.setText(getResources().getString(R.string.other));
		        		showTypeChooser(phoneTypeButton7);
		        		phoneLayout7.setVisibility(View.VISIBLE);
		        		phoneFlagView7.setText("insert");
		        	}
		        	else if (phoneLayout8.getVisibility()==View.GONE)
		        	{
		        		phoneTypeButton8.setText(getResources().getString(R.string.other));
		        		showTypeChooser(phoneTypeButton8);
		        		phoneLayout8.setVisibility(View.VISIBLE);
		        		phoneFlagView8.setText("insert");
		        	}
		        	else if (phoneLayout9.getVisibility()==View.GONE)
		        	{
		        		phoneTypeButton9.setText(getResources().getString(R.string.other));
		        		showTypeChooser(phoneTypeButton9);
		        		phoneLayout9.setVisibility(View.VISIBLE);
		        		phoneFlagView9.setText("insert");
		        	}
		        }                            
		    }); 
			
			// Reveals the first hidden SIP URI row and flags it insert. A row reused after a
			// remove starts with empty text because the remove cleared it.
			addSipuriButton.setOnClickListener(new View.OnClickListener()
		    {                                  
		        @Override                           
		        public void onClick(View v) 
		        {
		        	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate addsipuri onclick");
		        	if (sipuriLayout0.getVisibility()==View.GONE)
		        	{
		        		sipuriLayout0.setVisibility(View.VISIBLE);
		        		sipuriFlagView0.setText("insert");
		        	}
		        	else if (sipuriLayout1.getVisibility()==View.GONE)
		        	{
		        		sipuriLayout1.setVisibility(View.VISIBLE);
		        		sipuriFlagView1.setText("insert");
		        	}
		        	else if (sipuriLayout2.getVisibility()==View.GONE)
		        	{
		        		sipuriLayout2.setVisibility(View.VISIBLE);
		        		sipuriFlagView2.setText("insert");
		        	}
		        	else if (sipuriLayout3.getVisibility()==View.GONE)
		        	{
		        		sipuriLayout3.setVisibility(View.VISIBLE);
		        		sipuriFlagView3.setText("insert");
		        	}
		        	else if (sipuriLayout4.getVisibility()==View.GONE)
		        	{
		        		sipuriLayout4.setVisibility(View.VISIBLE);
		        		sipuriFlagView4.setText("insert");
		        	}
		        }                            
		    }); 
			
			
			// Clears phone row 0, hides it and flags it delete.
			removePhoneButton0.setOnClickListener(new View.OnClickListener() 
		    {                               
		        @Override                            
		        public void onClick(View v) 
		        {
		        	// Clearing the text first fires the watcher, which in edit mode sets update;
		        	// the flag is then overwritten with delete. Reversing these two steps would
		        	// leave update. A row flagged insert and then removed ends as delete with an
		        	// empty id, so nothing is written for it.
		        	phoneField0.setText("");
		        	phoneLayout0.setVisibility(View.GONE);
		        	phoneFlagView0.setText("delete");
		        	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 0 onclick");
		        }                            
		    }); 
			removePhoneButton1.setOnClickListener(new View.OnClickListener() 
		    {                                 
		        @Override                            
		        public void onClick(View v) 
		        {
		        	phoneField1.setText("");
		        	phoneLayout1.setVisibility(View.GONE);
		        	phoneFlagView1.setText("delete");
		        	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 1 onclick");
		        }                            
		    }); 
			removePhoneButton2.setOnClickListener(new View.OnClickListener() 
			{                                 
			    @Override                            
			    public void onClick(View v) 
			    {
			    	phoneField2.setText("");
			    	phoneLayout2.setVisibility(View.GONE);
			    	phoneFlagView2.setText("delete");
			    	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 2 onclick");
			    }                              
			}); 
			removePhoneButton3.setOnClickListener(new View.OnClickListener() 
			{                                   
			    @Override                            
			    public void onClick(View v) 
			    {
			    	phoneField3.setText("");
			    	phoneLayout3.setVisibility(View.GONE);
			    	phoneFlagView3.setText("delete");
			    	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 3 onclick");
			    }                               
			}); 
			removePhoneButton4.setOnClickListener(new View.OnClickListener() 
			{                                  
			    @Override                            
			    public void onClick(View v) 
			    {
			    	phoneField4.setText("");
			    	phoneLayout4.setVisibility(View.GONE);
			    	phoneFlagView4.setText("delete");
			    	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 4 onclick");
			    }                              
			}); 
			removePhoneButton5.setOnClickListener(new View.OnClickListener() 
			{                                 
			    @Override                            
			    public void onClick(View v) 
			    {
			    	phoneField5.setText("");
			    	phoneLayout5.setVisibility(View.GONE);
			    	phoneFlagView5.setText("delete");
			    	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 5 onclick");
			    }                              
			}); 
			removePhoneButton6.setOnClickListener(new View.OnClickListener() 
			{                                    
			    @Override                            
			    public void onClick(View v) 
			    {
			    	phoneField6.setText("");
			    	phoneLayout6.setVisibility(View.GONE);
			    	phoneFlagView6.setText("delete");
			    	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 6 onclick");
			    }                                
			}); 
			removePhoneButton7.setOnClickListener(new View.OnClickListener() 
			{                                 
			    @Override                            
			    public void onClick(View v) 
			    {
			    	phoneField7.setText("");
			    	phoneLayout7.setVisibility(View.GONE);
			    	phoneFlagView7.setText("delete");
			    	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 7 onclick");
			    }                              
			}); 
			removePhoneButton8.setOnClickListener(new View.OnClickListener() 
			{                                  
			    @Override                            
			    public void onClick(View v) 
			    {
			    	phoneField8.setText("");
			    	phoneLayout8.setVisibility(View.GONE);
			    	phoneFlagView8.setText("delete");
			    	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 8 onclick");
			    }                              
			}); 
			removePhoneButton9.setOnClickListener(new View.OnClickListener() 
			{                                 
			    @Override                            
			    public void onClick(View v) 
			    {
			    	phoneField9.setText("");
			    	phoneLayout9.setVisibility(View.GONE);
			    	phoneFlagView9.setText("delete");
			    	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 9 onclick");
			    }                             
			}); 
			
			// SIP URI remove listeners follow the same clear, hide, flag-delete order as the phone
			// ones, for the same reason.
			removeSipuriButton0.setOnClickListener(new View.OnClickListener() 
			{                                   
			    @Override                            
			    public void onClick(View v) 
			    {
			    	sipuriField0.setText("");
			    	sipuriLayout0.setVisibility(View.GONE);
			    	sipuriFlagView0.setText("delete");
			    	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 10 onclick");
			    }                               
			}); 
			
			removeSipuriButton1.setOnClickListener(new View.OnClickListener() 
			{                                 
			    @Override                            
			    public void onClick(View v) 
			    {
			    	sipuriField1.setText("");
			    	sipuriLayout1.setVisibility(View.GONE);
			    	sipuriFlagView1.setText("delete");
			    	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 11 onclick");
			    }                             
			}); 
			
			removeSipuriButton2.setOnClickListener(new View.OnClickListener() 
			{                                   
			    @Override                            
			    public void onClick(View v) 
			    {
			    	sipuriField2.setText("");
			    	sipuriLayout2.setVisibility(View.GONE);
			    	sipuriFlagView2.setText("delete");
			    	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 12 onclick");
			    }                              
			}); 
			
			removeSipuriButton3.setOnClickListener(new View.OnClickListener() 
			{                                 
			    @Override                            
			    public void onClick(View v) 
			    {
			    	sipuriField3.setText("");
			    	sipuriLayout3.setVisibility(View.GONE);
			    	sipuriFlagView3.setText("delete");
			    	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 13 onclick");
			    }                         
			}); 
			
			removeSipuriButton4.setOnClickListener(new View.OnClickListener() 
			{                             
			    @Override                          
			    public void onClick(View v) 
			    {
			    	sipuriField4.setText("");
			    	sipuriLayout4.setVisibility(View.GONE);
			    	sipuriFlagView4.setText("delete");
			    	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate remove 14 onclick");
			    }                              
			}); 
			
			
			// One watcher per number and SIP URI field. They must be attached before populateData
			// writes loaded values if those rows are to be flagged update.
			setFlagForFields(phoneField0,phoneFlagView0);
			setFlagForFields(phoneField1,phoneFlagView1);
			setFlagForFields(phoneField2,phoneFlagView2);
			setFlagForFields(phoneField3,phoneFlagView3);
			setFlagForFields(phoneField4,phoneFlagView4);
			setFlagForFields(phoneField5,phoneFlagView5);
			setFlagForFields(phoneField6,phoneFlagView6);
			setFlagForFields(phoneField7,phoneFlagView7);
			setFlagForFields(phoneField8,phoneFlagView8);
			setFlagForFields(phoneField9,phoneFlagView9);
			setFlagForFields(sipuriField0,sipuriFlagView0);
			setFlagForFields(sipuriField1,sipuriFlagView1);
			setFlagForFields(sipuriField2,sipuriFlagView2);
			setFlagForFields(sipuriField3,sipuriFlagView3);
			setFlagForFields(sipuriField4,sipuriFlagView4);
			
			
			// Save dispatches on the mode through saveContact, which decides between creating and
			// updating.
			saveButton.setOnClickListener(new View.OnClickListener() 
		    {                               
		        @Override                            
		        public void onClick(View v) 
		        {
		        	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate save onclick");
		        	saveContact();
		        }                             
		    }); 
			
			// Revert closes the screen without writing anything, so pending flags and field edits
			// are discarded.
			revertButton.setOnClickListener(new View.OnClickListener() 
		    {                           
		        @Override                            
		        public void onClick(View v) 
		        {
		        	finish();
		        	AppCore.getInstance().log(5,"EVENT, addeditcontact onCreate revert onclick");
		        }                         
		    }); 
			
			// A back press that has no extras to read is not handled specially here. An unknown
			// action finishes the activity, yet populateData still runs afterwards and matches
			// neither branch.
			Bundle extras = this.getIntent().getExtras();
		    action = extras.getString("action");
			if (action!=null && action.length()>0)
			{
				if (action.equals("add"))
				{
					title.setText(getResources().getString(R.string.add_edit_ct_add_title));
					// In add mode the number to pre-fill comes from the numbertoadd extra and may
					// be absent.
					numberToAdd = extras.getString("numbertoadd"); 
				}
				else if (action.equals("edit"))
				{
					title.setText(getResources().getString(R.string.add_edit_ct_edit_title));
					contactId = extras.getString("id");
					initialName = extras.getString("name");
					// originalName keeps the name as loaded, so the rename in saveEditedContact
					// can still match the stored row after the field is edited.
					originalName = initialName;
				}
				else
				{
					finish();
				}
			}
			
			populateData();
			
			
		}
		catch(Throwable e)  
		{ 
			AppCore.getInstance().logError(2,"addeditcontact create", e);
		}

	}

	/**
	 * Menu item id 0 is save and id 1 is cancel; onMenuItemSelected uses these ids.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) 
	{
		try
		{
			menu.add(0, 0, 0, R.string.menu_save).setIcon(null);
			menu.add(0, 1, 0, R.string.btn_cancel).setIcon(null);

			super.onCreateOptionsMenu(menu);
			return true;
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(2,"addeditcontact onCreateOptionsMenu", e);
			return false;
		}

	}

	/**
	 * Clears the static instance if it is still this one, empties both snapshots and marks the
	 * screen as no longer visible for PhoneService.
	 */
	@Override
	public final void onDestroy()
	{
		try 
		{
			super.onDestroy();
			if (activeInstance==this) activeInstance=null;
			savedSnapshot="";
			currentSnapshot="";
			PhoneService.addEditVisible=false;
			AppCore.getInstance().logEvent("EVENT, addeditcontact destroyed", 5);

		}
		catch(Throwable e)  
		{ 
			AppCore.getInstance().logError(2,"addeditcontact onDestroy", e);
		}
	}

	/**
	 * On the first back press, where the repeat count is 0, it builds currentSnapshot from the
	 * trimmed name and the visible rows. It finishes when everything is empty and saves otherwise.
	 * The event is still passed to super afterwards.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		try
		{
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)              
			{
				String name = nameField.getText().toString();
				if (name==null) name="";
				name = name.trim();
				String[][] phones = getFormPhoneData(false);
				String[][] sipuris = getFormSipuriData();
				currentSnapshot=name;
				// Numbers and URIs are appended without separators in row order, matching how
				// populateData built savedSnapshot. For example, edit mode with name "Ann" and one
				// number "123" gives "Ann123" for both snapshots if nothing changed, so no toast
				// appears.
				if (phones!=null) for (int i=0;i<phones.length;i++) currentSnapshot += phones[i][0];
				if (sipuris!=null) for (int i=0;i<sipuris.length;i++) currentSnapshot += sipuris[i][0];
				
				
				// An empty name alone does not stop saving: with at least one number or URI,
				// saveContact still runs, and in add mode the first entry becomes the name.
				if ( name==null || name.length()<1 )
				{
					if ((phones==null || phones.length<1) && (sipuris==null || sipuris.length<1))
					{
						finish();
					}
					else
					{
						saveContact();
					}
				}
				else
				{
					saveContact();
				}
			}

			return super.onKeyDown(keyCode, event);
		}
		catch(Throwable e)  
		{ 
			AppCore.getInstance().logError(2,"settings onKeyDown", e);
			return false;
		}
	}

	/**
	 * Save saves through saveContact and cancel finishes; other ids go to the base class.
	 */
	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
		try
		{
			switch (item.getItemId()) 
			{
				case 0:        
					saveContact();
					return true;
				case 1:
					finish();
					return true;	
				default:
					return super.onMenuItemSelected(featureId, item);
			}           			
		}
		catch(Throwable e) 
		{
			AppCore.getInstance().logError(2,"addeditcontact onMenuItemSelected", e);  
			return false;
		}
	}

	@Override
	public final void onNewIntent(Intent intent)
	{
		try 
		{
			super.onNewIntent(intent);
		}
		catch(Throwable e)  
		{ 
			AppCore.getInstance().logError(2,"addeditcontact onNewIntent", e);
		}		
	}

	/**
	 * Marks the screen as not visible for PhoneService; onResume and onRestart set the flag again.
	 */
	@Override
	public final void onPause()
	{
		try 
		{
			super.onPause();
			PhoneService.addEditVisible=false;
			AppCore.getInstance().logEvent("EVENT, addeditcontact paused", 5);
		}
		catch(Throwable e)  
		{ 
			AppCore.getInstance().logError(2,"addeditcontact onPause", e);
		}		
	}

	@Override
	public final void onRestart() 
	{
		try 
		{
			super.onRestart();
			PhoneService.addEditVisible=true;
			AppCore.getInstance().logEvent("EVENT, addeditcontact restarted", 5);
		}
		catch(Throwable e) 
		{ 
			AppCore.getInstance().logError(2,"addeditcontact onRestart", e);
		}	

	}

	/**
	 * Stop also clears the visibility flag, so it is false whenever the screen is in the
	 * background.
	 */
	@Override
	public final void onStop() 
	{
		try
		{
			super.onStop();
			PhoneService.addEditVisible=false;
			AppCore.getInstance().logEvent("EVENT, addeditcontact stopped", 5);
		}
		catch(Throwable e) 
		{ 
			AppCore.getInstance().logError(2,"addeditcontact onStop", e);
		} 
	}

	/**
	 * Forwards the trim level and this screen's tag to the running PhoneService instance, if there
	 * is one.
	 */
	@Override
	public final void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
        PhoneService service = PhoneService.instance;
		if (service != null) 
		{
            service.onTrimMemoryRestart(level,"addeditcontact");
		} 
	}

	/**
	 * Fills the form for the current mode and then attaches the type button click listeners in
	 * both modes. Add mode pre-fills the passed number, or shows an empty phone row 0 labelled
	 * mobile. Edit mode shows the name and loads up to ten phones and five SIP URIs from AppCore,
	 * appending each value to savedSnapshot.
	 */
	public final void populateData()
	{
		try
		{
			if (action.equals("add"))
			{
				if (numberToAdd!=null && numberToAdd.length()>0)
				{
					// A number AppCore accepts as a phone number goes into phone row 0 labelled
					// mobile; anything else, for example a SIP address, goes into SIP URI row 0.
					if (AppCore.getInstance().isPhoneNumber(numberToAdd,new char[] {}))
					{	
						phoneLayout0.setVisibility(View.VISIBLE);
						phoneTypeButton0.setText(getResources().getString(R.string.mobile));
						phoneField0.setText(numberToAdd);
					}
					else
					{
						sipuriLayout0.setVisibility(View.VISIBLE);
						sipuriField0.setText(numberToAdd);
					}
				}
				else
				{
					phoneLayout0.setVisibility(View.VISIBLE);
					phoneTypeButton0.setText(getResources().getString(R.string.mobile));
				}

			}
			else if (action.equals("edit"))
			{
				nameField.setText(initialName);		
				savedSnapshot = initialName;	
				// Each phone record is [number, type, id]. Each one fills the first hidden row, so
				// the rows fill in order 0, 1, 2 and so on.
				String[][] nrs = AppCore.getContactPhones(contactId);
				if (nrs!=null && nrs.length>0)
				{
					// The bound of 10 matches the ten phone rows; any further numbers are neither
					// shown nor added to savedSnapshot.
					for (int i=0; i < nrs.length && i<10; i++)
					{
						savedSnapshot+=nrs[i][0];
						if (phoneLayout0.getVisibility()==View.GONE)
						{
							fillPhoneLayout(phoneLayout0,phoneField0,phoneTypeButton0,phoneIdView0,nrs[i][0],nrs[i][1],nrs[i][2]);
						}
						else if (phoneLayout1.getVisibility()==View.GONE)
						{
							fillPhoneLayout(phoneLayout1,phoneField1,phoneTypeButton1,phoneIdView1,nrs[i][0],nrs[i][1],nrs[i][2]);
						}
						else if (phoneLayout2.getVisibility()==View.GONE)
						{
							fillPhoneLayout(phoneLayout2,phoneField2,phoneTypeButton2,phoneIdView2,nrs[i][0],nrs[i][1],nrs[i][2]);
						}
						else if (phoneLayout3.getVisibility()==View.GONE)
						{
							fillPhoneLayout(phoneLayout3,phoneField3,phoneTypeButton3,phoneIdView3,nrs[i][0],nrs[i][1],nrs[i][2]);
						}
						else if (phoneLayout4.getVisibility()==View.GONE)
						{
							fillPhoneLayout(phoneLayout4,phoneField4,phoneTypeButton4,phoneIdView4,nrs[i][0],nrs[i][1],nrs[i][2]);
						}
						else if (phoneLayout5.getVisibility()==View.GONE)
						{
							fillPhoneLayout(phoneLayout5,phoneField5,phoneTypeButton5,phoneIdView5,nrs[i][0],nrs[i][1],nrs[i][2]);
						}
						else if (phoneLayout6.getVisibility()==View.GONE)
						{
							fillPhoneLayout(phoneLayout6,phoneField6,phoneTypeButton6,phoneIdView6,nrs[i][0],nrs[i][1],nrs[i][2]);
						}
						else if (phoneLayout7.getVisibility()==View.GONE)
						{
							fillPhoneLayout(phoneLayout7,phoneField7,phoneTypeButton7,phoneIdView7,nrs[i][0],nrs[i][1],nrs[i][2]);
						}
						else if (phoneLayout8.getVisibility()==View.GONE)
						{
							fillPhoneLayout(phoneLayout8,phoneField8,phoneTypeButton8,phoneIdView8,nrs[i][0],nrs[i][1],nrs[i][2]);
						}
						else if (phoneLayout9.getVisibility()==View.GONE)
						{
							fillPhoneLayout(phoneLayout9,phoneField9,phoneTypeButton9,phoneIdView9,nrs[i][0],nrs[i][1],nrs[i][2]);
						}
					}
				}

				// SIP URI records are [uri, id], and at most five are loaded, matching the five
				// rows.
				nrs = AppCore.getContactSipuris(contactId);
				if (nrs!=null && nrs.length>0)
				{
					for (int i=0; i < nrs.length && i<5; i++)
					{
						savedSnapshot+=nrs[i][0];	
						if (sipuriLayout0.getVisibility()==View.GONE)
						{
							sipuriLayout0.setVisibility(View.VISIBLE);
							sipuriField0.setText(nrs[i][0]);
							sipuriIdView0.setText(nrs[i][1]);
						}
						else if (sipuriLayout1.getVisibility()==View.GONE)
						{
							sipuriLayout1.setVisibility(View.VISIBLE);
							sipuriField1.setText(nrs[i][0]);
							sipuriIdView1.setText(nrs[i][1]);
						}
						else if (sipuriLayout2.getVisibility()==View.GONE)
						{
							sipuriLayout2.setVisibility(View.VISIBLE);
							sipuriField2.setText(nrs[i][0]);
							sipuriIdView2.setText(nrs[i][1]);
						}
						else if (sipuriLayout3.getVisibility()==View.GONE)
						{
							sipuriLayout3.setVisibility(View.VISIBLE);
							sipuriField3.setText(nrs[i][0]);
							sipuriIdView3.setText(nrs[i][1]);
						}
						else if (sipuriLayout4.getVisibility()==View.GONE)
						{
							sipuriLayout4.setVisibility(View.VISIBLE);
							sipuriField4.setText(nrs[i][0]);
							sipuriIdView4.setText(nrs[i][1]);
						}
					}
				}
			}

			// Each type button opens the chooser for its own row.
			phoneTypeButton0.setOnClickListener(new View.OnClickListener() 
			{                         
				@Override                            
				public void onClick(View v) 
				{
					showTypeChooser(phoneTypeButton0);
				}                          
			});
			phoneTypeButton1.setOnClickListener(new View.OnClickListener() 
			{                         
				@Override                            
				public void onClick(View v) 
				{
					showTypeChooser(phoneTypeButton1);
				}                          
			});
			phoneTypeButton2.setOnClickListener(new View.OnClickListener() 
			{                         
				@Override                            
				public void onClick(View v) 
				{
					showTypeChooser(phoneTypeButton2);
				}                          
			});
			phoneTypeButton3.setOnClickListener(new View.OnClickListener() 
			{                         
				@Override                            
				public void onClick(View v) 
				{
					showTypeChooser(phoneTypeButton3);
				}                          
			});
			phoneTypeButton4.setOnClickListener(new View.OnClickListener() 
			{                         
				@Override                            
				public void onClick(View v) 
				{
					showTypeChooser(phoneTypeButton4);
				}                          
			});
			phoneTypeButton5.setOnClickListener(new View.OnClickListener() 
			{                         
				@Override                            
				public void onClick(View v) 
				{
					showTypeChooser(phoneTypeButton5);
				}                          
			});
			phoneTypeButton6.setOnClickListener(new View.OnClickListener() 
			{                         
				@Override                            
				public void onClick(View v) 
				{
					showTypeChooser(phoneTypeButton6);
				}                          
			});
			phoneTypeButton7.setOnClickListener(new View.OnClickListener() 
			{                         
				@Override                            
				public void onClick(View v) 
				{
					showTypeChooser(phoneTypeButton7);
				}                          
			});
			phoneTypeButton8.setOnClickListener(new View.OnClickListener() 
			{                         
				@Override                            
				public void onClick(View v) 
				{
					showTypeChooser(phoneTypeButton8);
				}                          
			});
			phoneTypeButton9.setOnClickListener(new View.OnClickListener() 
			{                         
				@Override                            
				public void onClick(View v) 
				{
					showTypeChooser(phoneTypeButton9);
				}                          
			});
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(2,"addeditcontact PopulateData", e);
		}   	
	}

	/**
	 * Dispatches on the mode; any other value saves nothing and leaves the screen open.
	 */
	public final void saveContact()
	{
		try
		{
			if (action.equals("add"))
			{
				saveNewContact();
			}
			else if (action.equals("edit"))
			{
				saveEditedContact();
			}
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(2,"addeditcontact SaveContact", e);
		}   
	}

	/**
	 * Saves an edited contact. In local mode it rebuilds the contact's entry in
	 * AppCore.localContacts under contactId and finishes. Otherwise it requires a name, renames
	 * the name row in the provider, replays every row's flag, shows the saved toast when the
	 * snapshots differ and finishes.
	 */
	public final void saveEditedContact()
	{
		try
		{
			String contactName = nameField.getText().toString();
			if (contactName==null) contactName="";
			contactName = contactName.trim();
			// Any positive local contacts mode keeps the edit out of the system provider entirely.
			if (AppCore.getInstance().getLocalContactsMode()>0)
			{
	        	// getFormPhoneData(true) runs first so that SIP URI rows holding phone numbers are
	        	// moved into the phone list and hidden before the SIP URI rows are read.
	        	String[][] vPhones = getFormPhoneData(true);
	   			String[][] vSipuris = getFormSipuriData();

				// In local mode an empty name is accepted as long as at least one number or URI
				// remains.
				if ((contactName==null || contactName.length()<1) && (vPhones==null || vPhones.length<1)  && (vSipuris==null || vSipuris.length<1) )
			    {
			    	showAlert( getResources().getString(R.string.name),getResources().getString(R.string.contact_name));
			    	return;
			    }
						
				// The new name is published through the static ContactDetails.contactName field
				// before any write.
				ContactDetails.contactName = contactName;
				
				ArrayList<String> alPhones = new ArrayList<String>();
				ArrayList<String> alTypes = new ArrayList<String>();	
				if (vPhones!=null && vPhones.length>0)
				{
					for (int i=0; i < vPhones.length; i++)
					{
						if (vPhones[i][0]!=null && vPhones[i][0].length()>0)
						{
							alPhones.add(vPhones[i][0]);
							String type = vPhones[i][1];
							// In this path a missing type becomes the word phone, whereas
							// saveNewContact uses "2".
							if (type==null || type.length()<1) type="phone";
							alTypes.add(type);
						}
					}
				}

				if (vSipuris!=null && vSipuris.length>0)
				{
					for (int i=0; i < vSipuris.length; i++)
					{
						if (vSipuris[i][0]!=null && vSipuris[i][0].length()>0)
						{
							alPhones.add(vSipuris[i][0]);
							// SIP URIs get an empty type entry, which keeps the types aligned by
							// position with the numbers.
							alTypes.add("");
						}
					}
				}

				// Numbers and types are joined with commas. For example, phones "111" and "222"
				// with types "2" and "7" plus the URI "a@b" give "111,222,a@b" and "2,7,".
				String phonesString = "";
				String typesString = "";
				for (int i=0; i<alPhones.size(); i++)
				{
					if (alPhones.get(i)!=null && alTypes.get(i)!=null)
					{
						if (phonesString.length()>0)
						{
							phonesString+=",";
							typesString+=",";
						}
						phonesString+=alPhones.get(i);
						typesString+=alTypes.get(i);
					}
				}

				// The local entry is a twelve-slot list: name, joined numbers, joined types, then
				// fixed default values in slots 3 to 11.
				ArrayList<String> data = new ArrayList<String>();
				data.add(0, contactName);	
				data.add(1, phonesString); 
				data.add(2, typesString);
				data.add(3,"0");
				data.add(4,"0");
				data.add(5,"0");
				data.add(6,"0");
				data.add(7,"");
				data.add(8,"");
				data.add(9,"");
				data.add(10,"");
				data.add(11,"0");
	
				// put replaces the existing entry stored under this contact id.
				AppCore.localContacts.put(contactId,data);
				PhoneService.pendingRefresh=true;
				finish();
				return;
				
			}				
			
			ContentResolver resolver=getContentResolver();
			if (resolver==null)
		    {
				AppCore.getInstance().log(3,"ERROR, phoneservice GetContactSipUris cannot create ContentResolver");
		    	return;
		    }
			
			// Outside local mode a name is required, even when numbers or URIs are present.
			if (contactName==null || contactName.length()<1)
		    {
		    	showAlert( getResources().getString(R.string.name),getResources().getString(R.string.contact_name));
		    	return;
		    }	
			
			ContactDetails.contactName  = contactName;
			if (sdkVersion>=Build.VERSION_CODES.ECLAIR)
	        {
				ContentValues cv = new ContentValues();
				cv.clear();
				cv.put(displayNameColumn, contactName);
				// The name row is matched by the original display name, the structured name MIME
				// type and the contact id. If no row matches, the update changes nothing and the
				// method continues with the number rows.
				int updated=getContentResolver().update(dataUri, cv, displayNameColumn + " = ? AND " + dataMimeTypeColumn + " = ? AND " + rawContactContactIdColumn + " = ?", new String[]{originalName, nameItemType, contactId});
	        } 
			else
			{			
				ContentValues cv = new ContentValues();	  
				cv.put("name", contactName);		
				cv.put("starred", 0);
				// On older SDKs the People row addressed by contactId gets the new name, and
				// starred is set to 0.
				Uri p = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, AppCore.toLong(contactId,0));
	
				int updated = resolver.update(p, cv, null, null);
			}
            
            // Rows are replayed in a fixed order, phones first and then SIP URIs. Each phone's
            // type is read from its button label at save time, so a type change alone is saved
            // when the row's flag is update or insert.
            applyPhoneOperation(phoneFlagView0,phoneIdView0,phoneField0, getPhoneType(phoneTypeButton0));
            applyPhoneOperation(phoneFlagView1,phoneIdView1,phoneField1, getPhoneType(phoneTypeButton1));
            applyPhoneOperation(phoneFlagView2,phoneIdView2,phoneField2, getPhoneType(phoneTypeButton2));
            applyPhoneOperation(phoneFlagView3,phoneIdView3,phoneField3, getPhoneType(phoneTypeButton3));
            applyPhoneOperation(phoneFlagView4,phoneIdView4,phoneField4, getPhoneType(phoneTypeButton4));
            applyPhoneOperation(phoneFlagView5,phoneIdView5,phoneField5, getPhoneType(phoneTypeButton5));
            applyPhoneOperation(phoneFlagView6,phoneIdView6,phoneField6, getPhoneType(phoneTypeButton6));
            applyPhoneOperation(phoneFlagView7,phoneIdView7,phoneField7, getPhoneType(phoneTypeButton7));
            applyPhoneOperation(phoneFlagView8,phoneIdView8,phoneField8, getPhoneType(phoneTypeButton8));
            applyPhoneOperation(phoneFlagView9,phoneIdView9,phoneField9, getPhoneType(phoneTypeButton9));
            applySipuriOperation(sipuriFlagView0,sipuriIdView0,sipuriField0, contactName);
            applySipuriOperation(sipuriFlagView1,sipuriIdView1,sipuriField1, contactName);
            applySipuriOperation(sipuriFlagView2,sipuriIdView2,sipuriField2, contactName);
            applySipuriOperation(sipuriFlagView3,sipuriIdView3,sipuriField3, contactName);
            applySipuriOperation(sipuriFlagView4,sipuriIdView4,sipuriField4, contactName);
		
			// The toast depends on snapshot inequality. It therefore appears after saving from the
			// button or menu whenever savedSnapshot is non-empty, because currentSnapshot is only
			// built on a back press.
			if (!savedSnapshot.equals(currentSnapshot) )
			{
				Toast toast=Toast.makeText(this, getResources().getString(R.string.contact_saved), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			 	toast.show();
			}
		
			finish();
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(2,"addeditcontact SaveEditedContact", e);
		}
	}

	/**
	 * Creates a contact from the form. It checks that something was entered, derives a name when
	 * none was typed, stores a local entry in local mode, and unless the mode is 1 also records a
	 * pending message entry and inserts the contact into the provider. It ends with an optional
	 * toast and finishes.
	 */
	public final void saveNewContact()
	{
		try
		{
			String contactName = nameField.getText().toString();
			if (contactName==null) contactName="";
			contactName = contactName.trim();
			String[][] vPhones = getFormPhoneData(true);
			String[][] vSipuris = getFormSipuriData();

			// A completely empty form, with no name, numbers or URIs, shows the alert and keeps
			// the screen open.
			if ((contactName==null || contactName.length()<1) && (vPhones==null || vPhones.length<1)  && (vSipuris==null || vSipuris.length<1) )
			{
				showAlert( getResources().getString(R.string.name),getResources().getString(R.string.contact_name));
				return;
			}

			// With no name, the first phone, or else the first URI, becomes the name. For example,
			// a blank name with phone "123" is saved under the name "123".
			if (contactName==null || contactName.length()<1)
			{
				if (vPhones!=null && vPhones.length>0)
					contactName=vPhones[0][0];
				else if (vSipuris!=null && vSipuris.length>0)
					contactName=vSipuris[0][0];
			}
			else if (vSipuris!=null && vSipuris.length>0)
			{
				// URIs are registered with AppCore under the contact name only when a name was
				// typed.
				for (int i=0; i < vSipuris.length; i++)
				{
					AppCore.getInstance().addSipuriContactName(vSipuris[i][0],contactName);
				}
			}

			if (AppCore.getInstance().getLocalContactsMode()>0)
			{
				ArrayList<String> alPhones = new ArrayList<String>();
				ArrayList<String> alTypes = new ArrayList<String>();	
				if (vPhones!=null && vPhones.length>0)
				{
					for (int i=0; i < vPhones.length; i++)
					{
						if (vPhones[i][0]!=null && vPhones[i][0].length()>0)
						{
							alPhones.add(vPhones[i][0]);
							String type = vPhones[i][1];
							// In the add path a missing type becomes "2".
							if (type==null || type.length()<1) type="2";
							alTypes.add(type);
						}
					}
				}

				if (vSipuris!=null && vSipuris.length>0)
				{
					for (int i=0; i < vSipuris.length; i++)
					{
						if (vSipuris[i][0]!=null && vSipuris[i][0].length()>0)
						{
							alPhones.add(vSipuris[i][0]);
							alTypes.add("");
						}
					}
				}

				// get a new ID for the contactName
				long id;
				// New local ids are one above the largest numeric key, and non-numeric keys count
				// as -1 through the default. For example, keys "3", "7" and "x" give id 8, and an
				// empty map gives id 1.
				long largestkey=0; //largest existing key number
				for (Map.Entry<String,List<String>> entry : AppCore.localContacts.entrySet()) 
				{		
					long keyfromlist=AppCore.toLong(entry.getKey(), -1);
					if (largestkey < keyfromlist) largestkey=keyfromlist;  							
				}
				id = largestkey+1; //next key after the largest one

				String phonesString = "";
				String typesString = "";
				for (int i=0; i<alPhones.size(); i++)
				{
					if (alPhones.get(i)!=null && alTypes.get(i)!=null)
					{
						if (phonesString.length()>0)
						{
							phonesString+=",";
							typesString+=",";
						}
						phonesString+=alPhones.get(i);
						typesString+=alTypes.get(i);
					}
				}

				ArrayList<String> data = new ArrayList<String>();
				data.add(0, contactName);	
				data.add(1, phonesString); 
				data.add(2, typesString);
				data.add(3,"0");
				data.add(4,"0");
				data.add(5,"0");
				data.add(6,"0");
				data.add(7,"");
				data.add(8,"");
				data.add(9,"");
				data.add(10,"");
				data.add(11,"0");

				AppCore.localContacts.put(Long.toString(id),data);
				PhoneService.pendingRefresh=true;
			}

			// Mode 1 stops after the local store; other positive modes go on to write the system
			// provider as well.
			if ( AppCore.getInstance().getLocalContactsMode()==1)
			{
				finish();
				return;
			}
			// With a name but no numbers or URIs, the name itself becomes the single entry: a
			// phone typed other when AppCore accepts it as a number, otherwise a SIP URI.
			if ( (vPhones==null || vPhones.length<1) && (vSipuris==null || vSipuris.length<1) && contactName.length()>0 )
			{
				if (AppCore.getInstance().isPhoneNumber(contactName,new char[] {}))
				{	
					vPhones=new String[1][3];
					vPhones[0][0] = contactName;
					vPhones[0][1] = Integer.toString(phoneTypeOther);
					vPhones[0][2] = "";
				}
				else
				{
					vSipuris=new String[1][2];
					vSipuris[0][0] = contactName;
					vSipuris[0][1] = "";
				}
			}

			// ellenorizni, hogy most adtam-e hozza message listenhez ******
			if (PhoneService.pendingMessages==null)
			{
				PhoneService.pendingMessages=new ArrayList<List<String>>();
			}
			
			// The first phone, or else the first URI, is the number checked against and stored in
			// the pending list.
			String number="";
			if (vPhones!=null && vPhones.length>0)
				number=vPhones[0][0];
			else if (vSipuris!=null && vSipuris.length>0)
				number=vSipuris[0][0];
			if (number!=null && number.length()>0)
			{
				// An existing entry matches when its number slot equals this number or its name
				// slot equals this name, ignoring case in both; entries with a null name or number
				// are skipped.
				boolean found=false;				
				if (PhoneService.pendingMessages.size()>0)
				{
					for (int i=0;i<PhoneService.pendingMessages.size();i++)
					{
						if (PhoneService.pendingMessages.get(i)!=null && PhoneService.pendingMessages.get(i).get(0)!=null && PhoneService.pendingMessages.get(i).get(1)!=null)
						{
							if ( number.equalsIgnoreCase(PhoneService.pendingMessages.get(i).get(1)) || contactName.equalsIgnoreCase(PhoneService.pendingMessages.get(i).get(0)))
							{
								found=true; //ha van bejegyzes az utolso message szamaval, akkor nem addolunk ujat
								break;
							}
						}			
					}
				}
				if(!found)  //ha nincs bejegyzes az utolso message szamaval, akkor addolunk ujat
				{
					ArrayList<String> al_data = new ArrayList<String>();
					al_data.add(0,contactName);
					al_data.add(1,number);
					long ms=AppCore.getTimestamp();
					al_data.add(2,Long.toString(ms));
					al_data.add(3,"");
					al_data.add(4,"");
					al_data.add(5,"");
					PhoneService.pendingMessages.add(al_data);  
				}
			}
			//  *******

			if (sdkVersion>=Build.VERSION_CODES.ECLAIR)
	        {
				// Provider insertion runs after the local store and the pending message
				// bookkeeping, with the name and lists as adjusted above.
				insertContactNewApi(contactName,vPhones,vSipuris);
			}
			else
			{
				insertContactOldApi(contactName,vPhones,vSipuris);
			}
			
			// In add mode savedSnapshot is empty, so the toast appears only when a back press has
			// built a non-empty currentSnapshot.
			if (!savedSnapshot.equals(currentSnapshot) )
			{
				Toast toast=Toast.makeText(this, getResources().getString(R.string.contact_saved), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			 	toast.show();
			}
		
			finish();
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(3,"addeditcontact SaveNewContact", e);
		}
	}

	

	/**
	 * Attaches a watcher that, in edit mode only, marks the row update on any text change unless
	 * the row is already flagged insert. The watcher also fires on setText calls from code, so
	 * loading values and the remove buttons' clearing both pass through it.
	 */
	public final void setFlagForFields(EditText field,TextView flag)
	{
		try
		{
			field.addTextChangedListener(new TextWatcher() 
			{
				public void afterTextChanged(Editable s) { }
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// The mode is read from the field when the text changes, not when the watcher
					// is attached.
					String flagText = flag.getText().toString();
					if (action.equals("edit"))
					{
						if (flagText==null || !flagText.equals("insert"))
						{
							flag.setText("update");
						}
					}
				}
			});
		}
		catch(Throwable e)
		{
			AppCore.getInstance().logError(2,"addeditcontact SetFlagForFields", e);
		}
	}	
}
