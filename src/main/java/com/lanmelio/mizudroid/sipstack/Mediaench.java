/*
 * Loads the speex_jni native library on its own thread and exposes Speex audio processing and a
 * volume check through JNI. A later instance starts no thread once any instance has reached state
 * 1 or higher. run calls loadLibrary and then idles until stopRequested is set. speexInit,
 * speexProcess and checkVolume stop early until state reaches 3, and a failed load also turns off
 * native audio in the owner's settings.
 */
package com.lanmelio.mizudroid.sipstack;

import android.os.SystemClock;

import app.tunnel.AppConfig;

public class Mediaench extends Thread {


	public AppConfig owner=null;
	public int index;
	public volatile boolean stopRequested;

	/**
	 * Shared by all instances and only ever raised, through setState.
	 */
	public static int maxState=0;
	// 1 = loading, 2 = failed or disabled, 3 = loaded
	public int state=0;

	public static long loadStartMillis=0;
	
	public static boolean volumeChecked=false;
	
	public final void setState(int state) {
		this.state = state;
		if (state>maxState) {
			maxState=state;
		}
	}

	public final void log(String s) {
		// Output goes out only at log level 5 or above, with the index added, e.g. "x [mediaench
		// 0]".
		if (owner!=null && owner.logLevel>=5) {
			StringBuilder builder = new StringBuilder(s).append(" [mediaench ");
			owner.log(5, builder.append(Integer.toString(index)).append("]").toString(), false);
		}
	}
	
	public Mediaench(AppConfig owner1,int index1,boolean allowenabled) {
		  try {
			owner = owner1;
			index = index1;
			if (index<0) index=0;

			if (maxState<1 && allowenabled) {
				this.start();
			}	  
		  } catch (Throwable e) {
			  owner.logException(3,"mediaench.ctor",e); 
		  }
		  
	}


	
	@Override
	public final void run() {
		try {
			owner.onThreadStart("mediaench");
			owner.markPoint("mediaench1");
			if (owner.traceLevel>=5) log("EVENT,mediaench thread start");

				int r = loadLibrary();

				// A positive result counts as success and logs a fixed 0; failure logs the code,
				// which is -11, -1 or -3.
				if (r>0) {
					if (owner.traceLevel>=5) log("EVENT,mediaench thread stop with succ "+Integer.toString(0));
				}
				else {
					if (owner.traceLevel>=5) log("EVENT,mediaench thread stop with fail "+Integer.toString(r));
				}
		} catch (Throwable e) {
			try {
				owner.logException(3,"mediaench.run",e); 
			} catch (Throwable e2) { AppConfig.logFatal("FATALCATCH: gf45t44"); return; }
		}
		// After the load attempt the thread keeps running, checking stopRequested every 100 ms; an
		// interrupt ends the loop through the catch.
		try {
			owner.markIdle("mediaench122");
			while(!stopRequested)
				Thread.sleep(100);
		} catch (Throwable e) { }
	} 

	
	/**
	 * Synchronized so that two calls on one instance cannot both start a load. It returns 1 when
	 * loaded, -11 when native libraries are disabled, -1 when state is already 1 or 2, and -3 when
	 * the load throws.
	 */
	public final synchronized int loadLibrary() {
		try {
			if (AppConfig.allowNativeLibs==0) {
				setState(2); return -11;
			}
			
			if (state>=3) return 1;
			if (state>=1) return -1;

			Mediaench.loadStartMillis = SystemClock.elapsedRealtime();
			setState(1);
			
			System.loadLibrary("speex_jni");

			state=3;
			return 1;
		} catch (Throwable e) {
			owner.logException(3,"mediaench.loadlib "+Integer.toString(1),e); 
			setState(2);
			// The off marker is set and saved only while it is still 0, so an earlier value is
			// kept; useNativeAudio is cleared on every failure.
			if (owner.nativeAudioOffAt==0) {
				owner.nativeAudioOffAt=7;
				owner.saveSetting("usenativeaudioturnedoffat",owner.nativeAudioOffAt);
			}
			owner.useNativeAudio=0;
			return -3;
		}
	}

	
	public final void checkVolume() {
		try {
			// Once the flag is set, later calls return at once unless volumeCheckLevel is 2 or
			// more. Because the flag is set before the state check, a call made before the library
			// has loaded still uses up that one attempt.
			if (Mediaench.volumeChecked && AppConfig.volumeCheckLevel<2)  return;			
			Mediaench.volumeChecked=true;
			if (state<3)  return;
			
			if (AppConfig.volumeCheckLevel<1) return;
			
			Mediaench.GAudioCheckVolume(0);
		
		} catch (Throwable e) { }
	}

	
	// Speex processing

	public final int speexInit(int apmPtr,int sample_rate, int channels, int frame_size, int denoise, int agc, float agc_level, int vad, int agc_max_gain) {
		try {
			// Returns 0 when the library is not loaded or the native call throws.
			if (state<3) return 0;

			if (state<3) return 0;
			
			return GMizuSpeexInit(apmPtr,sample_rate, channels, frame_size, denoise, agc, agc_level, vad, agc_max_gain);
		} catch (Throwable e) { owner.logException(3,"mediaench.SpeexInit",e); return 0; }
	}

	/**
	 * Unlike speexInit, this has no catch, so errors from the native call reach the caller.
	 */
	public final int speexProcess(int apmPtr, byte rx_buf[], int frameCount, byte tx_buf[], int offset) {
		if (state<3) return 0;
		
		if (state<3) return 0;

		return GMizuSpeexProcess(apmPtr, rx_buf, frameCount, tx_buf, offset);
	}
	
	// JNI

		 public static native int GAudioCheckVolume(int inst);
		

		 public static native int GDestroy(int instid);

		 public static native int GMizuSpeexInit(int apmPtr,int sample_rate, int channels, int frame_size, int denoise, int agc, float agc_level, int vad, int agc_max_gain);
		 public static native int GMizuSpeexProcess(int apmPtr, byte rx_buf[], int frameCount, byte tx_buf[], int offset);
		 public static native int GMizuSpeexDestroy(int apmPtr);

}
