/*
 * Starts the camera for the signup screen. It closes the dialog, builds an image.jpg path in a
 * picture folder and stores it as the activity's pictureFile. It then launches an IMAGE_CAPTURE
 * intent that asks for output at that path, with request code 199.
 */
package app.log;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.lanmelio.mizudroid.app.NewUserSignup;

import java.io.File;

import app.tunnel.AppConfig;

public final class ImageCaptureClickListener implements DialogInterface.OnClickListener {
    public final NewUserSignup activity;

    public ImageCaptureClickListener(NewUserSignup activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        NewUserSignup activity = this.activity;
        File file = null;
        try {
            StringBuilder sb = new StringBuilder();
            File albumDir;
            try {
                // FROYO and later use a BAC subfolder of the public Pictures directory; older
                // systems use the external storage root directly.
                if (AppConfig.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
                    albumDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BAC/");
                } else {
                    albumDir = Environment.getExternalStorageDirectory();
                }
                if (!albumDir.exists()) {
                    albumDir.mkdirs();
                }
            } catch (Throwable e) {
                AppCore.getInstance().logError(2, "newusersignup getAlbumDir", e);
                // A null albumDir makes albumDir.toString() throw below, which the outer catch
                // logs, so file and pictureFile stay null and no camera starts.
                albumDir = null;
            }
            file = new File(sb.append(albumDir.toString()).append("/image.jpg").toString());
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "newusersignup CreateImageFile", e);
        }
        activity.pictureFile = file;
        if (file == null) {
            return;
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", Uri.fromFile(this.activity.pictureFile));
        this.activity.startActivityForResult(intent, 199);
    }
}
