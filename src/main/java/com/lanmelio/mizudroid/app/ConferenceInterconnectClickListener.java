/*
 * Click listener for the conference dialog's interconnect button. It asks the call stack to
 * conference Call.activeCallId with an empty number, true and -1, then cancels the dialog. When
 * the service, SipStack or call stack is missing, nothing is sent but the dialog is still
 * cancelled.
 */
package com.lanmelio.mizudroid.app;

import android.app.AlertDialog;
import android.view.View;

import app.tunnel.CallSession2;

import com.lanmelio.mizudroid.sipstack.SipStack;

import app.log.AppCore;

public final class ConferenceInterconnectClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    @Override
    public final void onClick(View v) {
        try {
            AppCore.getInstance().log(5, "EVENT, call Conference interconnect onclick");
            final PhoneService phonesrv = PhoneService.instance;
            if(phonesrv != null)
            {
                final SipStack sipstack = phonesrv.sipStack;
                if(sipstack != null)
                {
                    int id = Call.activeCallId;

                    String num;
                    num = "";

                    final CallSession2 stack = sipstack.stack;
                    if(stack != null)
                    {
                        stack.conferenceCall(id, num, true, -1);
                    }
                }
            }
            // An exception from conferenceCall jumps to the catch, so in that case the dialog
            // stays open.
            dialog.cancel();
        } catch (Throwable e) {
            AppCore.getInstance().logWarning (3, "set onclick for view bbfddd5555555555", e);
        }
    }

    public ConferenceInterconnectClickListener (final AlertDialog dialog) {
        this.dialog = dialog;
    }
}
