/*
 * Click listener for the transfer dialog's interconnect button. It calls transferCall on the call
 * stack with 2, an empty number and -2, then cancels the dialog. A missing service, SipStack or
 * call stack skips the transfer but still cancels the dialog.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.view.View;

import app.tunnel.CallSession2;

import com.lanmelio.mizudroid.sipstack.SipStack;

import app.log.AppCore;

public final class TransferInterconnectClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        try {
            AppCore.getInstance().log(5, "EVENT, call Transfer interconnect onclick");
            final PhoneService phonesrv = PhoneService.instance;
            if(phonesrv != null)
            {
                final SipStack sipstack = phonesrv.sipStack;
                if(sipstack != null)
                {
                    int calldir = -2;

                    int dir;
                    dir = 2;

                    String num = "";

                    final CallSession2 stack = sipstack.stack;
                    if(stack != null)
                    {
                        stack.transferCall(dir, num, calldir);        // interconnect
                    }
                }
            }
            // Skipped when transferCall throws; the catch only logs a warning, and the dialog
            // stays shown.
            dialog.cancel();
        } catch (Throwable e) {
            AppCore.getInstance().logWarning (3, "set onclick for view 3222222222f", e);
        }
    }

    public TransferInterconnectClickListener (final AlertDialog dialog) {
        this.dialog = dialog;
    }
}
