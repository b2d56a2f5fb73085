/*
 * Turns logging off from a dialog. It dismisses the dialog, shows the first layout and hides the
 * other three, then saves log=false and log level 1. It also refreshes the settings list if that
 * screen is showing. Errors are reported rather than thrown.
 */
package app.log;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.lanmelio.mizudroid.app.PhoneService;
import com.lanmelio.mizudroid.app.Settings;

public final class LogDisableClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final LinearLayout firstLayout;
    public final LinearLayout secondLayout;
    public final LinearLayout thirdLayout;
    public final LinearLayout fourthLayout;

    public LogDisableClickListener(AlertDialog dialog, LinearLayout firstLayout, LinearLayout secondLayout, LinearLayout thirdLayout, LinearLayout fourthLayout) {
        this.dialog = dialog;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.fourthLayout = fourthLayout;
    }

    @Override
    public void onClick(View v) {
        try {
            dialog.dismiss();

            // This is the opposite of the visibility pattern that the enable listener sets.
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
            fourthLayout.setVisibility(View.GONE);

            AppCore.getInstance().saveSetting("log", "false");
            AppCore.getInstance().saveSetting("loglevel", "1");
            // The saved setting and the static field are both set to 1, keeping the two equal.
            AppCore.logLevel = 1;

            // The settings list is refreshed only while that screen is open.
            if (Settings.instance != null && PhoneService.inSettings)
                Settings.instance.refreshListDefault(0);
        } catch (Throwable ex) {
            AppCore.getInstance().reportError(3, "set onclick for view t523tcrwfqw", ex);
        }
    }
}
