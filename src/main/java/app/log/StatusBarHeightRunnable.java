/*
 * Measures the status bar height in pixels for an activity and saves it as the statusbarheight
 * setting. It reads the top of the window's visible frame. When that top is below 1, it falls back
 * to the system status_bar_height dimension. It saves 0 if neither gives a value of 0 or more, or
 * if an error occurs.
 */
package app.log;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Window;

public final class StatusBarHeightRunnable implements Runnable {
    public final AppCore commonGui;
    public final Activity activity;

    public StatusBarHeightRunnable(AppCore commonGui, Activity activity) {
        this.commonGui = commonGui;
        this.activity = activity;
    }

    @Override
    public void run() {
        int statusBarHeight = 0;
        try {
            Rect r = new Rect();
            Window win = activity.getWindow();
            win.getDecorView().getWindowVisibleDisplayFrame(r);
            int top = r.top;

            // fall back to the system dimension when the visible frame gives no top offset
            if (top < 1) {
                int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    top = activity.getResources().getDimensionPixelSize(resourceId);
                }
            }
            // A negative result is discarded, leaving the height at 0.
            if (top >= 0) {
                statusBarHeight = top;
            }
        } catch (Throwable ex) {
            commonGui.logException(2, "commongui GetStatusBarHeight inner", ex);
        }

        // The save sits outside the try, so a value is stored even after an exception.
        commonGui.saveSetting("statusbarheight", Integer.toString(statusBarHeight));
    }
}
