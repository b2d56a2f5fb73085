/*
 * Runnable that finishes the currently tracked Call activity, but only if one exists and is not
 * already finishing, and logs any error instead of throwing it.
 */
package com.lanmelio.mizudroid.app;

import app.log.AppCore;

public final class CloseCallTask implements Runnable{	  
	@Override
	public void run() {
      try {
        if( Call.activeInstance!=null && !Call.activeInstance.isFinishing()) 
        {
          AppCore.getInstance().log(3,"EVENT, call finishing activity due to incoming video call handling");
          Call.activeInstance.finish();
        }
      } catch (Throwable e) {
        AppCore.getInstance().logError(2,"phoneservice closecall handler inner run", e);
      }
  }
}
