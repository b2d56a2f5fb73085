/*
 * Shows the account's chat and SMS conversations as a list, one row per conversation file in the
 * app's files directory, and opens the chat screen for a chosen or new conversation. Each onResume
 * calls createList, which builds an InboxAdapter over rows and starts a PopulateTask. The task's
 * background step runs PopulateList to fill rows, inboxFiles and inboxTypes, and its UI step binds
 * the adapter. onPause empties rows and unbinds them, so each resume rebuilds the list from the
 * files. The three lists share positions, which onListItemClick relies on. When no conversation
 * file exists, the task opens a new chat and finishes the inbox.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tvisiavoip.android.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import opus.AppInfo;

import app.tunnel.BackgroundInit;

import app.log.AppCore;

public class ChatInboxList extends ListActivity {
   ///////MEMBERS///////
   static public ChatInboxList instance = null;
   /**
    * File names of the listed conversations, in row order; PopulateList replaces it, and
    * onListItemClick and clearHistory read it by position.
    */
   static public ArrayList inboxFiles;
   /**
    * Holds "sms" or "chat" for the file at the same index of inboxFiles.
    */
   static public ArrayList inboxTypes;
   /**
    * Created anew by every createList, always over the same rows list.
    */
   public InboxAdapter adapter = null;
   /** The latest PopulateTask; an earlier one, superseded by a later resume, leaves the rows and the list alone. */
   public PopulateTask populateTask = null;
   /**
    * Its text is cleared before an empty inbox hands over to a new chat.
    */
   public TextView emptyView = null;
   public Button newMessageButton = null;
   /**
    * Backing data of the adapter: one map per row with the keys name, peer_number, new_msg_count
    * and msg_type, in the same order as inboxFiles.
    */
   final public ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();

  /**
   * Set by startChat and sent as the "action" extra by startChatActivity, so startChat has to set
   * it before the activity starts.
   */
  public String chatAction = "";

   ///////METHODS///////

   final public String PopulateList()
   {
      // Returns "ok" once rows are filled, and "no" when the files directory lists nothing, no
      // file matches, or an exception is thrown. A file matches when its name contains "chata___"
      // or "smsa___" and the account name appears after its first character. It runs on the task's
      // background thread and, from clearHistory, on the UI thread.
      try
      {
         AppCore.getInstance().log("EVENT, smsinboxlist populateList START", 5);

         // File.list() gives null when the directory cannot be read; the previous inboxFiles and
         // inboxTypes then stay as they were and "no" is returned.
         String[] files = this.getFilesDir().list();
         if (files != null) {
            inboxFiles = new ArrayList();
            inboxTypes = new ArrayList();
            for (int i = 0; i < files.length; i++) {
               if (files[i] != null && files[i].length() > 0) {
                  if ((files[i].indexOf("chata___") >= 0 || files[i].indexOf("smsa___") >= 0)
                          && files[i].indexOf(PhoneService.accountName) > 0) {
                     inboxFiles.add(files[i]);
                  }
               }
            }

            if (inboxFiles == null)
               return "no";

            int loopLen = inboxFiles.size();
            if (loopLen > 0) {
               if (inboxFiles == null)
                  return "no";

               // The peer number is the name without ".txt", the type prefix and the account
               // joined by "___" on either side: "smsa___acc___555.txt" gives "555" and adds "sms"
               // to inboxTypes.
               String[] peerNumbers = new String[loopLen];

               for (int i = 0; i < loopLen; i++) {
                  peerNumbers[i] = (String)inboxFiles.get(i);
                  peerNumbers[i] = peerNumbers[i].replace(".txt", "");
                  if (peerNumbers[i].indexOf("smsa___") >= 0) {
                     peerNumbers[i] = peerNumbers[i].replace("smsa___", "");
                     inboxTypes.add("sms");
                  }
                  if(peerNumbers[i].indexOf("chata___") >= 0) {
                     peerNumbers[i] = peerNumbers[i].replace("chata___", "");
                     inboxTypes.add("chat");
                  }
                  peerNumbers[i] = peerNumbers[i].replace(PhoneService.accountName + "___", "");
                  peerNumbers[i] = peerNumbers[i].replace("___" + PhoneService.accountName, "");
               }

               if (AppCore.contactNames == null)
                  AppCore.getInstance().loadContactNames();

               boolean somebodyNew = false;
               // A stored display name is cut at "_*_" ("Ann_*_42" gives "Ann"). Otherwise the
               // phone's contacts are asked, and a found name is stored as "name - " so later
               // passes hit the store; somebodyNew makes the store get saved once after the loop.
               for (int i = 0; i < loopLen; i++) {
                  String caller = "";

                  String callerFromStore = AppCore.contactNames.get(peerNumbers[i]);
                  if (callerFromStore != null && callerFromStore.length() >= 1) {
                     if (callerFromStore.indexOf("_*_") > 0)
                        caller = callerFromStore.substring(0, callerFromStore.indexOf("_*_"));
                     else
                        caller = callerFromStore;
                  } else {
                     String contactName = Call.getContactName(peerNumbers[i], true);

                     if (contactName != null && contactName.length() > 0) {
                        caller = contactName + " - ";
                        if (peerNumbers[i] != null && peerNumbers[i].length() > 0 && caller != null
                                && caller.length() > 0) {
                           somebodyNew = true;
                           AppCore.contactNames.put(peerNumbers[i], caller);
                        }
                     }
                  }
                  // A name that contains the number itself is dropped, and any other name gets a "
                  // - " separator unless it already has one after its first character.
                  if (caller != null && caller.indexOf(peerNumbers[i]) >= 0)
                     caller = "";

                  if (caller != null) {
                     if (caller.length() > 0) {
                        if (caller.indexOf(" - ") < 1)
                           caller += " - ";
                     }
                  } else
                     caller = "";

                  HashMap<String, Object> hash = new HashMap<String, Object>();
                  // A positive unread count n, taken from codeByName for SMS and indexByName for
                  // chat, shows as "(n " plus the new_msg string plus ")"; zero or no entry leaves
                  // it blank.
                  if (((String)inboxTypes.get(i)).equals("sms")) {
                     String msg = "";
                     if (PhoneService.codeByName.get(peerNumbers[i]) != null && PhoneService.codeByName.get(peerNumbers[i]).intValue() > 0)
                        msg = "(" + Integer.toString(PhoneService.codeByName.get(peerNumbers[i])) + " " + this.getResources().getString(R.string.new_msg) + ")";
                     hash.put("name", caller);
                     hash.put("peer_number", peerNumbers[i]);
                     hash.put("new_msg_count", "" + msg);
                     hash.put("msg_type", this.getResources().getString(R.string.msg_type_sms));
                  } else  {
                     String msg = "";
                     if (PhoneService.indexByName.get(peerNumbers[i]) != null && PhoneService.indexByName.get(peerNumbers[i]).intValue() > 0)
                        msg = "(" + Integer.toString(PhoneService.indexByName.get(peerNumbers[i])) + " " + this.getResources().getString(R.string.new_msg) + ")";
                     hash.put("name", caller);
                     hash.put("peer_number", peerNumbers[i]);
                     hash.put("new_msg_count", "" + msg);
                     hash.put("msg_type", this.getResources().getString(R.string.msg_type_chat));
                  }
                  rows.add(hash);
               }
               if (somebodyNew) {
                  AppCore.getInstance().saveContactNames();
               }
               return "ok";
            }
         }

         AppCore.getInstance().log("EVENT, smsinboxlist populateList FINISHED", 5);
      }catch (Throwable th) {AppCore.getInstance().logException(2, "smsinboxlist populateList", th);}

      return "no";
   }

   /**
    * Fills the rows off the UI thread and then binds the adapter. Each resume starts a new task
    * and stores it in populateTask, and both steps compare themselves with that field.
    */
   final public class PopulateTask extends AsyncTask<String, Integer, String> {
      @Override
      final public void onPreExecute() {
      }

      @Override
      final public String doInBackground(String... args) {
         String ret = "";

         try {
            Thread.currentThread().setName("AsyncTask CreateSmsInboxList");

            BackgroundInit.init();
            // A task that was cancelled or replaced while BackgroundInit ran stops here, before it
            // touches rows.
            if(isCancelled() || this != populateTask) return null;

            // No adapter is bound while the rows are rebuilt (onPause unbinds it), so the rows an
            // earlier, superseded task added can go.
            rows.clear();
            ret = PopulateList();
         } catch (Throwable e) {
            AppCore.getInstance().logException(2, "smsinboxlist PopulateTask doInBackground", e);
            // An exception yields "ok", so onPostExecute binds the list without opening a new
            // chat.
            return "ok";
         }

         return ret;
      }

      @Override
      final public void onPostExecute(String ret) {
         try {
            // A replaced task neither opens a chat nor rebinds the list.
            if (this != populateTask) return;
            // With no conversation to show, a new chat opens and the inbox finishes; the adapter
            // is still bound below.
            if (ret != null && ret.equals("no") ) {
               emptyView.setText("");

               startChat(true);
            }

            setListAdapter(adapter);
            registerForContextMenu(getListView());
            getListView().setTextFilterEnabled(true);

            AppCore.getInstance().trace(5, "EVENT, smsinboxlist PopulateTask list populated");
         } catch (Throwable e) {
            AppCore.getInstance().logException(2, "smsinboxlist PopulateTask onPostExecute", e);
         }
      }
   }

   /**
    * Picks the chat action from AppInfo.chatMode: 3 gives "apisms", 4 "nativesms", 5 "voipsms",
    * and any other value from 0 up "voipchat". A negative mode looks at chatProvider: a null one
    * or one shorter than 3 characters gives "voipchat", otherwise AppCore.openChat takes the inbox
    * request and startChatActivity is skipped. finish closes this activity after the chat starts.
    */
   public final void startChat(boolean finish)
   {
      try {
         if(AppInfo.chatMode >= 0) {
            if (AppInfo.chatMode == 3) chatAction = "apisms";
            else if (AppInfo.chatMode == 4) chatAction = "nativesms";
            else if (AppInfo.chatMode == 5) chatAction= "voipsms";
            else chatAction = "voipchat";
         } else {
            if(AppInfo.chatProvider == null || AppInfo.chatProvider.length() < 3)
               chatAction = "voipchat";
            else {
               AppCore.getInstance().openChat(this, "inbox", "", finish);
               return;
            }
         }

         startChatActivity("", "", finish);
      }catch (Throwable th) {AppCore.getInstance().logException(2, "phone StartChat", th);}
   }

   /**
    * Opens Chat with the current chatAction; phone fills both "tofrom" and "tofromname", and
    * startChat passes empty strings for a new conversation.
    */
   final public void startChatActivity(String phone, String msg, boolean finish)
   {
      try{
         AppCore.getInstance().trace(4, "EVENT, smsinboxlist StartChatActivity");

         Intent intent = new Intent(this, Chat.class);
         intent.putExtra("action", chatAction);
         intent.putExtra("tofrom", phone);
         intent.putExtra("tofromname", phone);
         intent.putExtra("message", msg);
         startActivity(intent);

         if(finish)
            finish();
      }catch (Throwable th) {AppCore.getInstance().logException(2, "smsinboxlist StartChatActivity", th);}
   }

   /**
    * Row adapter over the chat_inbox_row layout; besides binding the four text fields, it styles
    * each row and sets the contact picture.
    */
   final public static class InboxAdapter extends SimpleAdapter
   {
      public InboxAdapter(Context context, List<? extends Map<String, ?>> data, String[] from, int[] to) {
         super(context, data, R.layout.chat_inbox_row, from, to);
      }

      @Override
      final public View getView(int position, View convertView, ViewGroup parent) {
         try
         {
            View view = super.getView(position, convertView, parent);
            if(view != null) {
               LinearLayout v = (LinearLayout) view.findViewById(R.id.chat_inbox_row_layout);
               AppCore.getInstance().styleLayout(instance, v, 3);
            }

            if (view==null)
            {
               AppCore.getInstance().trace(2, "ERROR, chatinboxlist SpecialAdapter getView, view is NULL");
               return null;
            }

            // The picture is found from the peer number that SimpleAdapter has just bound into the
            // row's peer_number view.
            ImageView imageView = (ImageView) view.findViewById(R.id.chatinbox_ct_img);

            boolean ok = false;

            String caller = "";
            String fromValue = "";
            TextView v = (TextView) view.findViewById(R.id.peer_number);
            if (v != null) {
               fromValue = v.getText().toString();
               if (fromValue == null)
                  fromValue = "";
            }

            // A stored value of the form "name_*_id" gives the part after "_*_" ("Ann_*_42" gives
            // "42"); otherwise getContactNameFromNumber is asked. A blank result, including one
            // left blank because contactNames is null, becomes "-1".
            if (fromValue.length() > 0) {
               HashMap<String, String> contactNames = AppCore.contactNames;
               if (contactNames != null) {
                  String callerFromStore = contactNames.get(fromValue);
                  if ((caller == null || caller.length() < 1) && callerFromStore != null && callerFromStore.indexOf("_*_") >= 1) {
                     caller = callerFromStore.substring(callerFromStore.indexOf("_*_") + 3);
                  } else {
                     String contactName = Call.getContactNameFromNumber(fromValue);
                     if (contactName != null)
                        caller = contactName;
                  }
               }

               if (caller == null || caller.trim().length() < 1)
                  caller = "-1";
               caller = caller.trim();
            }

            if (AppCore.isNumeric(caller)) {
               long contactId = AppCore.parseLong(caller, -1L);
               // Only a number parsing to 0 or more is used as a contact id; "-1" and unparsable
               // text end up at -1 and skip the photo step.
               if (contactId >= 0) {
                  if (AppCore.noPictureTimes == null) AppCore.noPictureTimes = new HashMap<String, Long>();

                  long now = AppCore.currentTime();

                  // noPictureTimes keeps when a contact was found to have no photo, so its photo
                  // is not requested on every redraw. An entry older than 2592000000 ms (30 days)
                  // or with a timestamp of 0 or less is removed, and the next redraw asks again;
                  // this draw still shows the default image.
                  if (AppCore.noPictureTimes.containsKey(caller)) {
                     long ts = AppCore.noPictureTimes.get(caller).longValue();

                     //auto clear imgcache every 30 days
                     if (ts <= 0L || now - ts > 2592000000L) {
                        AppCore.noPictureTimes.remove(caller);
                        AppCore.noPictureTimesChanged = true;
                     }
                  } else {
                     Uri pic = AppCore.getInstance().getContactPhotoUri(contactId);

                     if (pic != null) {
                        imageView.setImageURI(pic);
                        ok = true;
                     } else {
                        AppCore.noPictureTimes.put(caller, now);
                        AppCore.noPictureTimesChanged = true;
                     }
                  }
               }
            }

            // Without a photo, the default image follows the dark or light theme of TabAct.
            if (!ok) {
               if (AppCore.getInstance().isDarkTheme(TabAct.instance))
                  imageView.setImageResource(R.drawable.default_contact_img_black);
               else
                  imageView.setImageResource(R.drawable.default_contact_img_white);
            }

            return view;
         }catch(Throwable e) {AppCore.getInstance().logException(2, "smsinboxlist SpecialAdapter getView", e);}

         return null;
      }
   }

   /////////////////////////////////

   final public void createList() {
      // Marks the inbox open, builds the adapter mapping the four row keys to the row's views, and
      // starts a new PopulateTask; storing it in populateTask makes any earlier task skip its
      // remaining work.
      try {
         PhoneService.chatInboxOpen = true;
         AppCore.getInstance().log("EVENT, smsinboxlist created", 5);

         adapter = new InboxAdapter(this, rows,
                 new String[] { "name", "peer_number", "new_msg_count", "msg_type" },
                 new int[] { R.id.name, R.id.peer_number, R.id.new_msg_count, R.id.msg_type});

         populateTask = new PopulateTask();
         populateTask.execute(new String[]{""});

         AppCore.getInstance().log("EVENT, smsinboxlist created FINISHED", 5);
      } catch (Throwable th) {
         AppCore.getInstance().logException(2, "smsinboxlist CreateSmsInboxList", th);
      }
   }

   /**
    * With no listed files it shows the err_msg_24 toast and stops; otherwise a confirmation dialog
    * asks before every file in inboxFiles is deleted.
    */
   final public void clearHistory() {
      try {
         if(inboxFiles == null || inboxFiles.size() <= 0) {
            String text = this.getResources().getString(R.string.err_msg_24);
            try {
               Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
               toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
               toast.show();
            } catch (Throwable e) {
               AppCore.getInstance().logException(2, "smsinboxlist ShowToast", e);
            }
            return;
         }
         String title = this.getResources().getString(R.string.menu_chat_clear_history);
         String msg = this.getResources().getString(R.string.delete_all_chat_alert);

         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setMessage(msg);
         builder.setCancelable(false);
         builder.setPositiveButton(this.getResources().getString(R.string.btn_ok),
                 new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                       AppCore.getInstance().trace(5, "EVENT, smsinboxlist ClearAllHistory ok onclick");

                       for(int i = 0; i< ChatInboxList.inboxFiles.size(); i++) {
                          AppCore.deleteChatFile((String)ChatInboxList.inboxFiles.get(i));
                       }
                       try {
                          // After deleting, the rows are rebuilt on the UI thread by a direct
                          // PopulateList call and the adapter is rebound; its "no" result is not
                          // acted on here, so the inbox stays open even when empty.
                          rows.clear();
                          setListAdapter(adapter);
                          PopulateList();
                          setListAdapter(adapter);
                          registerForContextMenu(getListView());
                          getListView().setTextFilterEnabled(true);
                       } catch (Throwable e) {
                          AppCore.getInstance().logException(2, "smsinboxlist list refresh", e);
                       }
                    }
                 });
         // Cancel is handled by ChatInboxListCancelListener, which leaves the files untouched.
         builder.setNegativeButton(this.getResources().getString(R.string.btn_cancel), new ChatInboxListCancelListener());
         AlertDialog alert = builder.create();
         alert.setTitle(title);
         alert.setIcon(R.drawable.icon_warning);
         alert.show();
      } catch (Throwable e) {
         AppCore.getInstance().logException(3, "smsinboxlist ClearHistoryAlert", e);
      }
   }

   @Override
   final public void onConfigurationChanged(Configuration newConfig) {
      try {
         super.onConfigurationChanged(newConfig);
      } catch (Throwable th) {
         AppCore.getInstance().logException(2, "smsinboxlist onConfigurationChanged", th);
      }
   }

   @Override
   final public void onCreate(Bundle savedInstanceState) {
      try {

         super.onCreate(savedInstanceState);

         AppCore.getInstance().prepareActivity(this);
         AppCore.getInstance().setupActivity(this, "");

         this.setContentView(R.layout.chat_inbox_list);
         AppCore.initWindow(this);
         AppCore.getInstance().applyTheme(this);

         emptyView = (TextView) findViewById(R.id.sms_list_empty);

         instance = this;
         PhoneService.chatNotifCount = 1;

         newMessageButton = (Button) findViewById(R.id.new_message);
         AppCore.getInstance().styleButton(this, newMessageButton);
         // A new message starts a chat but keeps the inbox open, since finish is false.
         newMessageButton.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v) {
               AppCore.getInstance().trace(5, "EVENT, smsinboxlist onCreate newmessage onclick");
               startChat(false);
            }
         });
      } catch (Throwable th) {
         AppCore.getInstance().logException(2, "smsinboxlist onCreate", th);
      }
   }

   @Override
   final public boolean onCreateOptionsMenu(Menu menu) {
      try {
         // Item id 0 is the one onMenuItemSelected maps to clearHistory.
         menu.add(0, 0, 0, R.string.menu_chat_clear_history)
                 .setIcon(null);
      } catch (Throwable th) {
         AppCore.getInstance().logException(3, "smsinboxlist onCreateOptionsMenu", th);
      }

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   final public void onDestroy() {
      try {
         super.onDestroy();

         // An instance created later is left in place.
         if (instance == this)
            instance = null;

         // Only onDestroy clears chatInboxOpen; pause, stop, restart and resume all set it true.
         PhoneService.chatInboxOpen = false;

         AppCore.getInstance().log("EVENT, smsinboxlist destroyed", 5);
      } catch (Throwable th) {
         AppCore.getInstance().logException(2, "smsinboxlist onDestroy", th);
      }
   }

   @Override
   final public void onListItemClick(ListView l, View v, int position, long id) {
      try {
         super.onListItemClick(l, v, position, id);

         AppCore.getInstance().trace(4, "EVENT, smsinboxlist onListItemClick");

         // position indexes inboxFiles and inboxTypes directly, which holds because rows were
         // added in file order.
         String fFile = (String)inboxFiles.get(position);
         fFile = fFile.replace(".txt", "");
         // The peer is what is left without the type prefix and the account on either side, as in
         // PopulateList: "chata___acc___555.txt" and "chata___555___acc.txt" both give "555".
         fFile = fFile.replace("smsa___", "").replace("chata___", "").replace(PhoneService.accountName + "___", "").replace("___" + PhoneService.accountName, "");
         // Opening a conversation drops its unread count for its type, so the next populate shows
         // no count for it.
         if (((String)inboxTypes.get(position)).equals("sms") && PhoneService.codeByName.get(fFile) != null)
            PhoneService.codeByName.remove(fFile);
         if (((String)inboxTypes.get(position)).equals("chat") && PhoneService.indexByName.get(fFile) != null)
            PhoneService.indexByName.remove(fFile);

         Intent intent = new Intent(this, Chat.class);
         // A chat goes on as "chat"; an SMS conversation goes on through the SMS route of the
         // settings (smsmode, else chatmode), as a new SMS does.
         String action = (String)inboxTypes.get(position);
         if (action.equals("sms")) {
            // For example, smsMode 0 with chatMode 5 gives "voipsms", and smsMode 3 gives "apisms"
            // whatever chatMode is.
            int smsRoute = (AppInfo.smsMode >= 3 && AppInfo.smsMode <= 5) ? AppInfo.smsMode : AppInfo.chatMode;
            action = smsRoute == 4 ? "nativesms" : smsRoute == 5 ? "voipsms" : "apisms";
         }
         intent.putExtra("action", action);
         intent.putExtra("tofrom", fFile);
         intent.putExtra("tofromname", fFile);
         intent.putExtra("message", "");
         startActivity(intent);
      } catch (Throwable th) {
         AppCore.getInstance().logException(3, "smsinboxlist onListItemClick", th);
      }
   }

   @Override
   final public boolean onMenuItemSelected(int featureId, MenuItem item) {
      try {
         int itemId = item.getItemId();
         switch (itemId) {
            // 0 is the clear history item added in onCreateOptionsMenu.
            case 0:
               {
               clearHistory();
               return true;
            }
         }

         return super.onMenuItemSelected(featureId, item);
      } catch (Throwable th) {
         AppCore.getInstance().logException(3, "smsinboxlist onMenuItemSelected", th);
      }

      return false;
   }

   @Override
   final public void onPause() {
      try {
         super.onPause();
         PhoneService.chatInboxOpen = true;
         AppCore.getInstance().log("EVENT, smsinboxlist paused", 5);

         // Emptied and unbound on pause. onResume refills through createList, whose task binds the
         // adapter again once the rows are filled, so rows are not duplicated.
         rows.clear();
         setListAdapter(null);

         AppCore.getInstance().log("EVENT, smsinboxlist destroyed", 5);
      } catch (Throwable th) {
         AppCore.getInstance().logException(2, "smsinboxlist destroy", th);
      }
   }

   @Override
   final public void onResume() {
      try {
         super.onResume();
         // createdTime records when the inbox came to the front, on the elapsed realtime clock.
         PhoneService.createdTime =  SystemClock.elapsedRealtime();
         PhoneService.chatInboxOpen = true;
         AppCore.getInstance().log("EVENT, smsinboxlist resumed", 5);

         // Each resume rebuilds the list from the files; onPause emptied it.
         createList();
      } catch (Throwable th) {
         AppCore.getInstance().logException(2, "smsinboxlist resume", th);
      }
   }

   @Override
   final public void onRestart() {
      try {
         super.onRestart();
         PhoneService.chatInboxOpen = true;
         AppCore.getInstance().log("EVENT, smsinboxlist restarted", 5);

      } catch (Throwable th) {
         AppCore.getInstance().logException(2, "smsinboxlist onRestart", th);
      }
   }

   @Override
   final public void onStop() {
      try {
         super.onStop();
         PhoneService.chatInboxOpen = true;
         AppCore.getInstance().log("EVENT, smsinboxlist stopped", 5);
      } catch (Throwable th) {
         AppCore.getInstance().logException(2, "smsinboxlist stop", th);
      }
   }

   @Override
   final public void onUserInteraction() {
      try {

         // Every touch or key on this screen counts as activity for PhoneService's idle time.
         PhoneService.lastIdleTime = SystemClock.elapsedRealtime();
      } catch (Throwable th) {
         AppCore.getInstance().logException(3, "smsinboxlist onUserInteraction", th);
      }
   }

   @Override
   final public void onTrimMemory(int level) {
      super.onTrimMemory(level);
      // The trim notice is passed on only while a PhoneService instance exists.
      if(PhoneService.instance != null) PhoneService.instance.onTrimMemoryRestart(level, "smsinboxlist");
   }

}
