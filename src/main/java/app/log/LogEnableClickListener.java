/*
 * Turns logging on from a dialog. It dismisses the dialog, swaps which layouts are visible, raises
 * the saved log level to at least 5, and records log=true with the time of use. It refreshes the
 * settings list when that screen is open, and restarts the dialpad connection when called from the
 * tab activity. A step counter tracks progress so the error report names the last step reached.
 */
package app.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

import app.tunnel.AppConfig;
import com.lanmelio.mizudroid.app.PhoneService;
import com.lanmelio.mizudroid.app.Settings;

public final class LogEnableClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final LinearLayout firstLayout;
    public final LinearLayout secondLayout;
    public final LinearLayout thirdLayout;
    public final LinearLayout fourthLayout;
    public final Activity activity;

    public LogEnableClickListener(AlertDialog dialog, LinearLayout firstLayout, LinearLayout secondLayout, LinearLayout thirdLayout, LinearLayout fourthLayout, Activity activity) {
        this.dialog = dialog;
        this.firstLayout = firstLayout;
        this.secondLayout = secondLayout;
        this.thirdLayout = thirdLayout;
        this.fourthLayout = fourthLayout;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // step is updated before each stage and appended to the error report; for example, a
        // failure inside startReconnect reports 11.
        int step = 1;
        try {
            dialog.dismiss();

            step = 2;
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
            thirdLayout.setVisibility(View.VISIBLE);
            fourthLayout.setVisibility(View.VISIBLE);

            step = 3;
            // Variant 59 hides the second layout again, leaving only the third and fourth visible.
            if (AppConfig.variantId == 59)
            {
                step = 4;
                secondLayout.setVisibility(View.GONE);
            }

            step = 5;
            String strlog = AppCore.getInstance().getSetting("loglevel", false);
            // The 5 passed here is the fallback argument to parseIntSafe.
            int loglevel_last = AppCore.parseIntSafe(strlog, 5);

            step = 6;
            // the enabled log level is at least 5
            loglevel_last = Math.max(loglevel_last, 5);

            step = 7;
            AppCore.getInstance().saveSetting("log", "true");
            AppCore.getInstance().saveSetting("loglevel", Integer.toString(loglevel_last));
            AppCore.logLevel = loglevel_last;
            // elapsedRealtime counts milliseconds since boot, not wall-clock time.
            AppCore.getInstance().saveSetting("loglastusage", Long.toString(SystemClock.elapsedRealtime()));

            step = 8;
            // The settings list is refreshed only while that screen is open.
            if (Settings.instance != null && PhoneService.inSettings)
                Settings.instance.refreshListDefault(0);

            step = 9;
            final String actclass = activity.getClass().getSimpleName();
            step = 10;
            // The reconnect happens only for an activity whose simple class name is TabAct, and
            // only when a dialpad fragment is current.
            if (actclass.equals("TabAct") && DialpadFragment.current != null) {
                step = 11;
                DialpadFragment.current.startReconnect();
            }
        } catch (Throwable ex) {
            AppCore.getInstance().reportError(3, "set onclick for view log_enableLayout " + Integer.toString(step), ex);
        }
    }
}
