/*
 * Wraps a WebView permission request in a Runnable that, when run, grants every resource the
 * request asked for.
 */
package com.lanmelio.mizudroid.app;

import android.webkit.PermissionRequest;

public final class PermissionGrantRunnable implements Runnable {
    public final PermissionRequest request;

    public PermissionGrantRunnable(PermissionRequest r) {
        request = r;
    }

    @Override
    public final void run() {
        request.grant(request.getResources());
    }
}
