/*
 * Handles the choice made in a call-log entry's options dialog. The chosen item's trimmed text is
 * compared with trimmed string resources to pick saving the number as a new contact, editing the
 * contact found from the entry, or deleting the entry. Deletion removes the row at position from
 * CallLogFragment.callLog and one matching row from PhoneService.cachedPhoneList. It then
 * refreshes the owner's list and sets the dirty flags that other code reads.
 */
package app.log;

import android.content.DialogInterface;
import android.content.Intent;

import com.lanmelio.mizudroid.app.AddEditContact;
import com.lanmelio.mizudroid.app.Call;
import com.lanmelio.mizudroid.app.PhoneService;
import com.tvisiavoip.android.app.R;

import java.util.List;

public final class CallLogOptionsListener implements DialogInterface.OnClickListener {
    public final int position;
    public final String number;
    public final CallLogFragment owner;
    public final CharSequence[] items;

    public CallLogOptionsListener(CallLogFragment owner, CharSequence[] items, String number, int position) {
        this.owner = owner;
        this.items = items;
        this.number = number;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppCore.getInstance().log(5, "EVENT, calloglist ListItemOptionsMenu onclick");
        // Matching on text rather than on which lets the menu items appear in any order; an
        // unknown text is only logged.
        String action = this.items[which].toString().trim();
        Intent i = null;
        if (action.equals(this.owner.getResources().getString(R.string.calllog_save_to_ct).trim())) {
            i = new Intent(CallLogFragment.tabActivity, AddEditContact.class);
            i.putExtra("action", "add");
            i.putExtra("numbertoadd", this.number);
            owner.startActivity(i);
        } else if (action.equals(this.owner.getResources().getString(R.string.calllog_edit_ct).trim())) {
            i = new Intent(CallLogFragment.tabActivity, AddEditContact.class);
            i.putExtra("action", "edit");
            // Entry field 1, the number, is used to find the contact id, and field 0 goes to
            // getContactName for the display name.
            i.putExtra("id", Call.getContactNameFromNumber((String) ((List) CallLogFragment.callLog.get(this.position)).get(1)));
            i.putExtra("name", Call.getContactName((String) ((List) CallLogFragment.callLog.get(this.position)).get(0), true));
            i.putExtra("numbertoadd", "");
            owner.startActivity(i);
        } else if (action.equals(this.owner.getResources().getString(R.string.calllog_delete).trim())) {
            // The row is removed first so its fields can be matched against the cache; a null row
            // or one with fewer than six fields leaves callLog without the cache being searched.
            List list = (List) CallLogFragment.callLog.remove(this.position);
            if (list != null && list.size() > 5) {
                String name = (String) list.get(0);
                // Null fields become empty strings so they can be compared with the cached rows'
                // fields.
                if (name == null) {
                    name = "";
                }
                String entryNumber = (String) list.get(1);
                if (entryNumber == null) {
                    entryNumber = "";
                }
                String field2 = (String) list.get(2);
                if (field2 == null) {
                    field2 = "";
                }
                String field3 = (String) list.get(3);
                if (field3 == null) {
                    field3 = "";
                }
                String field4 = (String) list.get(4);
                if (field4 == null) {
                    field4 = "";
                }
                String field5 = (String) list.get(5);
                if (field5 == null) {
                    field5 = "";
                }
                String field6 = list.size() > 6 ? (String) list.get(6) : null;
                if (field6 == null) {
                    field6 = "";
                }
                // Drop the matching entry from the service's cached list as well.
                for (int index = 0; index < PhoneService.cachedPhoneList.size(); index++) {
                    List<String> entry = PhoneService.cachedPhoneList.get(index);
                    // A cached row matches only when all seven fields equal those of the removed
                    // entry; a missing seventh field counts as empty.
                    if (entry != null && entry.size() >= 6 && entry.get(0).equals(name) && entry.get(1).equals(entryNumber) && entry.get(2).equals(field2) && entry.get(3).equals(field3) && entry.get(4).equals(field4) && entry.get(5).equals(field5) && (entry.size() > 6 ? entry.get(6) : "").equals(field6)) {
                        PhoneService.cachedPhoneList.remove(index);
                        // Only the first matching row is removed; duplicates stay in the cache.
                        break;
                    }
                }
            }
            // The refresh and both flags happen after every delete, including those that skipped
            // the cache search.
            owner.refreshList();
            PhoneService.callLogDirty = true;
            FtpUploadThread.dataChanged = true;
        } else {
            AppCore.getInstance().log(3, "ERROR, ListItemOptionsMenu - Undefined action for this value");
        }
    }
}
