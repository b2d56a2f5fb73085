/*
 * Handles a tap on one of a contact's numbers by acting on the reason held in the static
 * PhoneService.userName. Chat and message reasons open a chat through the fragment. Call-related,
 * contact-sharing and group-chat reasons put the number into an intent, set it as the activity's
 * OK result and finish the activity. File transfer starts a new screen instead. The item index
 * selects from the numbers array given at construction, so it must be within that array.
 */
package app.log;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lanmelio.mizudroid.app.Call;
import com.lanmelio.mizudroid.app.Chat;
import com.lanmelio.mizudroid.app.FileTransfer;
import com.lanmelio.mizudroid.app.PhoneService;

public final class PickNumberListener implements DialogInterface.OnClickListener {
    public final CharSequence[] numbers;
    public final String name;
    public final ContactListFragment contactListFragment;

    public PickNumberListener(ContactListFragment fragment, CharSequence[] phoneNumbers, String contactName) {
        this.contactListFragment = fragment;
        this.numbers = phoneNumbers;
        this.name = contactName;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int itemIndex) {
        // A null reason becomes empty so the length and equals checks below cannot fail on null;
        // an empty reason ends in the "no reason" warning.
        if (PhoneService.userName == null) {
            PhoneService.userName = "";
        }

        AppCore.getInstance().log(5, "EVENT, contactlist PickNumberFor onclick for " + PhoneService.userName);

        if (PhoneService.userName.length() > 0) {
            Intent intent;
            // For "chatsms" the reason string itself is passed as the chat type, with the contact
            // name and the chosen number.
            if (PhoneService.userName.equals("chatsms")) {
                String candidate = this.numbers[itemIndex].toString();
                this.contactListFragment.startChatActivity(PhoneService.userName, this.name, candidate);
                return;
            }

            if (PhoneService.userName.equals("conference")) {
                intent = new Intent(this.contactListFragment.getActivity(), Call.class);
                // The extra's key tells the receiver which action applies. For example, reason
                // "transfer" with index 1 puts numbers[1] under "transfer_number".
                intent.putExtra("conference_number", this.numbers[itemIndex].toString());
                // This branch and the three below set a result and
                // close the activity.
                this.contactListFragment.getActivity().setResult(Activity.RESULT_OK, intent);
                this.contactListFragment.getActivity().finish();
                return;
            }

            if (PhoneService.userName.equals("transfer")) {
                intent = new Intent(this.contactListFragment.getActivity(), Call.class);
                intent.putExtra("transfer_number", this.numbers[itemIndex].toString());
                this.contactListFragment.getActivity().setResult(Activity.RESULT_OK, intent);
                this.contactListFragment.getActivity().finish();
                return;
            }

            if (PhoneService.userName.equals("newcall")) {
                intent = new Intent(this.contactListFragment.getActivity(), Call.class);
                intent.putExtra("newcall_number", this.numbers[itemIndex].toString());
                this.contactListFragment.getActivity().setResult(Activity.RESULT_OK, intent);
                this.contactListFragment.getActivity().finish();
                return;
            }

            if (PhoneService.userName.equals("forwardcall")) {
                intent = new Intent(this.contactListFragment.getActivity(), Call.class);
                intent.putExtra("forward_number", this.numbers[itemIndex].toString());
                this.contactListFragment.getActivity().setResult(Activity.RESULT_OK, intent);
                this.contactListFragment.getActivity().finish();
                return;
            }

            if (PhoneService.userName.equals("filetransfer")) {
                // File transfer does not finish this activity; it opens the transfer screen
                // through the fragment with the number under "destination".
                intent = new Intent(this.contactListFragment.getActivity(), FileTransfer.class);
                intent.putExtra("destination", this.numbers[itemIndex].toString());
                this.contactListFragment.launchIntent(intent);
                return;
            }

            // The six message reasons share one path, and each passes itself as the chat type.
            if (PhoneService.userName.equals("chat") || PhoneService.userName.equals("sms") || PhoneService.userName.equals("apisms") || PhoneService.userName.equals("nativesms")
                    || PhoneService.userName.equals("voipsms") || PhoneService.userName.equals("voipchat")) {
                String candidate = this.numbers[itemIndex].toString();
                this.contactListFragment.startChatActivity(PhoneService.userName, this.name, candidate);
                return;
            }

            if (PhoneService.userName.equals("chatsms_sendcontact")) {
                // Sending a contact into a chat returns both the number and the contact name as
                // extras.
                intent = new Intent(this.contactListFragment.getActivity(), Chat.class);
                intent.putExtra("ct_number", this.numbers[itemIndex].toString());
                intent.putExtra("ct_name", this.name);
                this.contactListFragment.getActivity().setResult(Activity.RESULT_OK, intent);
                this.contactListFragment.getActivity().finish();
                return;
            }

            if (PhoneService.userName.equals("group_chatsms")) {
                // Adding to a group chat returns number and name under the groupchat_ keys.
                intent = new Intent(this.contactListFragment.getActivity(), Chat.class);
                intent.putExtra("groupchat_number", this.numbers[itemIndex].toString());
                intent.putExtra("groupchat_name", this.name);
                this.contactListFragment.getActivity().setResult(Activity.RESULT_OK, intent);
                this.contactListFragment.getActivity().finish();
                return;
            }

            if (PhoneService.userName.equals("conference")) {
                intent = new Intent(this.contactListFragment.getActivity(), Call.class);
                intent.putExtra("conference_number", this.numbers[itemIndex].toString());
                this.contactListFragment.getActivity().setResult(Activity.RESULT_OK, intent);
                this.contactListFragment.getActivity().finish();
                return;
            }

            if (PhoneService.userName.equals("transfer")) {
                intent = new Intent(this.contactListFragment.getActivity(), Call.class);
                intent.putExtra("transfer_number", this.numbers[itemIndex].toString());
                this.contactListFragment.getActivity().setResult(Activity.RESULT_OK, intent);
                this.contactListFragment.getActivity().finish();
                return;
            }

            if (PhoneService.userName.equals("newcall")) {
                intent = new Intent(this.contactListFragment.getActivity(), Call.class);
                intent.putExtra("newcall_number", this.numbers[itemIndex].toString());
                this.contactListFragment.getActivity().setResult(Activity.RESULT_OK, intent);
                this.contactListFragment.getActivity().finish();
                return;
            }

            if (PhoneService.userName.equals("forwardcall")) {
                intent = new Intent(this.contactListFragment.getActivity(), Call.class);
                intent.putExtra("forward_number", this.numbers[itemIndex].toString());
                this.contactListFragment.getActivity().setResult(Activity.RESULT_OK, intent);
                this.contactListFragment.getActivity().finish();
                return;
            }

            if (PhoneService.userName.equals("filetransfer")) {
                intent = new Intent(this.contactListFragment.getActivity(), FileTransfer.class);
                intent.putExtra("destination", this.numbers[itemIndex].toString());
                this.contactListFragment.launchIntent(intent);
                return;
            }

            // Any other non-empty reason only logs a warning; no result is set and the activity
            // stays open.
            AppCore.getInstance().log(3, "WARNING, contactlist PickNumberFor onclick unknown reason: " + PhoneService.userName);
        } else {
            AppCore.getInstance().log(3, "WARNING, contactlist PickNumberFor onclick no reason");
        }

    }
}
