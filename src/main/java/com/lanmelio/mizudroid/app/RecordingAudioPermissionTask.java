/*
 * Requests READ_MEDIA_AUDIO and WRITE_EXTERNAL_STORAGE for Call.activeInstance, which is read when
 * the task runs rather than when it is built. A failure is logged through ErrorLogger with 139, a
 * message prefix and the value 2.
 */
package com.lanmelio.mizudroid.app;

import logging.ErrorLogger;

import permission.PermissionRequester;

import app.log.AppCore;

public final class RecordingAudioPermissionTask implements Runnable {
    @Override
    public final void run() {
        try {
            PermissionRequester.requestPermissions(Call.activeInstance, new String[]{"android.permission.READ_MEDIA_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"}, 139);
        } catch (Throwable e) {
            final AppCore core = AppCore.getInstance();
            ErrorLogger.logException(139, new StringBuilder("call: call recording request permission inner run: "), "", core, 2, e);
        }
    }
}
