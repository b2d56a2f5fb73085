/*
 * Logs any uncaught exception with its stack trace under an error tag and does nothing else.
 */
package com.lanmelio.mizudroid.app;

import android.util.Log;

public final class GlobalExceptionHandler implements Thread.UncaughtExceptionHandler {
  public GlobalExceptionHandler() 
  {
  } 
  public void uncaughtException(Thread t, Throwable e)
  {        
      Log.e("MizuDroid", "ERROR, catch global exception is: ", e);
  }
}
