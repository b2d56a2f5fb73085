/*
 * Checks once whether account setup is incomplete and warns the user through the dialpad owner's
 * activity. When no disclaimer is pending and TabAct.accountCheckState is below 2, it sets the
 * state to 2. It treats an empty server address for the active server choice as direct calls. Each
 * warning shows only while its display-count setting is below 1, and the count is raised to 1
 * before the alert. Otherwise the state only moves up to 1 if it was lower.
 */
package app.log;

import com.lanmelio.mizudroid.app.TabAct;
import com.tvisiavoip.android.app.R;

import app.tunnel.AppConfig;
import opus.AppInfo;

public final class AccountCheckTask implements Runnable {
    public final DialpadFragment owner;

    public AccountCheckTask(DialpadFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            // Setting state 2 before any alert keeps a later run from repeating the check, even if
            // an alert throws.
            if (TabAct.disclaimerPending < 1 && TabAct.accountCheckState < 2) {
                TabAct.accountCheckState = 2;
                boolean directCalls = false;
                if (AppConfig.useAlternateServer) {
                    if (AppInfo.alternateServerAddress == null || AppInfo.alternateServerAddress.length() <= 0) {
                        directCalls = true;
                    }
                } else if (AppInfo.serverAddress == null || AppInfo.serverAddress.length() <= 0) {
                    directCalls = true;
                }
                if (directCalls && AppCore.getInstance().getIntSetting("directcalls_popup_display_count", 0, false) < 1) {
                    AppCore.getInstance().setSetting("directcalls_popup_display_count", "1");
                    AppCore.getInstance().showAlert(this.owner.getActivity(), this.owner.getResources().getString(R.string.warning), this.owner.getResources().getString(R.string.warning_msg_1), true);
                }
                if (!directCalls) {
                    // The credentials warning needs both username and password to be empty and is
                    // skipped whenever the direct-calls case applies.
                    if ((AppInfo.username == null || AppInfo.username.length() <= 0) && ((AppInfo.password == null || AppInfo.password.length() <= 0) && AppCore.getInstance().getIntSetting("userpwd_popup_display_count", 0, false) < 1)) {
                        AppCore.getInstance().setSetting("userpwd_popup_display_count", "1");
                        AppCore.getInstance().showAlert(this.owner.getActivity(), this.owner.getResources().getString(R.string.warning), this.owner.getResources().getString(R.string.warning_msg_3), true);
                    }
                }
            } else if (TabAct.accountCheckState < 1) {
                TabAct.accountCheckState = 1;
            }
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "phone CheckAccount", e);
        }
    }
}
