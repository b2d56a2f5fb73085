/*
 * Runnable that StartOnBoot posts 15 s after a foreground start. It reads the "runservice" setting
 * and, unless the value is 2, moves the running PhoneService out of the foreground. It does this
 * only while the screen is interactive and the service instance exists.
 */
package com.lanmelio.mizudroid.app;

import android.content.Context;
import android.os.PowerManager;

import java.util.List;

import app.log.AppCore;

public final class StopForegroundTask implements Runnable
{
    @Override
    public final void run()
    {
        try
        {
            List<String> values = AppCore.settingsMap.get("runservice");
            int runService = StartOnBoot.STATE_INITIAL;
            // A missing "runservice" key leaves values null, so this throws and the exception is
            // only logged.
            String value = values.get(0);

            // runservice is a number or a yes/no style word
            if (value != null)
            {
                // Digits give their number and blank text gives -1; otherwise the first character
                // of the trimmed text decides: 't', 'y' or '1' give 1, 'f', 'n' or '0' keep 0, and
                // anything else gives -1. So "yes" gives 1, "no" 0, "Yes" -1 and " 2 " 2.
                try
                {
                    if (value.length() >= 1)
                    {
                        value = value.trim();
                        if (value.length() >= 1) runService = Integer.valueOf(value);
                        else runService = -1;
                    }
                    else runService = -1;
                }
                catch (Throwable e)
                {
                    char first = value.charAt(0);
                    if (first != 'f' && first != 'n' && first != '0')
                    {
                        if (first == 't' || first == 'y' || first == '1') runService = 1;
                        else runService = -1;
                    }
                }
            }
            else runService = -1;

            if (runService != 2)
            {
                // Checked once when the task runs; with the screen off the service stays in the
                // foreground, and nothing here posts the task again.
                if (!((PowerManager) MyApplication.appContext.getSystemService(Context.POWER_SERVICE)).isInteractive())
                {
                    AppCore.getInstance().logMessage(2, "EVENT, startonboot handlerStopForeground, skip because screen is off");
                    return;
                }

                if (PhoneService.instance == null)
                {
                    AppCore.getInstance().logMessage(2, "ERROR, startonboot handlerStopForeground, skip stop foreground service, because PhoneService instance is NULL");
                    return;
                }

                AppCore.getInstance().logMessage(2, "EVENT, startonboot handlerStopForeground, stop foreground service, move to backround");
                PhoneService.instance.removeFromForeground("startonboot handlerStopForeground");
            }
        }
        catch (Throwable ignored)
        {
            AppCore.getInstance().logException(2, "startonboot handlerStopForeground inner run", ignored);
        }
    }
}
