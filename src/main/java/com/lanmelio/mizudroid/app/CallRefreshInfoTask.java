/*
 * Fetches the status of one call from the SIP stack and feeds it to
 * PhoneService.processNotifications. It stops with a logged error when the service or its SipStack
 * is missing. It uses "Not Initialized" when the call stack is absent and skips null or empty
 * status strings.
 */
package com.lanmelio.mizudroid.app;

import app.tunnel.CallSession2;

import com.lanmelio.mizudroid.sipstack.SipStack;

import app.log.AppCore;

public final class CallRefreshInfoTask implements Runnable {
    public final int callId;

    @Override
    public final void run() {
        try
        {
            final PhoneService phonesrv = PhoneService.instance;
            if(phonesrv == null)
            {
                AppCore.getInstance().log(2, "ERROR, " + "call RefreshInfo inner PhoneService.instance is NULL");
                return;
            }

            final SipStack sipstack = phonesrv.sipStack;
            if(sipstack == null)
            {
                AppCore.getInstance().log(2, "ERROR, " + "call RefreshInfo inner sipstack is NULL");
                return;
            }

            final CallSession2 stack = sipstack.stack;
            final String s;
            if(stack == null)
                s = "Not Initialized";
            else
                s = stack.getCallStatus(callId, 0);
            if((s!=null) && (s.length()>0))
            {
                String s2;
                // Text without ", " is a single status and gets a prefix: callId 7 with "Ringing"
                // becomes "EVENT,STATUS,7,Ringing", and "Not Initialized" becomes
                // "EVENT,STATUS,7,Not Initialized". Text containing ", " is passed on unchanged.
                if(s.indexOf(", ")<0)    //single line notification
                    s2 = "EVENT,STATUS," + Integer.toString(callId) + "," + s;
                else   // multi line notification
                    s2 = s;

                AppCore.getInstance().log(2, "EVENT,Call process multiline notification (d): "+s2);
                PhoneService.instance.processNotifications(s2);
            }
        } catch (Throwable e) {
            AppCore.getInstance().logError(2, "call RefreshInfoPostDelayed", e);
        }
    }

    public CallRefreshInfoTask (final int callId) {
        this.callId = callId;
    }

}
