/*
 * Receives the SMS Retriever broadcast and, on success, pulls a verification code out of the
 * message and places it in the open SmsCodeVerify screen. A timeout is only logged, and other
 * status codes are ignored.
 */
package com.lanmelio.mizudroid.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import app.log.AppCore;

public class MySMSBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
        {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            String text = "";
            switch (status.getStatusCode())
            {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                    if(message==null) message = "";
                    
                    AppCore.getSettings().logMessage(2, "WARNING, MySMSBroadcastReceiver SUCCESS");
                    
                    // the code follows the first colon of the message
                    if((message.indexOf(":")>0))
                    {
                        // The code is the text after the first colon, trimmed and cut at the first
                        // line break, so "Code: 1234\nThanks" gives "1234". A colon at position 0
                        // fails the check above, so such a message fills nothing.
                        String pin = message.substring(message.indexOf(":")+1);
                        if(pin==null) pin = text; 
                        pin = pin.trim().split("\\r?\\n")[0].trim();
                        // The field is filled only while PhoneService.connectionLost is set and
                        // the verification screen exists with its code field and is not finishing.
                        if(PhoneService.connectionLost)
                        {
                            if(SmsCodeVerify.current!=null && SmsCodeVerify.current.codeField!=null && !SmsCodeVerify.current.isFinishing())
                            {
                               SmsCodeVerify.current.codeField.setText(pin);
                            }
                        }
                    }
                    
                    break;

                case CommonStatusCodes.TIMEOUT:
                    // Waiting for SMS timed out
                    AppCore.getSettings().logMessage(2, "WARNING, MySMSBroadcastReceiver TIMEOUT");
                    break;
            }
        } 
    }
}
