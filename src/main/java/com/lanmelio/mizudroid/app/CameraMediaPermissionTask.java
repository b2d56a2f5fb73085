/*
 * Requests camera, image-read and storage-write permissions from Settings.instance under request
 * code 190. The storage variant shares this code and asks for broad external read instead.
 */
package com.lanmelio.mizudroid.app;

import logging.ErrorLogger;

import app.log.AppCore;

import p.PermissionRequester;

public final class CameraMediaPermissionTask implements Runnable {
    @Override
    public void run() {
        try {
            PermissionRequester.requestPermissions(Settings.instance, new String[]{"android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES", "android.permission.WRITE_EXTERNAL_STORAGE"}, 190);
        } catch (Throwable th) {
            AppCore instance = AppCore.getInstance();
            ErrorLogger.logException(190, new StringBuilder("request permission inner run: "), "", instance, 2, th);
        }
    }
}
