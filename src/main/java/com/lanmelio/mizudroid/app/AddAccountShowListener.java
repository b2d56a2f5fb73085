/*
 * Holds the add or edit dialog, its input widgets, the edit flag, the row index and the owning
 * Accounts screen. When the dialog is shown, it replaces the positive button's click handler with
 * an AddAccountOkListener built from these fields. Setting the handler on the button itself,
 * instead of through the builder, keeps the dialog open whenever that handler returns without
 * cancelling it. The hookup waits for onShow because the dialog's button views are only available
 * once it is showing.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class AddAccountShowListener implements DialogInterface.OnShowListener
{
    public final AlertDialog dialog;
    public final EditText friendlyNameField;
    public final EditText serverField;
    public final EditText usernameField;
    public final EditText passwordField;
    public final EditText registerField;
    public final EditText callerIdField;
    public final EditText displayNameField;
    public final EditText proxyField;
    public final EditText realmField;

    public final boolean isEdit;
    /**
     * The accountList index being edited; it is only read when isEdit is true.
     */
    public final int accountIndex;

    public final CheckBox cloneCheckBox;
    public final LinearLayout advancedLayout;
    public final Accounts accounts;

    public AddAccountShowListener(Accounts accounts,AlertDialog dialog, EditText friendlyNameField, EditText serverField,EditText usernameField, EditText passwordField,EditText registerField, EditText callerIdField,EditText displayNameField, EditText proxyField,EditText realmField, boolean isEdit, int accountIndex,CheckBox cloneCheckBox, LinearLayout advancedLayout)
    {
        this.accounts = accounts;
        this.dialog = dialog;
        this.friendlyNameField = friendlyNameField;
        this.serverField = serverField;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.registerField = registerField;
        this.callerIdField = callerIdField;
        this.displayNameField = displayNameField;
        this.proxyField = proxyField;
        this.realmField = realmField;

        this.isEdit = isEdit;
        this.accountIndex = accountIndex;
        this.cloneCheckBox = cloneCheckBox;
        this.advancedLayout = advancedLayout;
    }

    @Override
    public void onShow(DialogInterface dialogInterface)
    {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new AddAccountOkListener(this));
    }
}
