package com.lanmelio.mizudroid.app;

import android.support.v4.media.b_2;

import logging.ErrorLogger;

import app.log.AppCore;

import p.PermissionRequester;

public final class BluetoothConnectPermissionTask implements Runnable {
    @Override
    public void run() {
        try {
            // Runtime permission from Android 12 on; request code 17 is repeated as the report's
            // first argument.
            PermissionRequester.requestPermissions(Settings.instance, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 17);
        } catch (Throwable th) {
            AppCore instance = AppCore.getInstance();
            ErrorLogger.logException(17, b_2.a("call bluetooth request permission inner run: "), "", instance, 2, th);
        }
    }
}
