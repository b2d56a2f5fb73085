/*
 * Confirm handler for deleting one contact. It asks the app core to delete the contact by id,
 * reports success by toast and log or failure by log, then always starts a fresh load of the
 * contact list.
 */
package app.log;

import android.content.DialogInterface;

import com.tvisiavoip.android.app.R;

public final class DeleteContactOkListener implements DialogInterface.OnClickListener {
    public final String contactId;
    public final ContactListFragment contactListFragment;

    public DeleteContactOkListener(ContactListFragment fragment, String contactId) {
        this.contactListFragment = fragment;
        this.contactId = contactId;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        AppCore.getInstance().log(5, "EVENT, contactlist DeleteContactAlert ok onclick");
        ContactListFragment fragment = this.contactListFragment;
        String contactId = this.contactId;
        try {
            // deleteContact can report failure by returning false or by throwing. Both paths are
            // logged, and neither prevents the reload below.
            if (AppCore.getInstance().deleteContact(fragment.getActivity(), contactId)) {
                fragment.showToast(fragment.getResources().getString(R.string.contact_deleted));
                AppCore.getInstance().log(3, "EVENT, contactdetails DeleteContact - contact(" + contactId + ") deleted successfully A");
            } else {
                AppCore.getInstance().log(3, "ERROR, contactdetails DeleteContact - contact(" + contactId + ") could not be deleted A");
            }
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "contactlist DeleteContact A", e);
        }

        // The reload runs after success and failure alike, with an empty-string argument. The
        // task's owner is the static ContactListFragment.instance, not necessarily the fragment
        // held by this listener.
        this.contactListFragment.loadTask = this.contactListFragment.new LoadContactsTask();
        this.contactListFragment.loadTask.owner = ContactListFragment.instance;
        this.contactListFragment.loadTask.execute(new String[]{""});
    }
}
