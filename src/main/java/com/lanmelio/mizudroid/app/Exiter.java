/*
 * Closes itself as soon as it is created, logging the event first; any failure during creation is
 * logged instead of crashing.
 */
package com.lanmelio.mizudroid.app;

import android.app.Activity;
import android.os.Bundle;

import app.log.AppCore;

public class Exiter extends Activity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
	{
		try
		{
		    super.onCreate(savedInstanceState);		
			AppCore.getInstance().log(2, "EVENT, Exiter onCreate and finish");
			finish();
		}
		catch (Throwable e) 
		{
			AppCore.getInstance().logException(2, "create Exiter", e);	
		}
	}
}
