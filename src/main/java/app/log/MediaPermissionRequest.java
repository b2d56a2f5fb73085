/*
 * Runnable that asks, through PermissionRequester, for the three media-read permissions and
 * external-storage write for the file-transfer screen, with request code 10449. A throwable does
 * not escape run(): it goes to ErrorLogger with the same code, a context prefix and level 2.
 */
package app.log;

import com.lanmelio.mizudroid.app.FileTransfer;

import logging.ErrorLogger;
import p.PermissionRequester;

public final class MediaPermissionRequest implements Runnable {
    public final FileTransfer transfer;

    public MediaPermissionRequest(FileTransfer fileTransferActivity) {
        this.transfer = fileTransferActivity;
    }

    @Override
    public final void run() {
        try {
            PermissionRequester.requestPermissions(this.transfer, new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"}, 10449);
        } catch (Throwable e) {
            AppCore core = AppCore.getInstance();
            ErrorLogger.logException(10449, new StringBuilder("filetransfer request permission inner run: "), "", core, 2, e);
        }

    }
}
