/*
 * Asks for the Bluetooth connect runtime permission from the shared Settings.instance under
 * request code 17, wrapped as a Runnable.
 */
package com.lanmelio.mizudroid.app;

import logging.ErrorLogger;

import app.log.AppCore;

import p.PermissionRequester;

public final class BluetoothConnectPermissionTask implements Runnable {
    @Override
    public void run() {
        try {
            PermissionRequester.requestPermissions(Settings.instance, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 17);
        } catch (Throwable th) {
            AppCore instance = AppCore.getInstance();
            ErrorLogger.logException(17, new StringBuilder("call bluetooth request permission inner run: "), "", instance, 2, th);
        }
    }
}
