package contextutil;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Permission checks over androidx ContextCompat (which also supplies getColor). The other
 * PermissionChecker names and PermissionStatus extend this class.
 */
public class PermissionChecker extends ContextCompat {

    public static int checkPermission(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }

    public static int check(Context context, String permission) {
        return checkSelfPermission(context, permission);
    }
}
