/*
 * Sets the starting presence on the tab activity, but only when that activity exists and presence
 * is enabled. Failures are logged.
 */
package app.log;

import com.lanmelio.mizudroid.app.TabAct;

public final class PresenceStartRunnable implements Runnable {
    @Override
    public void run() {
        try {
            if (TabAct.instance != null && AppCore.getInstance().isPresenceEnabled())
                TabAct.instance.setSelectedPresence("", "StartPresence");
        } catch (Throwable ex) {
            AppCore.getInstance().logException(2, "handlerPresDelayed", ex);
        }
    }
}
