/*
 * Confirms the callback dialog. It checks the typed source number, and also the destination number
 * when AppInfo.callbackUrl holds a [BNUM] placeholder, then sends a phone_callback request and
 * shows a confirmation toast. Input shorter than two characters instead shows a long, vertically
 * centred toast naming the missing field and sends nothing.
 */
package app.log;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.tvisiavoip.android.app.R;

import opus.AppInfo;

public final class CallbackOkListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final EditText destinationInput;
    public final EditText sourceInput;

    public CallbackOkListener(EditText sourceInput, Activity activity, EditText destinationInput) {
        this.sourceInput = sourceInput;
        this.activity = activity;
        this.destinationInput = destinationInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppCore.getInstance().log(5, "EVENT, phone Callback ok onclick");
        String source = this.sourceInput.getText().toString();
        if (source == null || source.length() < 2) {
            Context context = this.activity;
            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.callback_src_label), 1);
            toast.setGravity(16, 0, 0);
            toast.show();
            return;
        }
        // A "[BNUM]" placeholder means the request also needs a destination number.
        if (AppInfo.callbackUrl.indexOf("[BNUM]") > 0) {
            String destination = this.destinationInput.getText().toString();
            if (destination == null || destination.length() < 2) {
                Context context = this.activity;
                Toast toast = Toast.makeText(context, context.getResources().getString(R.string.callback_dst_label), 1);
                toast.setGravity(16, 0, 0);
                toast.show();
                return;
            }
            // Source and destination fill the third and fourth arguments; the other text arguments
            // stay empty.
            AppCore.getInstance().sendRequest(AppInfo.callbackUrl, "", source, destination, "", "phone_callback");
            Context context = this.activity;
            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.callback_msg1), 1);
            toast.setGravity(16, 0, 0);
            toast.show();
            // Only this two-number path remembers the source as last_callback_nr; the
            // single-number path below does not.
            AppCore.getInstance().setSetting("last_callback_nr", source);
            return;
        }
        AppCore.getInstance().sendRequest(AppInfo.callbackUrl, "", source, "", "", "phone_callback");
        Context context = this.activity;
        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.callback_msg1), 1);
        toast.setGravity(16, 0, 0);
        toast.show();
    }
}
