/*
 * Lists the accounts held in AppCore.accountList and lets the user choose the active one, enable,
 * add, edit and delete accounts. Each row is a list of strings by position: 0 username, 1 active
 * flag, 2 settings file, 3 call history file, 4 password, 5 server, 6 friendly name, 7 enabled
 * flag, and 8 to 11 register interval, proxy, realm and caller id. populateList turns rows into
 * the maps in l shown by AccountsAdapter. refreshList rebuilds the view after the switch, delete,
 * checkbox and OK handlers edit rows in place and set accountsChanged. onPause saves the list and,
 * if it changed, reapplies the active account's settings.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.tunnel.AppConfig;

import com.tvisiavoip.android.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.AppCore;

public class Accounts extends ListActivity 
{

    /**
     * Set whenever an account is switched, deleted, added or edited; onPause consumes it to decide
     * whether the active account's settings must be reapplied.
     */
    public boolean accountsChanged = false;
    /**
     * True while the list is empty and populateList has opened the add dialog itself; the OK
     * handler then leaves the screen open instead of finishing it, and onPause resets the flag.
     */
    public boolean noAccounts = false;
    /**
     * Backing data for the adapter: one map per account with keys radio_account (Boolean active
     * flag) and account_username (label). populateList clears and refills it, so every adapter
     * built over it sees the refill.
     */
    public final ArrayList<HashMap<String,Object>> l = new ArrayList<HashMap<String, Object>>();
    /**
     * Screen currently showing, set in onCreate and cleared in onDestroy only if it still points
     * here; the checkbox listener, the adapter and the OK handler reach the activity through it
     * and must cope with null.
     */
    public static Accounts activeInstance;
    /**
     * Row being converted in populateList's loop; afterwards it still points at the last account.
     */
    public List<String> currentRow = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) 
    {
        try
        {
            super.onCreate(savedInstanceState);
            if(AppConfig.enabledFlag){};

            AppCore.getInstance().attachActivity(this);
            AppCore.getInstance().setActivityTitle(this,"");

            setContentView(R.layout.accounts_list);
    
            AppCore.registerActivity(this);
            
            AppCore.getInstance().onActivityCreated(this);
            
            AppCore.getInstance().info("EVENT, accounts created",5);

            activeInstance = this;

            // The add button opens an empty dialog; -5 is only a placeholder position, because
            // AddAccount and the OK handler read the position only when isEdit is true.
            ImageButton AddAccountButton = (ImageButton)findViewById(R.id.add_account);
            AddAccountButton.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    try
                    {
                        AppCore.getInstance().debug(5, "EVENT, accounts onCreate addaccount onclick");
                        AddAccount(false, -5);
                    }
                    catch(Throwable th)
                    {
                        AppCore.getInstance().logViewError(3, "set onclick for view ggss67jj", th);
                    }
                }
            });

            // Builds the header text around the first account marked active. In advanced mode, a
            // username with no '@' past its first character gets "@server" appended, so "bob" on
            // server "abc" shows as "bob@abc", while "bob@abc" is shown as stored.
            String activeusername="";
            if(AppCore.accountList != null)
            {
                for (int i = 0; i < AppCore.accountList.size(); i++)
                {
                    if(AppCore.accountList.get(i).get(1) != null && AppCore.accountList.get(i).get(1).equals("true"))
                    {
                        activeusername = AppCore.accountList.get(i).get(0);
                        if(AppCore.getInstance().isAdvancedMode() && activeusername.indexOf("@")<1)
                            activeusername+="@"+AppCore.accountList.get(i).get(5);
                        break;
                    }
                }
            }

            TextView textview = (TextView)this.findViewById(R.id.text_instructions);
            textview.setText(getResources().getString(R.string.accounts_instructions1)+"\n"+getResources().getString(R.string.active_account)+" "+activeusername+"\n"+getResources().getString(R.string.accounts_instructions2)); 

            // PhoneService.accountsVisible tracks whether this screen is in the foreground: it is
            // set on create, resume and restart, and cleared on pause, stop and destroy.
            PhoneService.accountsVisible = true;

            ListView listView = getListView();
            // A long press first makes that account active, then opens the edit dialog; the order
            // matters because AddAccount fills the friendly name from the active account's data.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) 
                {
                    try
                    {
                        AppCore.getInstance().debug(5,"EVENT, accounts onCreate listview onlongclick edit account");
                        SwitchAccount(position);
                        AddAccount(true, position);
                    }
                    catch(Throwable th)
                    {
                        AppCore.getInstance().logException(2, "accounts OnItemLongClickListener", th);
                    }
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "create accounts", th);
        }
    }

    
    @Override
    public final void onDestroy() 
    {
        try
        {
            super.onDestroy();

            // Another Accounts instance may already have replaced activeInstance; clearing it only
            // when it still points here keeps that newer screen reachable.
            if(activeInstance==this)
                activeInstance = null;

            AppCore.getInstance().info("EVENT, accounts destroyed",5);
            PhoneService.accountsVisible=false;  
            
        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "accounts destroy", th);
        }
    }

    @Override
    public final void onStop() 
    {
        try
        {
            super.onStop();
            PhoneService.accountsVisible=false; 
            AppCore.getInstance().info("EVENT, accounts stopped",5);   
        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "accounts stop", th);
        }
    }


    @Override
    public final void onResume() 
    {
        try
        {
            super.onResume();
            
            PhoneService.accountsVisible=true;
            if(AppConfig.enabledFlag){};

            // Stamps each resume with the monotonic elapsedRealtime clock.
            PhoneService.createdTime = SystemClock.elapsedRealtime();

            // The adapter is given l itself, so filling l in populateList right afterwards still
            // shows up once the adapter is attached.
            AccountsAdapter adapter = new AccountsAdapter(this, l, new String[] { "radio_account", "account_username", "account_enabled" },new int[] {R.id.radio_account, R.id.account_username, R.id.checkbox_account });
        
            populateList();
            ListView listView = getListView();
            setListAdapter(adapter);
            registerForContextMenu(getListView());
            listView.setTextFilterEnabled(false);

            AppCore.getInstance().info("EVENT, accounts resumed",5);
            
        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "accounts resume", th);
        }
    }

    @Override
    public final void onPause() 
    {
        try
        {
            super.onPause();

            PhoneService.accountsVisible = false;
            
            noAccounts=false;

            // Attaching an adapter over the emptied list drops the rows while the activity is in
            // the background; onResume rebuilds them.
            AccountsAdapter adapter = new AccountsAdapter(this, l, new String[] { "radio_account", "account_username", "account_enabled" },new int[] {R.id.radio_account, R.id.account_username, R.id.checkbox_account });
            
            l.clear();
            setListAdapter(adapter);

            // The account list is saved on every pause, whether or not anything changed.
            AppCore.saveAccountList();

            // After a change, the active account's settings file is applied when it exists.
            // Otherwise settings are reinitialized and only the username of the first active
            // account is carried into them.
            if(accountsChanged)
            {
                accountsChanged=false;

                if(AppCore.fileExists(AppCore.getInstance().getActiveAccountFile()))
                {
                    AppCore.applyAccount(AppCore.getInstance().getActiveAccountFile());
                    if(Settings.instance!=null)
                        Settings.instance.createSettMapTemp();
                }
                else
                {
                    Settings.initializeSettings(this, false);
                    String username = "";
                    if(AppCore.accountList != null)
                    {
                        for (int i = 0; i < AppCore.accountList.size(); i++)
                        {
                            if(AppCore.accountList.get(i).get(1).equals("true"))
                            {
                                username = AppCore.accountList.get(i).get(0);
                                break;
                            }
                        }
                    }
                    AppCore.getInstance().setStringSetting("username",username);  
                    if(Settings.instance!=null)
                        Settings.instance.saveParameter("username",username);           
                }
                
                // Reloads the cached phone list so it matches the account just applied.
                if(AppCore.fileExists(AppCore.getInstance().getPhoneListFile()))
                    PhoneService.cachedPhoneList = AppCore.readPhoneList(AppCore.getInstance().getPhoneListFile());
            }
                
            AppCore.getInstance().info("EVENT, accounts paused",5);

        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "accounts pause", th);
        }
    }

    @Override
    public final void onRestart()
    {
        try
        {
            super.onRestart();

            PhoneService.accountsVisible = true;

            AppCore.getInstance().info("EVENT, accounts restarted",5);

        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "accounts restart", th);
        }
    }

    @Override
    public final void onListItemClick(ListView listView, View v, int position, long id) 
    {
        try
        {
            super.onListItemClick(listView, v, position, id);
    
            // Tapping a row makes that account active and refreshes the list.
            SwitchAccount(position);
        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "accounts list onclick", th);
        }
    }


    @Override
    public final void onConfigurationChanged(Configuration newConfig)
    {
        try
        {
            super.onConfigurationChanged(newConfig);
        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "accounts onConfigurationChanged", th);
        }
    }

    @Override
    public final void onTrimMemory(int level) 
    {
        super.onTrimMemory(level);
        // Memory pressure is forwarded to the running PhoneService, tagged with this screen's
        // name.
        if(PhoneService.instance!=null)
            PhoneService.instance.onTrimMemoryRestart(level, "accounts" );
    }

    @Override
    public final void onUserInteraction()
    {
        try
        {
            if(AppConfig.enabledFlag){};
            // Each touch or key press resets the idle timestamp kept by PhoneService.
            PhoneService.lastIdleTime = SystemClock.elapsedRealtime();
            
        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(3, "accounts onUserInteraction", th);
        }
    }

    
    /**
     * Rebuilds l from AppCore.accountList, one map per account in list order, so list positions
     * equal accountList indices. With no accounts it sets noAccounts and opens the add dialog
     * instead, leaving l empty.
     */
    public final void populateList()
    {
        try
        {
            l.clear();

            AppCore.getInstance().debug(2,"EVENT, accounts populateList exec");
    
            if(AppCore.accountCount()<1)
            {
                noAccounts = true;
                AddAccount(false, -5);
                return;
            }            
        
            if(AppCore.accountList!=null)
            {
                String username="";
                String server="";
                String display="";
    
            	for (int i = 0; i < AppCore.accountList.size(); i++)
                {
                    currentRow = null;
                    currentRow = AppCore.accountList.get(i);
                    // The label falls back to username@server when the friendly name in column 6
                    // is null or blank; for example, username "bob" on server "abc" shows as
                    // "bob@abc".
                    username = currentRow.get(0);
                    server = currentRow.get(5);
                    display = currentRow.get(6);
                    if(display==null)
                        display = "";
                    display = display.trim();
                    if(display.length()<1)
                        display = username+"@"+server;
                    HashMap<String,Object> hmap = new HashMap<String,Object>();
                    // The radio button reflects column 1. The enabled checkbox is not fed from
                    // this map; AccountsAdapter.getView sets it from column 7.
                    hmap.put("radio_account", currentRow.get(1).equals("true")?true:false);
                    hmap.put("account_username", display);
    	            l.add(hmap);
               }   
            } 
        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "populate accounts page", th);
        }
    }


    /**
     * SimpleAdapter over l using the accounts_row layout. It also styles each row and binds the
     * enabled checkbox straight to column 7 of the matching account, because the maps in l carry
     * no value for it.
     */
    public static final class AccountsAdapter extends SimpleAdapter 
    {
        public AccountsAdapter(Context context, List<? extends Map<String, ?>> data,String[] from, int[] to)
        {
            super(context, data, R.layout.accounts_row, from, to);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            try
            {
                // super.getView binds the mapped keys and may reuse convertView, so the checkbox
                // state and listener below must be set again on every call.
                View v = super.getView(position, convertView, parent);
                if (v != null)
                {
                    LinearLayout rowLayout = (LinearLayout)v.findViewById(R.id.accounts_row_layout);
                    AppCore.getInstance().applyRowStyle(Accounts.activeInstance, rowLayout, 3);
                }
                CheckBox checkBox = null;

                checkBox = (CheckBox)v.findViewById(R.id.checkbox_account);

                if(AppCore.accountList!=null && AppCore.accountList.size()>position)
            	{
                    // Any value other than "false" counts as enabled; the box is only set while an
                    // Accounts screen is showing.
                    String enab = AppCore.accountList.get(position).get(7);
                    if(Accounts.activeInstance!=null )
                    {
                        if(enab.equals("false"))
                            checkBox.setChecked(false);
                        else
                            checkBox.setChecked(true);
                    }
            	}

                // A fresh listener is attached on every bind; it looks the row up again on click,
                // so it needs no position of its own.
                checkBox.setOnClickListener(new AccountCheckBoxListener());
                
                return(v);
            }
            catch(Throwable th)
            {
                AppCore.getInstance().logException(2, "accounts SpecialAdapter getView", th);
                return null;
            }
        }
    }

    /**
     * Builds and shows the add or edit dialog. For an edit, position is the accountList index
     * being edited; for an add it is unused. When editing, each field is prefilled from the row
     * and falls back to the current settings when empty. The OK button is wired in
     * AddAccountShowListener so that failed validation keeps the dialog open.
     */
    public final void AddAccount(boolean isEdit, int position)
    {
        try
        {
            String atitle = getResources().getString(R.string.add_account);
            if(isEdit)
                atitle = getResources().getString(R.string.edit_account);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setCancelable(true);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.adialog_accounts,(ViewGroup) this.findViewById(R.id.root_layout));

            final TextView ac_server_label = (TextView) layout.findViewById(R.id.ac_server_label);

            final EditText ac_friendlyname_filed = (EditText)layout.findViewById(R.id.ac_friendlyname_filed);
            final TextView ac_friendlyname_label = (TextView) layout.findViewById(R.id.ac_friendlyname_label);
            // The friendly name is only offered once at least one account exists; for the first
            // account it stays empty and the OK handler uses username@server.
            if(AppCore.accountCount()>0)
            {
                ac_friendlyname_filed.setVisibility(View.VISIBLE);
                ac_friendlyname_label.setVisibility(View.VISIBLE);
            }
            else
            {
                ac_friendlyname_filed.setVisibility(View.GONE);
                ac_friendlyname_label.setVisibility(View.GONE);
            }

            final EditText ac_server_filed = (EditText)layout.findViewById(R.id.ac_server_filed);
            final EditText ac_username_filed = (EditText)layout.findViewById(R.id.ac_username_filed);
            final EditText ac_password_filed = (EditText)layout.findViewById(R.id.ac_password_filed);
            final EditText ac_regival_filed = (EditText)layout.findViewById(R.id.ac_regival_filed);
            final CheckBox clone_acc = (CheckBox) layout.findViewById(R.id.clone_acc);

            final LinearLayout ac_advanced_layout = (LinearLayout) layout.findViewById(R.id.ac_advanced_layout);
            final EditText ac_callerid_filed = (EditText)layout.findViewById(R.id.ac_callerid_filed);
            final EditText ac_displayname_filed = (EditText)layout.findViewById(R.id.ac_displayname_filed);
            final EditText ac_proxyaddress_filed = (EditText)layout.findViewById(R.id.ac_proxyaddress_filed);
            final EditText ac_realm_filed = (EditText)layout.findViewById(R.id.ac_realm_filed);

            final int everreged = AppCore.getInstance().getIntSetting("ever_registered",0,false);
            
            // Proxy prefill: an edit takes column 9 of the row when it is non-empty, and a new
            // account takes the proxyaddress setting only if ever_registered is above zero.
            if(isEdit)
            {
                if(AppCore.accountList!=null && AppCore.accountList.get(position)!=null && AppCore.accountList.get(position).get(9)!=null && AppCore.accountList.get(position).get(9).length()>0)
                    ac_proxyaddress_filed.setText(AppCore.accountList.get(position).get(9));
            }
            else if(everreged>0)
            {
                String proxystr = AppCore.getInstance().getStringSetting("proxyaddress",false);
                ac_proxyaddress_filed.setText(proxystr);
            }

            // New accounts start with the clone box ticked, which makes the OK handler blank the
            // credential, server and proxy settings. Edits start with it unticked, which makes the
            // handler reset the settings cache while keeping a fixed set of profile and app
            // values.
            if(isEdit)
                clone_acc.setChecked(false);
            else
                clone_acc.setChecked(true);

            TextView showadvanced = (TextView) layout.findViewById(R.id.ac_advanced_link);
            showadvanced.setPaintFlags(showadvanced.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The link text follows the advanced section's starting visibility from the layout,
            // and each tap flips both the text and the visibility.
            if(ac_advanced_layout.getVisibility()==View.VISIBLE)
                showadvanced.setText(getResources().getString(R.string.ac_hideadvanced));
            else
                showadvanced.setText(getResources().getString(R.string.ac_showadvanced));

            showadvanced.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        AppCore.getInstance().debug(5, "EVENT, accounts advancedLink onclick");

                        if(ac_advanced_layout.getVisibility()==View.VISIBLE)
                        {
                            ((TextView)v).setText(getResources().getString(R.string.ac_showadvanced));
                            ac_advanced_layout.setVisibility(View.GONE);
                        }
                        else
                        {
                            ((TextView)v).setText(getResources().getString(R.string.ac_hideadvanced));
                            ac_advanced_layout.setVisibility(View.VISIBLE);
                        }

                    }
                    catch(Throwable th)
                    {
                        AppCore.getInstance().logViewError(3, "set onclick for view ahhrrrrs", th);
                    }
                }
            });
            
            // Only advanced mode shows the server field, prefilled from serveraddress_user;
            // otherwise it is hidden and the OK handler skips server validation.
            if(AppCore.getInstance().isAdvancedMode())
            {
                if(AppConfig.enabledFlag){};
                String servname = AppCore.getInstance().getStringSetting("serveraddress_user",false);
                if(servname.length()>0)
                    ac_server_filed.setText(servname);
            }
                
            else
            {
                ac_server_label.setVisibility(View.GONE);
                ac_server_filed.setVisibility(View.GONE);
            }

            String reginterval = AppCore.getInstance().getStringSetting("registerinterval",false);
            // Both new and edited dialogs start from the registerinterval setting; an edit
            // overrides it below.
            if(reginterval.length()>0)
                ac_regival_filed.setText(reginterval);

            // no accounts yet: prefill the fields from the current settings
            if(noAccounts)
            {
                String servname = AppCore.getInstance().getStringSetting("serveraddress_user",false);
                String username = AppCore.getInstance().getStringSetting("sipusername",false);
                String password = AppCore.getInstance().getStringSetting("password",false);

                // The server value is only placed in advanced mode, where the field is visible.
                if(AppCore.getInstance().isAdvancedMode() && servname.length()>0)
                   ac_server_filed.setText(servname);
                if(username.length()>0)
                   ac_username_filed.setText(username);
                if(password.length()>0)
                   ac_password_filed.setText(password);
            }

            // For an edit, each field takes the row's value when non-empty, otherwise the matching
            // setting. The username falls back first to username and then to sipusername.
            if(isEdit)
            {
                List<?> activeData = AppCore.getInstance().getActiveAccountData();
                // The friendly name is read from the active account rather than from position; the
                // long-press path calls SwitchAccount first, so both refer to the same row.
                ac_friendlyname_filed.setText(activeData!=null ? (String)AppCore.getInstance().getActiveAccountData().get(6) : "");
            
                String servname="";
                String username="";
                String password="";
                String reginterv="";
                String dispname="";
                String callerid="";
                String realm = "";
                String proxystr = "";

                if(AppCore.accountList!=null && AppCore.accountList.get(position)!=null)
                {
                    if(AppCore.accountList.get(position).get(5)!=null && AppCore.accountList.get(position).get(5).length()>0)
                        servname = AppCore.accountList.get(position).get(5);

                    if(AppCore.accountList.get(position).get(0)!=null && AppCore.accountList.get(position).get(0).length()>0)
                        username = AppCore.accountList.get(position).get(0);
    
                    if(AppCore.accountList.get(position).get(4)!=null && AppCore.accountList.get(position).get(4).length()>0)
                        password = AppCore.accountList.get(position).get(4);
    
                    if(AppCore.accountList.get(position).get(8)!=null && AppCore.accountList.get(position).get(8).length()>0)
                        reginterv = AppCore.accountList.get(position).get(8);

                    if(AppCore.accountList.get(position).get(11)!=null && AppCore.accountList.get(position).get(11).length()>0)
                        callerid = AppCore.accountList.get(position).get(11);

                    if(AppCore.accountList.get(position).get(9)!=null && AppCore.accountList.get(position).get(9).length()>0)
                        proxystr = AppCore.accountList.get(position).get(9);

                    if(AppCore.accountList.get(position).get(10)!=null && AppCore.accountList.get(position).get(10).length()>0)
                        realm = AppCore.accountList.get(position).get(10);
                }

                // Trimmed-blank values count as missing here, although the row checks above only
                // skipped empty strings.
                if(servname.trim().length()<1)
                    servname = AppCore.getInstance().getStringSetting("serveraddress_user",false);

                if(username.trim().length()<1)
                    username = AppCore.getInstance().getStringSetting("username",false);

                if(username.trim().length()<1)
                    username = AppCore.getInstance().getStringSetting("sipusername",false);

                if(password.trim().length()<1)
                    password = AppCore.getInstance().getStringSetting("password",false);

                if(reginterv.trim().length()<1)
                    reginterv = AppCore.getInstance().getStringSetting("registerinterval",false);

                if(callerid.trim().length()<1)
                    callerid = AppCore.getInstance().getStringSetting("sipusername",false);

                // The display name always comes from settings, because rows do not hold one.
                dispname = AppCore.getInstance().getStringSetting("displayname",false);

                if(proxystr.trim().length()<1)
                    proxystr = AppCore.getInstance().getStringSetting("proxyaddress",false);

                if(realm.trim().length()<1)
                    realm = AppCore.getInstance().getStringSetting("realm",false);

                // Final fallback: when neither the row nor the registerinterval setting gives a
                // value, the configured default interval is shown.
                if(reginterv.length()<1)
                    reginterv = Long.toString(PhoneService.getConfig().defaultRegisterInterval);

                if(ac_server_filed.getVisibility()==View.VISIBLE)
                    ac_server_filed.setText(servname);
                ac_username_filed.setText(callerid);
                ac_password_filed.setText(password);
                ac_regival_filed.setText(reginterv);

                ac_callerid_filed.setText(username);
                ac_displayname_filed.setText(dispname);
                ac_proxyaddress_filed.setText(proxystr);
                ac_realm_filed.setText(realm);
            }

            builder.setView(layout);
        
            // sets up buttons for builder
            builder.setPositiveButton("Ok", null);
            builder.setNegativeButton("Cancel", new AddAccountCancelListener());
            
            AlertDialog dialog = builder.create();

            // The positive button was given a null listener, and its real handler is attached when
            // the dialog is shown. A listener set directly on the button replaces the default
            // dismiss, so a failed validation leaves the dialog open.
            dialog.setOnShowListener(new AddAccountShowListener(this,dialog,ac_friendlyname_filed,ac_server_filed,ac_username_filed,ac_password_filed,ac_regival_filed,ac_callerid_filed,ac_displayname_filed,ac_proxyaddress_filed,ac_realm_filed,isEdit,position,clone_acc,ac_advanced_layout)); 
            
            dialog.setTitle(atitle);
            
            dialog.setIcon(R.drawable.dropdown);
            dialog.show();
        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "accounts AddAccount", th);
        }
    }

    /**
     * Handler for a row's delete button. getPositionForView resolves the button's parent view to
     * its list row, and so to the accountList index.
     */
    public void DeleteAccountClickHandle(View btn)
    {
        try
        {
            final int position = getListView().getPositionForView((View)btn.getParent());

            final String dtitle = getResources().getString(R.string.dialog_ac_deltitle);
            // The confirmation names the account by its username in column 0.
            final String dmsg = getResources().getString(R.string.dialog_ac_delmsg)+" "+AppCore.accountList.get(position).get(0)+" ?";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage(dmsg);
            builder.setIcon(R.drawable.icon_warning);
            
            builder.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // step records how far the delete got and is included in the logged message if
                    // something throws.
                    int step=0;
                    try
                    {
                        List<String> alist = AppCore.accountList.get(position);

                        AppCore.getInstance().debug(5,"EVENT, accounts DeleteAccountClickHandle ok onclick, position: "+Integer.toString(position)+"; username: "+alist.get(0));

                        step=1;
                        // The active flag is read before the row is removed so the active role can
                        // be handed over afterwards.
                        boolean wasactive = alist.get(1).equals("true");
                        step=2;
                        // Removes the account's settings file (column 2) and its _backup copy,
                        // then its call history file (column 3).
                        if(AppCore.fileExists(alist.get(2)))
                        {
                            AppCore.deleteFile(alist.get(2));
                            AppCore.getInstance().debug(5,"EVENT, accounts DeleteAccountClickHandle settings file also deleted: "+alist.get(2));
                        }
                        if(AppCore.fileExists(alist.get(2)+"_backup"))
                        {
                            AppCore.deleteFile(alist.get(2)+"_backup");
                            AppCore.getInstance().debug(5,"EVENT, accounts DeleteAccountClickHandle settings file backup also deleted: "+alist.get(2)+"_backup");
                        }
                        if(AppCore.fileExists(alist.get(3)))
                        {
                            AppCore.deleteFile(alist.get(3));
                            AppCore.getInstance().debug(5,"EVENT, accounts DeleteAccountClickHandle call history file also deleted: "+alist.get(3));
                        }
                        // These shared backup files are removed as well, whichever account is
                        // deleted.
                        if(AppCore.fileExists("msettingsbackup.dat"))
                        {
                            AppCore.deleteFile("msettingsbackup.dat");    
                        }
                        if(AppCore.fileExists("mcontactsbackup.dat"))
                        {
                            AppCore.deleteFile("mcontactsbackup.dat");   
                        }
                        
                        accountsChanged=true;
                        
                        // Removing the row shifts later rows down by one; refreshList rebuilds l,
                        // so list positions and indices stay aligned.
                        AppCore.accountList.remove(position);

                        AppCore.saveAccountList();

                        // Deleting the active account makes the first remaining row both active
                        // and enabled; with no rows left, no account is active.
                        if(wasactive)
                        {
                            step=9;
                            if(AppCore.accountList.size()>0)
                            {
                                step=10;
                                List<String> plist = AppCore.accountList.get(0);
                                plist.set(1,"true");
                                plist.set(7,"true");
                            }
                        }

                        step=11;
                        refreshList(0);

                        step=12;
                        // The list is rebuilt once after the removal, then again after the active
                        // account's settings file has been applied, if that file exists.
                        if(AppCore.fileExists(AppCore.getInstance().getActiveAccountFile()))
                        {
                            step=13;
                            AppCore.applyAccount(AppCore.getInstance().getActiveAccountFile());    
                        }
                        step=14;
                        refreshList(0);
                    }
                    catch(Throwable th)
                    {
                        AppCore.getInstance().logException(2, "accounts DeleteAccountClickHandle OK click ("+step+") ", th);
                    }
                }
            });
        
            builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new DeleteAccountCancelListener());

            AlertDialog dialog = builder.create();
            dialog.setTitle(dtitle);
            dialog.setIcon(R.drawable.dropdown);
            dialog.show();
        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "accounts DeleteAccountClickHandle", th);
        }
    }

    /**
     * Rebuilds the list view from accountList: it attaches an adapter over the emptied l, refills
     * l with populateList and attaches the adapter again. pos only affects scrolling: above 3 the
     * list selects pos-1, so pos 5 selects row 4, while 0 to 3 leave the selection alone.
     */
    public final void refreshList(int pos)
    {
        try
        {
            AccountsAdapter adapter = new AccountsAdapter(this, l, new String[] { "radio_account", "account_username", "account_enabled" },new int[] {R.id.radio_account, R.id.account_username, R.id.checkbox_account });
            l.clear();
            setListAdapter(adapter);

            populateList();
            setListAdapter(adapter);
            registerForContextMenu(getListView());

            ListView ll = getListView();
            if(pos>3)
                ll.setSelection(pos-1);
            ll.setTextFilterEnabled(false);

        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "accounts list refresh", th);
        }
    }

    /**
     * Shows a long toast centred vertically; errors are logged rather than thrown, so click
     * handlers that call it are not interrupted.
     */
    public final void showToast(String text) 
    {
        try
        {
            Toast toast;
            
            toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "accounts ShowToast", th);
        }
    }

    /**
     * Makes idx the active account when it is not already: that row becomes active and enabled,
     * every other row becomes inactive with its enabled flag untouched, and accountsChanged is
     * set. In both cases the list is refreshed with idx as the scroll hint, so idx 4 selects row
     * 3.
     */
    public final void SwitchAccount(int idx)
    {
        try
        {
            if(AppCore.accountList!=null)
            {
                AppCore.getInstance().debug(2,"EVENT, accounts onListItemClick 1");

                // Picking the row that is already active changes nothing except the refresh.
                if(AppCore.accountList.get(idx).get(1).equals("false"))
                {
                    AppCore.getInstance().debug(2,"EVENT, accounts onListItemClick 2");

                    for (int i = 0; i < AppCore.accountList.size(); i++)
                    {
                        if(i==idx)
                        {
                            AppCore.accountList.get(i).set(1,"true");
                            AppCore.accountList.get(i).set(7, "true");

                            AppCore.getInstance().debug(2,"EVENT, accounts onListItemClick, selected active account: "+AppCore.accountList.get(i).get(0));
                        }
                        else
                        {
                            AppCore.accountList.get(i).set(1,"false");

                            AppCore.getInstance().debug(2,"EVENT, accounts onListItemClick, set as inactive account: "+AppCore.accountList.get(i).get(0));
                        }
                    }

                    accountsChanged=true;
                }

                refreshList(idx);
            }
            else
            {
                AppCore.getInstance().debug(2,"EVENT, accounts SwitchAccount accountsL is NULL");
            }
        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "accounts SwitchAccount", th);
        }

    }

}
