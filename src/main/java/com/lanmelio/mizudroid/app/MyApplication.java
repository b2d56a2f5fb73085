/*
 * Application class that, at process start, can turn on StrictMode defaults, installs a logging
 * default exception handler, and stores the application context in static fields shared with
 * AudioSettings. Each step in onCreate sits in its own try, so a failure in one still lets the
 * next run.
 */
package com.lanmelio.mizudroid.app;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import tunnel.AudioSettings;

public class MyApplication extends MultiDexApplication{
    /**
     * Null until onCreate has run; getAppContext returns this field.
     */
    public static Context appContext;    
    public static Context context;
    
    public GlobalExceptionHandler exceptionHandler = new GlobalExceptionHandler();
    
    public MyApplication() {        
       if (AudioSettings.strictModeEnabled) 
		   StrictMode.enableDefaults(); 
    }
    
    
    public static Context getAppContext() {
        return MyApplication.appContext; 
    }

    
    @Override
    public void onCreate() {
    	try
    	{
    		super.onCreate();
        } catch (Throwable ex) {
          Log.e("MizuDroid", "ERROR, catch on on create 1: ", ex);
        }

    	try
    	{        
    		Thread.getDefaultUncaughtExceptionHandler();
    		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        } catch (Throwable ex) {
          Log.e("MizuDroid", "ERROR, catch on on create 2: ", ex);
        }
    	
    	try
    	{
            AudioSettings.appContext = MyApplication.appContext = MyApplication.context = getApplicationContext();
        } catch (Throwable ex) {
          Log.e("MizuDroid", "ERROR, catch on on create 3: ", ex);
        }
    	
    }

}
