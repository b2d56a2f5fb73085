package app.log;

import android.content.DialogInterface;

/**
 * Logs and closes the clear call log dialog
 */

public final class ClearCancelListener implements DialogInterface.OnClickListener 
{
	public final void onClick(DialogInterface dialog, int id) 
	{
        AppCore.getInstance().log(5, "EVENT, calloglist ClearCallLog cancel onclick");
		// cancel() also runs any cancel listener, then closes the dialog.
		dialog.cancel();
	}
}
