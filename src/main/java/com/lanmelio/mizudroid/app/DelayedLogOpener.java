/*
 * Runs once, posted by LogViewer, to pause log writing and set the log queue thread's
 * view-requested flag; failures are logged.
 */
package com.lanmelio.mizudroid.app;

import app.log.AppCore;
import app.log.LogQueueThread;

public final class DelayedLogOpener implements Runnable {
		
		DelayedLogOpener() {}
		
		public void run() {
			try {				
				AppCore.logWritingEnabled = false;
	            LogQueueThread.viewRequested = true;	            	            
			} catch (Throwable e) {
				AppCore.getInstance().logException(2, "logviewer handlerOpenLog oncreate", e);
			}
		}
}
