/*
 * Click handler that opens the presence selector on the current tab activity. It returns silently
 * when there is none and reports any error.
 */
package app.log;

import android.view.View;

import com.lanmelio.mizudroid.app.TabAct;

public final class LogoClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        try {
            if (TabAct.instance == null) return;

            TabAct.instance.showPresenceSelector();
        } catch (Throwable ex) {
            AppCore.getInstance().reportError(3, "set onclick for view logoLayout", ex);
        }
    }
}
