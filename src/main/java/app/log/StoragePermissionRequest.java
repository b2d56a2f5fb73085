/*
 * Runnable that asks, through PermissionRequester, for external-storage read and write for the
 * file-transfer screen, with request code 10449. Failures are passed to ErrorLogger with the same
 * code and a context prefix rather than thrown.
 */
package app.log;

import com.lanmelio.mizudroid.app.FileTransfer;

import logging.ErrorLogger;
import p.PermissionRequester;

public final class StoragePermissionRequest implements Runnable {
    public final FileTransfer transfer;

    public StoragePermissionRequest(FileTransfer fileTransferActivity) {
        this.transfer = fileTransferActivity;
    }

    @Override
    public final void run() {
        try {
            PermissionRequester.requestPermissions(this.transfer, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 10449);
        } catch (Throwable e) {
            AppCore core = AppCore.getInstance();
            ErrorLogger.logException(10449, new StringBuilder("filetransfer request permission inner run: "), "", core, 2, e);
        }

    }
}
