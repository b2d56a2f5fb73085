/*
 * Runnable that uses the stored context to stop the service named by its stored intent;
 * StartOnBoot posts it 30 s after starting PhoneService when SIP is enabled but the background
 * service is not. Failures are only logged.
 */
package com.lanmelio.mizudroid.app;

import android.content.Context;
import android.content.Intent;

import app.log.AppCore;

public final class StopServiceTask implements Runnable
{
    public final Context context;
    public final Intent intent;

    public StopServiceTask(Context context, Intent intent)
    {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run()
    {
        try
        {
            context.stopService(intent);
            AppCore.getInstance().logMessage(2, "EVENT, startonboot Stop service after 30 sec because FCM is used, NOT background service");
        }
        catch (Throwable ignored)
        {
            AppCore.getInstance().logException(2, "startonboot handlerStopService inner run", ignored);
        }
    }
}
