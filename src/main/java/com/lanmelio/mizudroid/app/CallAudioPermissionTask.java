/*
 * When run, asks PermissionRequester for RECORD_AUDIO on behalf of the activity given at
 * construction, passing 814 as the third argument; any Throwable is logged through AppCore instead
 * of escaping run.
 */
package com.lanmelio.mizudroid.app;

import android.app.Activity;

import permission.PermissionRequester;

import app.log.AppCore;

public final class CallAudioPermissionTask implements Runnable {
    public final Activity activity;

    public CallAudioPermissionTask (final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            PermissionRequester.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 814);
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call CheckAudioPermission innner", e);
        }
    }
}
