/*
 * Validates the add or edit account dialog and, if the input passes, stores the account in
 * AppCore.accountList, rewrites the app's settings from it and saves them to a new settings file.
 * Fields are read through the AddAccountShowListener it was built with, and results are reported
 * to the Accounts screen held there. A failed check shows a toast and returns before the final
 * cancel, so the dialog stays open. A successful save, or an exception, closes it. Afterwards the
 * active account is applied and the list is refreshed.
 */
package com.lanmelio.mizudroid.app;

import android.view.View;

import app.tunnel.AppConfig;

import com.tvisiavoip.android.app.R;

import java.util.HashMap;

import app.log.AppCore;

public final class AddAccountOkListener implements View.OnClickListener
{
    /**
     * Source of the dialog, its fields, the edit flag, the row index and the owning Accounts
     * screen.
     */
    public final AddAccountShowListener listener;

    public AddAccountOkListener(AddAccountShowListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            AppCore.getInstance().debug(5,"EVENT, accounts AddAccount ok onclick");

            String frname = listener.friendlyNameField.getText().toString().trim();
            String servname = listener.serverField.getText().toString().trim();
            String username = listener.usernameField.getText().toString().trim();
            String password = listener.passwordField.getText().toString().trim();
            String reginterval = listener.registerField.getText().toString().trim();

            // The server check applies only when the server field is shown. A server shorter than
            // 3 characters is taken from the text after the last '@' in the username, so "bob@abc"
            // yields "abc"; if that is still too short, the save is refused.
            if(listener.serverField.getVisibility()==View.VISIBLE)
            {
                if(servname==null || servname.length()<3)
                {
                    if(username!=null && username.contains("@"))
                        servname=username.substring(username.lastIndexOf('@')+1);
                    if(servname==null || servname.length()<3)
                    {
                        listener.accounts.showToast(listener.accounts.getResources().getString(R.string.dialog_ac_srv_msg));
                        return;
                    }
                }
            }

            // The minimum username length is 1, or 3 in strict mode; an empty username gets its
            // own message before the length check.
            int usernamemin = 1;
            if(AppCore.getInstance().isStrictMode())
                usernamemin=3;
            if(username==null || username.length()<1)
            {
                listener.accounts.showToast(listener.accounts.getResources().getString(R.string.err_msg_4));
                return;
            }
            else if(username.length()<usernamemin)
            {
                listener.accounts.showToast(listener.accounts.getResources().getString(R.string.err_msg_9)+" "+Integer.toString(usernamemin));
                return;
            }

            if(!AppCore.isValidUsername(username))
            {
                listener.accounts.showToast(listener.accounts.getResources().getString(R.string.err_msg_10));
                return;
            }

            // These two checks only warn; saving continues with the username as typed, including
            // any server part.
            if(username.contains("@"))
                listener.accounts.showToast("The username should not contain the server part.");

            // The pattern accepts 2 to 120 letters, digits and the characters @ * . _ -, so a
            // one-character username passes the length check above but still triggers this
            // warning.
            if(!username.matches("^[A-Za-z0-9@*._-]{2,120}$"))
                listener.accounts.showToast("The username contains special characters which might not be allowed by your SIP server");

            if(password==null || (password.length()<1))
            {
                listener.accounts.showToast(listener.accounts.getResources().getString(R.string.err_msg_5));
                return;
            }

            // An empty register interval, or one that is neither a valid number nor "-1", is
            // stored as "-1".
            if(reginterval.length()<1 || (!AppCore.isValidNumber(reginterval) && !reginterval.equals("-1")))
                reginterval="-1";

            String callerid = listener.callerIdField.getText().toString().trim();
            String dispname = listener.displayNameField.getText().toString().trim();
            String proxystr = listener.proxyField.getText().toString().trim();
            String realm = listener.realmField.getText().toString().trim();

            // Each save builds a new file name from the current timestamp and the username, so an
            // edited account is pointed at a fresh settings file rather than its old one.
            String fname = "softphonesettings_"+Long.toString(AppConfig.timestamp())+"_"+username;

            // Every existing account is marked inactive before the saved one is written.
            if(AppCore.accountList!=null)
            {
                for (int i = 0; i < AppCore.accountList.size(); i++)
                    AppCore.accountList.get(i).set(1,"false");
            }

            // An empty friendly name defaults to username@server; when servname is empty, the
            // label ends with "@".
            if(frname==null || frname.trim().length()<1)
                frname = username+"@"+servname;

            // An edit overwrites every column of the existing row: it becomes active and enabled,
            // points at the new settings file, and columns 12 to 14 are cleared. Otherwise the new
            // entry is created through addAccountEntry.
            if(listener.isEdit && AppCore.accountList!=null && AppCore.accountList.get(listener.accountIndex)!=null)
            {
                AppCore.accountList.get(listener.accountIndex).set(0,username);
                AppCore.accountList.get(listener.accountIndex).set(1,"true");
                AppCore.accountList.get(listener.accountIndex).set(2,fname);
                AppCore.accountList.get(listener.accountIndex).set(3,"softphonecalllog");
                AppCore.accountList.get(listener.accountIndex).set(4,password);
                AppCore.accountList.get(listener.accountIndex).set(5,servname);
                AppCore.accountList.get(listener.accountIndex).set(6,frname);
                AppCore.accountList.get(listener.accountIndex).set(7,"true");
                AppCore.accountList.get(listener.accountIndex).set(8, reginterval);
                AppCore.accountList.get(listener.accountIndex).set(9, proxystr);
                AppCore.accountList.get(listener.accountIndex).set(10, realm);
                AppCore.accountList.get(listener.accountIndex).set(11, callerid);
                AppCore.accountList.get(listener.accountIndex).set(12, "");
                AppCore.accountList.get(listener.accountIndex).set(13, "");
                AppCore.accountList.get(listener.accountIndex).set(14, "");
            }
            else
            {
                AppCore.addAccountEntry(username, fname, "softphonecalllog", password, servname, frname, reginterval, proxystr,realm, callerid);
            }

            listener.accounts.accountsChanged=true;

            if(AppConfig.enabledFlag){};

            // With the clone box ticked (the default for new accounts), the credential, server and
            // proxy settings are blanked before the new values are written below.
            if(listener.cloneCheckBox.isChecked())
            {
                AppCore.getInstance().setStringSetting("sipusername","");
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("sipusername","");
                AppCore.getInstance().setStringSetting("username","");
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("username","");
                AppCore.getInstance().setStringSetting("password","");
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("password","");
                AppCore.getInstance().setStringSetting("serveraddress_user","");
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("serveraddress_user","");
                AppCore.getInstance().setStringSetting("serveraddress_orig","");
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("serveraddress_orig","");
                AppCore.getInstance().setStringSetting("proxyaddress","");
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("proxyaddress","");
            }
            else
            {

                // With the box unticked, a fixed set of saved values is read first. The settings
                // cache is then replaced with an empty map and the settings are relaunched, and
                // those values are written back, so they survive the reset.
                String auliansw = AppCore.getInstance().getSavedString("auliansw");
                String auliansw2 = AppCore.getInstance().getSavedString("auliansw2");
                String allcallcount = AppCore.getInstance().getSavedString("allcallcount");
                String currtunneledcall = AppCore.getInstance().getSavedString("currtunneledcall");
                String appname = AppCore.getInstance().getAppId();
                String propic = AppCore.getInstance().getSavedString("profilepicture");
                String dispname2 = AppCore.getInstance().getSavedString("displayname");
                String email = AppCore.getInstance().getSavedString("email");
                String pstatustxt = AppCore.getInstance().getSavedString("profilestatustext");
                String presstatus = AppCore.getInstance().getSavedString("presencestatus");
                String shareloc = AppCore.getInstance().getSavedString("share_location");
                String theme = AppCore.getInstance().getSavedString("theme");
                String log = AppCore.getInstance().getSavedString("log");
                String loglevel = AppCore.getInstance().getSavedString("loglevel");

                // Locks the current cache object while emptying it, then swaps in a new map.
                synchronized (AppCore.settingsCache)
                {
                    AppCore.settingsCache.clear();
                    AppCore.settingsCache = null;
                    AppCore.settingsCache = new HashMap<>();
                }

                Settings.launchSettings(Accounts.activeInstance);

                AppCore.getInstance().setStringSetting("auliansw",auliansw);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("auliansw",auliansw);
                AppCore.getInstance().setStringSetting("auliansw2",auliansw2);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("auliansw2",auliansw2);
                AppCore.getInstance().setStringSetting("allcallcount",allcallcount);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("allcallcount",allcallcount);
                AppCore.getInstance().setStringSetting("currtunneledcall",currtunneledcall);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("currtunneledcall",currtunneledcall);
                AppCore.getInstance().setStringSetting("app_name",appname);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("app_name",appname);
                AppCore.getInstance().setStringSetting("profilepicture",propic);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("profilepicture",propic);
                AppCore.getInstance().setStringSetting("displayname",dispname2);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("displayname",dispname2);
                AppCore.getInstance().setStringSetting("email",email);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("email",email);
                AppCore.getInstance().setStringSetting("profilestatustext",pstatustxt);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("profilestatustext",pstatustxt);
                AppCore.getInstance().setStringSetting("presencestatus",presstatus);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("presencestatus",presstatus);
                AppCore.getInstance().setStringSetting("share_location",shareloc);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("share_location",shareloc);
                AppCore.getInstance().setStringSetting("theme",theme);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("theme",theme);
                AppCore.getInstance().setStringSetting("log",log);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("log",log);
                AppCore.getInstance().setStringSetting("loglevel",loglevel);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("loglevel",loglevel);
            }

            // From here on, the account's values are written into the settings. Server and caller
            // id are written only when non-empty; username, password and register interval are
            // always written.
            if(servname.length()>0)
            {
                AppCore.getInstance().setStringSetting("serveraddress_user",servname);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("serveraddress_user",servname);
            }

            AppCore.getInstance().setStringSetting("sipusername",username);
            if(Settings.instance!=null)
                Settings.instance.saveParameter("sipusername",username);

            if(callerid.length()>0)
            {
                AppCore.getInstance().setStringSetting("username",callerid);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("username",callerid);
            }

            AppCore.getInstance().setStringSetting("password",password);
            if(Settings.instance!=null)
                Settings.instance.saveParameter("password",password);

            AppCore.getInstance().setStringSetting("registerinterval",reginterval);
            if(Settings.instance!=null)
                Settings.instance.saveParameter("registerinterval",reginterval);

            // clear is true only when the clone box is ticked and the advanced section is shown.
            // In that case caller id, display name, proxy and realm are written even when empty,
            // which blanks the old values; otherwise only non-empty values replace them.
            boolean clear = false;
            if (listener.cloneCheckBox.isChecked() && listener.advancedLayout.getVisibility() == View.VISIBLE)
                clear=true;

            if(clear || callerid.length()>0)
            {
                AppCore.getInstance().setStringSetting("username",callerid);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("username",callerid);
            }

            if(clear || dispname.length()>0)
            {
                AppCore.getInstance().setStringSetting("displayname",dispname);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("displayname",dispname);
            }

            if(clear || proxystr.length()>0)
            {
                AppCore.getInstance().setStringSetting("proxyaddress",proxystr);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("proxyaddress",proxystr);
            }

            if(clear || realm.length()>0)
            {
                AppCore.getInstance().setStringSetting("realm",realm);
                if(Settings.instance!=null)
                    Settings.instance.saveParameter("realm",realm);
            }

            // The settings are saved under the new file name in fname, and the active account's
            // file is then applied.
            AppCore.saveSettingsFile(fname);

            AppCore.getInstance().info("EVENT, Accounts Settings saved to file",5);

            AppCore.applyAccount(AppCore.getInstance().getActiveAccountFile());

            listener.accounts.refreshList(0);

            String toastMsg="";
            if(listener.isEdit)
                toastMsg = listener.accounts.getResources().getString(R.string.accounts_saved);
            else
                toastMsg = listener.accounts.getResources().getString(R.string.accounts_created);
            listener.accounts.showToast(toastMsg);

            if(Settings.instance!=null)
                Settings.instance.currentMenu = AppCore.getMenuLevel("20", 0);
            PhoneService.notificationId=1;

            // When the dialog was opened because no account existed, the screen stays open;
            // otherwise it finishes after a save.
            if(!listener.accounts.noAccounts)
                listener.accounts.finish();

            // noAccounts is reset only once an account exists, after the finish decision above has
            // used its old value.
            if(AppCore.accountCount()>0)
                listener.accounts.noAccounts=false;
        }
        catch(Throwable th)
        {
            AppCore.getInstance().logException(2, "accounts AddAccount OK click", th);
        }

        // Reached after a successful save or an exception, and closes the dialog; the early
        // returns on failed validation skip it.
        listener.dialog.cancel();
    }
}
