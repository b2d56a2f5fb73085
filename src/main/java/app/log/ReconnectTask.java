/*
 * Restores the register setting from TabAct.savedRegisterValue when the setting is currently "0"
 * and a non-empty saved value other than "0" exists. It then clears the saved value so the restore
 * happens only once.
 */
package app.log;

import com.lanmelio.mizudroid.app.TabAct;

public final class ReconnectTask implements Runnable {
    public final void run() {
        try {
            if (AppCore.getInstance().getSetting("register", false).equals("0") && TabAct.savedRegisterValue != null && TabAct.savedRegisterValue.length() > 0 && !TabAct.savedRegisterValue.equals("0")) {
                AppCore.getInstance().setSetting("register", TabAct.savedRegisterValue);
                TabAct.savedRegisterValue = "";
            }
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "phone ReconnectTask inner run", e);
        }
    }
}
