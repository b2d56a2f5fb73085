/*
 * Requests READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE for whatever Call.activeInstance holds
 * when the task runs, passing 139 as RecordingAudioPermissionTask does. Any failure goes to
 * ErrorLogger with the same message prefix.
 */
package com.lanmelio.mizudroid.app;

import logging.ErrorLogger;

import permission.PermissionRequester;

import app.log.AppCore;

public final class RecordingStoragePermissionTask implements Runnable {
    @Override
    public final void run() {
        try {
            PermissionRequester.requestPermissions(Call.activeInstance, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 139);
        } catch (Throwable e) {
            final AppCore core = AppCore.getInstance();
            ErrorLogger.logException(139, new StringBuilder("call: call recording request permission inner run: "), "", core, 2, e);
        }
    }
}
