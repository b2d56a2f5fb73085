/*
 * Requests external storage read and write from Settings.instance under request code 16. This is
 * the same code the media-permission variant uses, so the result comes back under one code for
 * either list.
 */
package com.lanmelio.mizudroid.app;

import logging.ErrorLogger;

import app.log.AppCore;

import p.PermissionRequester;

public final class CallRecordingStoragePermissionTask implements Runnable {
    @Override
    public void run() {
        try {
            PermissionRequester.requestPermissions(Settings.instance, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 16);
        } catch (Throwable th) {
            AppCore instance = AppCore.getInstance();
            ErrorLogger.logException(16, new StringBuilder("settings call recording request permission inner run: "), "", instance, 2, th);
        }
    }
}
