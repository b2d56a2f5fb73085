package app.tunnel;

import app.log.AppCore;

import com.lanmelio.mizudroid.app.TabAct;

/** Run at the start of background work and at its end on the UI thread. */
public final class BackgroundInit {

    /** Makes sure the app core is set up before a worker or the service uses it. */
    public static void init() {
        AppCore.ensureInitialized();
    }

    /** Hides the main screen's progress indicator once loading has finished. */
    public static void hideLoading() {
        AppCore.getInstance().hideProgress(TabAct.instance);
    }
}
