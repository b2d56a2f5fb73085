/*
 * Dialog button handler that works out a fixed image file path, stores it on the NewUserReg screen
 * and starts the camera app with that file as its output. The path is built first; any failure
 * along the way is reported through AppCore and leaves pictureFile null. A null pictureFile stops
 * the handler before the camera intent is sent.
 */
package app.log;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanmelio.mizudroid.app.NewUserReg;
import app.tunnel.AppConfig;

import java.io.File;

public final class ImageCaptureClickListener2 implements DialogInterface.OnClickListener {
	public final NewUserReg registration;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is closed before any file work, so it is gone whether or not the camera
		// starts.
		dialog.cancel();
		File result = null;
		try {
			StringBuilder sb = new StringBuilder();
			File albumdir = null;
			try {
				if (AppConfig.getApiLevel() >= Build.VERSION_CODES.FROYO) {
					// From API 8 on, the picture goes in a DEMOAPP folder under the public
					// Pictures directory; older releases use the external storage root.
					albumdir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DEMOAPP/");
				} else {
					albumdir = Environment.getExternalStorageDirectory();
				}
				// The folder is created on first use so the camera app has a directory to write
				// into.
				if (!albumdir.exists()) {
					albumdir.mkdirs();
				}
			} catch (Throwable ex) {
				AppCore.getAppCore().reportException(2, "newusereg getAlbumDir", ex);
				// A failure to find or create the folder leaves albumdir null; the toString call
				// below then throws, and the outer catch reports it with pictureFile left null.
				albumdir = null;
			}
			sb.append(albumdir.toString());
			sb.append("/image.jpg");

			String fullpath = sb.toString();
			File picturefile = new File(fullpath);
			result = picturefile;
		} catch (Throwable t) {
			AppCore.getAppCore().reportException(2, "newusereg CreateImageFile", t);
		}
		registration.pictureFile = result;
		if (registration.pictureFile == null) {
			return;
		}

		final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to this file URI rather than
		// returning a thumbnail.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(registration.pictureFile));
		// Request code 199 is what onActivityResult receives back to identify this capture.
		registration.startActivityForResult(cameraIntent, 199);
	}

	public ImageCaptureClickListener2(NewUserReg nur) {
		registration = nur;
	}
}
