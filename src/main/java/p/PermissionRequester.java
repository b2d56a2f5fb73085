package p;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Runtime permission requests of the app's screens, over androidx ActivityCompat (which also
 * supplies requestPermissions). The other PermissionRequester names and PermissionPrompt extend
 * this class.
 */
public class PermissionRequester extends ActivityCompat {

    public static void request(Activity activity, String[] permissions, int requestCode) {
        requestPermissions(activity, permissions, requestCode);
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return shouldShowRequestPermissionRationale(activity, permission);
    }
}
