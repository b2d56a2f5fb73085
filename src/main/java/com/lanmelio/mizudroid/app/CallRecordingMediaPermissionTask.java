/*
 * Requests the three media-read permissions plus external storage write from Settings.instance
 * under request code 16. CallRecordingStoragePermissionTask uses the same code, so results for
 * either list arrive under one code.
 */
package com.lanmelio.mizudroid.app;

import logging.ErrorLogger;

import app.log.AppCore;

import p.PermissionRequester;

public final class CallRecordingMediaPermissionTask implements Runnable {
    @Override
    public void run() {
        try {
            PermissionRequester.requestPermissions(Settings.instance, new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"}, 16);
        } catch (Throwable th) {
            AppCore instance = AppCore.getInstance();
            ErrorLogger.logException(16, new StringBuilder("settings call recording request permission inner run: "), "", instance, 2, th);
        }
    }
}
