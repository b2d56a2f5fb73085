/*
 * Handles the exit button of the exit alert. It reads the chosen radio option and whether VoIP is
 * available, then either keeps incoming-call notifications on or clears push notifications. In
 * both cases it exits the app and cancels the dialog. State is shared through the PhoneService
 * singleton, the saved exitnotify setting and the AppConfig exit flag.
 */
package app.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioGroup;

import com.lanmelio.mizudroid.app.PhoneService;
import app.tunnel.AppConfig;
import com.tvisiavoip.android.app.R;

public final class ExitAlertClickListener  implements View.OnClickListener {

    public final AppCore appCore;
    public final RadioGroup radioGroup;
    public final Activity activity;
    public final AlertDialog dialog;

    public ExitAlertClickListener(AppCore appCore, RadioGroup radioGroup, Activity activity, AlertDialog dialog) {
        this.appCore = appCore;
        this.radioGroup = radioGroup;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            int selectedId = radioGroup.getCheckedRadioButtonId();

            // Registration counts as false unless both the service and its SIP stack exist; each
            // case is logged.
            boolean registered = false;
            if (PhoneService.instance == null) {
                AppCore.getInstance().putToLog(5, "EVENT, commongui OnExitAlert exit onclick: PhoneService instance is NULL");
            } else if (PhoneService.instance.sipStack != null) {
                registered = PhoneService.instance.sipStack.isVoipAvailable();
                AppCore.getInstance().putToLog(5, "EVENT, commongui OnExitAlert exit onclick: is registered: " + Boolean.toString(registered));
            } else {
                AppCore.getInstance().putToLog(5, "EVENT, commongui OnExitAlert exit onclick: SipStack instance is NULL");
            }

            // Notify is honoured only while registered. It saves exitnotify=true and then falls
            // through to the common exit below.
            if (selectedId == R.id.radio_notify && registered) {
                AppCore.getInstance().putToLog(5, "EVENT, commongui OnExitAlert exit onclick: Notify me on incoming calls");
                appCore.saveSetting("exitnotify", "true");
            } else if (selectedId == R.id.radio_unregexit || !registered) {
                AppCore.getInstance().putToLog(5, "EVENT, commongui OnExitAlert exit onclick: Unregister and Exit");
                appCore.saveSetting("exitnotify", "false");
                AppConfig.exitRequested = true;

                if (PhoneService.instance == null)
                    AppCore.getInstance().putToLog(2, "ERROR, Unregister and exit: Phoneservice instance is NULL");
                else if (PhoneService.instance.sipStack != null)
                    PhoneService.instance.sipStack.setPushNotifications(0, "");
                else
                    AppCore.getInstance().putToLog(2, "EVENT, Unregister and exit: sipStack instance is NULL");

                AppCore.getInstance().exitApp(activity, "helpmenu", activity);
                dialog.cancel();
                // Returns here so the common exit below does not run a second time.
                return;
            }

            // Reached when registered and either Notify or any option other than unregister is
            // selected. It exits through the listener's own AppCore.
            appCore.exitApp(activity, "onexitalert", activity);
            dialog.cancel();
        } catch (Throwable ex) {
            AppCore.getInstance().reportError(3, "set onclick for view ysssk8", ex);
        }
    }
}
