/*
 * Runnable that acts only while PhoneService.appExiting is set: it clears the flag, logs, then
 * terminates the whole process.
 */
package com.lanmelio.mizudroid.app;

import app.log.AppCore;

public final class ExitTask implements Runnable{
  @Override
  public void run() {
    if(PhoneService.appExiting)
    {
      PhoneService.appExiting = false;
      
      AppCore.getInstance().log(2,"EVENT, PhoneService HandleExit App exit, KILL main process");
      
      System.exit(0);
    }
  }
}
