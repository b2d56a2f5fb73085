/*
 * Reports the current call through AppCore.reportCallEvent when AppInfo.userId and Call.callNumber
 * are both non-empty and Call.callTag is empty. It returns silently when the service or SipStack
 * is missing. Before reporting, it asks the call stack whether a rating is needed.
 */
package com.lanmelio.mizudroid.app;

import app.tunnel.CallSession2;

import com.lanmelio.mizudroid.sipstack.SipStack;

import opus.AppInfo;

import app.log.AppCore;

public final class CallStartRatingRequestTask implements Runnable {
    @Override
    public final void run() {
        try
        {
            final String userid = AppInfo.userId;
            if((userid!=null) && (userid.length()>0))
            {
                final String astr = Call.callNumber;
                if((astr != null) && (astr.length() > 0))
                {
                    final String strTag = Call.callTag;
                    if((strTag == null) || (strTag.length() < 1))
                    {
                        final PhoneService phonesrv = PhoneService.instance;
                        if(phonesrv == null)
                             return;
                        final SipStack sipstack = phonesrv.sipStack;
                        if(sipstack == null)
                            return;

                        // Defaults to true, so the report still goes out when the call stack is
                        // null or needsRating throws. Only a false answer from needsRating
                        // suppresses it.
                        boolean showratingbox = true;

                            try
                            {
                                final CallSession2 stack = sipstack.stack;

                                if(stack != null)
                                {
                                    showratingbox = stack.needsRating();
                                }
                            }
                            catch (Throwable e)
                            {
                                sipstack.log(2, "SIPStack NeedRatingRequest");
                            }


                        if(showratingbox)
                        {
                            // AppInfo.userId and Call.callNumber are read again here rather than
                            // reusing the values checked above.
                            AppCore.getInstance().reportCallEvent(AppInfo.userId, "", Call.callNumber, "", "", "Call");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            AppCore.getInstance().logError(3, "call StartCallActivity inner run ", e);
        }
    }
}
