/*
 * Runnable that shows the file-sent text as a long toast, vertically centered, over the
 * file-transfer screen. The string lookup sits outside the try, so only toast creation and display
 * failures are caught and logged.
 */
package app.log;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.lanmelio.mizudroid.app.FileTransfer;
import com.tvisiavoip.android.app.R;

public final class ShowSentToastTask implements Runnable {
    public final FileTransfer transfer;

    public ShowSentToastTask(FileTransfer fileTransferActivity) {
        this.transfer = fileTransferActivity;
    }

    @Override
    public final void run() {
        Context transfer = this.transfer;
        String message = transfer.getResources().getString(R.string.filetransfer_sent);
        try {
            Toast toast = Toast.makeText(transfer, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "filetransfer ShowToast", e);
        }

    }
}
