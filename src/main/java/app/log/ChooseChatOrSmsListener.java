/*
 * Turns a tap in a messaging-mode radio chooser into a mode string and hands it to the screen that
 * opened the chooser. The constructor records that screen's tag, the number, a pending-send flag
 * and a "remember" checkbox. onCheckedChanged finds the checked button and maps its label to one
 * of four mode strings. It stores the mode as the default if asked, then picks a static screen
 * instance by the tag. That instance gets the mode in a field before its start method is called
 * with the number.
 */
package app.log;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanmelio.mizudroid.app.CallLogDetails;
import com.lanmelio.mizudroid.app.ChatInboxList;
import com.lanmelio.mizudroid.app.ContactDetails;
import com.tvisiavoip.android.app.R;

public final class ChooseChatOrSmsListener implements RadioGroup.OnCheckedChangeListener {
    public final Activity activity;
    public final CheckBox checkBox;
    public final AppCore controller;
    public final String number;
    public final String contactName;
    public final boolean sendFlag;
    public final String source;

    public ChooseChatOrSmsListener(AppCore appController, Activity hostActivity, CheckBox remember, String sourceTag, String phoneNumber, boolean pendingSend) {
        this.controller = appController;
        this.activity = hostActivity;
        this.checkBox = remember;
        this.source = sourceTag;
        this.number = phoneNumber;
        // Always empty in this constructor, so the phone and inbox targets below receive an empty
        // name.
        this.contactName = "";
        this.sendFlag = pendingSend;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The callback gives only an id, so the children are scanned for it; every child must be a
        // RadioButton or the cast throws, and this is outside any try.
        int optionCount = radioGroup.getChildCount();
        for (int i = 0; i < optionCount; ++i) {
            RadioButton option = (RadioButton) radioGroup.getChildAt(i);
            if (option.getId() != checkedId) {
                continue;
            }

            String radio = option.getText().toString();
            // Matching is by label text against localized strings, with "voipchat" as the
            // fallback. A label equal to the SMS_API string yields "apisms", and a label matching
            // none of the four also yields "voipchat".
            String selectedMode = "voipchat";
            if (!radio.equals(this.activity.getResources().getString(R.string.textmessaging__Voip_IM))) {
                if (radio.equals(this.activity.getResources().getString(R.string.textmessaging__SMS_API))) {
                    selectedMode = "apisms";
                } else if (radio.equals(this.activity.getResources().getString(R.string.textmessaging__Voip_SMS))) {
                    selectedMode = "voipsms";
                } else if (radio.equals(this.activity.getResources().getString(R.string.textmessaging__Native_SMS))) {
                    selectedMode = "nativesms";
                }
            }

            // The mode is persisted under "textmessaging_dontask" only when the checkbox is
            // ticked.
            if (this.checkBox.isChecked()) {
                this.controller.saveSetting("textmessaging_dontask", selectedMode);
            }
            AppCore.getInstance().log(5, "EVENT, commongui ChooseChatOrSms " + this.source + " onclick, action: " + selectedMode);

            // A target is used only when the tag matches and its static instance is non-null;
            // otherwise control falls through to the error log at the end. Failures in the start
            // call are logged, not rethrown.
            if (this.source.equals("ctdetails") && ContactDetails.instance != null) {
                try {
                    ContactDetails.instance.chatAction = selectedMode;
                    ContactDetails.instance.startChatActivity(this.number);
                } catch (Throwable e) {
                    AppCore.getInstance().logError(2, "contactdetails StartChat", e);
                }
                // continue rather than return, so the scan goes on over the remaining children,
                // which are skipped unless one shares the checked id.
                continue;
            }

            if (this.source.equals("phone") && DialpadFragment.current != null) {
                try {
                    DialpadFragment.current.chatType = selectedMode;
                    DialpadFragment.current.openChatActivity(this.number, this.contactName);
                } catch (Throwable e) {
                    AppCore.getInstance().logError(2, "phone StartChat", e);
                }
                continue;
            }

            if (this.source.equals("chdetails") && CallLogDetails.instance != null) {
                try {
                    CallLogDetails.instance.chatAction = selectedMode;
                    CallLogDetails.instance.startChatActivity(this.number);
                } catch (Throwable e) {
                    AppCore.getInstance().logError(2, "callogdetails StartChat", e);
                }
                continue;
            }

            if (this.source.equals("inbox") && ChatInboxList.instance != null) {
                try {
                    ChatInboxList.instance.chatAction = selectedMode;
                    // The inbox target alone also receives the pending-send flag.
                    ChatInboxList.instance.startChatActivity(this.number, this.contactName, this.sendFlag);
                } catch (Throwable e) {
                    AppCore.getInstance().logError(2, "smsinboxlist StartChat", e);
                }
                continue;
            }

            // Reached for an unknown tag, or when the matching screen instance is null.
            this.controller.log(2, "ERROR, ChooseChatOrSms cannot find where to return result: " + this.source);
        }
    }
}
