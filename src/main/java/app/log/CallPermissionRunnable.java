/*
 * Asks the user for the phone-call permission from the stored activity, using request code 10. A
 * failure is logged rather than thrown.
 */
package app.log;

import android.app.Activity;

import permission.PermissionRequester;

public final class CallPermissionRunnable implements Runnable {
    public final Activity activity;

    public CallPermissionRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            PermissionRequester.requestPermissions(activity, new String[]{"android.permission.CALL_PHONE"}, 10);
        } catch (Throwable t) {
            // The log text includes request code 10, so this failure can be told apart from other
            // permission requests.
            AppCore.getInstance().logException(2, "request permission inner run: " + 10, t);
        }
    }
}
