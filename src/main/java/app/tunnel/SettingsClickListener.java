/*
 * Dialog click handler that opens the system app-details screen for the activity's own package,
 * whichever button was pressed.
 */
package app.tunnel;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanmelio.mizudroid.sipstack.PermissionsActivity;

public final class SettingsClickListener implements DialogInterface.OnClickListener
{
    public final PermissionsActivity activity;

    public SettingsClickListener(PermissionsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n)
    {
        // Send the user to this app's settings screen to grant the denied permission.
        final Uri data = Uri.fromParts("package", activity.getPackageName(), null);
        // Started for a result with request code 6739, so the activity gets a callback when the
        // user returns from settings.
        activity.startActivityForResult(
            new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", data), 6739);
    }
}
