/*
 * Asks for both read and write contacts permissions in one request with code 17, from the current
 * tab activity. Failures are logged, not thrown.
 */
package app.log;

import com.lanmelio.mizudroid.app.TabAct;

import permission.PermissionRequester;

public final class ContactsPermissionRunnable implements Runnable {
    @Override
    public void run() {
        try {
            PermissionRequester.requestPermissions(TabAct.instance, new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"}, 17);
        } catch (Throwable t) {
            AppCore.getInstance().logException(2, "request permission inner run: " + 17, t);
        }
    }
}
