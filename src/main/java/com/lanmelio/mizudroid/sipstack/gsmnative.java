/*
 * Wraps a native GSM codec from the gsm_jni library. Each instance works as either an encoder or a
 * decoder, set by init. init must succeed first: encode and decode check the initialized flag and
 * the mode, reject input lengths outside their range, call the native routine, and reject output
 * lengths outside its range. Failures are logged through the AppConfig agent and returned as 0.
 */
package com.lanmelio.mizudroid.sipstack;

import app.tunnel.AppConfig;

public class gsmnative
{
	
	public gsmnative(AppConfig uagent)
	{
		agent = uagent;
	}

	public final boolean init (boolean isenc)
	{
		try {
			encoder = isenc;
			System.loadLibrary("gsm_jni");
			int res = 0;
			if (encoder)
				res = initex(1);
			else
				res = initex(0);
			// A positive initex result means success. Any other value leaves initialized false, so
			// later encode and decode calls return 0.
			if (res>0)
			{
				initialized=true;
				agent.logMessage(3, "EVENT,gsm init ok", false);
			}
			else
				agent.logMessage(2, "ERROR,gsm init failed", false);		
		}
		catch (Exception e)
		{ agent.oa(3,"gsm", e);}
		return initialized;
	}
	
	public final int encode(byte[] inData, int inLength, byte[] outData)
	{
		try {
			if (!initialized)
			{
				agent.logMessage(3, "ERROR,gsm using unitialized codec  on encode", false);
				return 0;
			}
			if (!encoder)
			{
				agent.logMessage(3, "ERROR,gsm using encoder on decoder codec", false);
				return 0;
			}
				
			// PCM input must be 320 to 9000 bytes. For example, 319 bytes is rejected before
			// native code runs.
			if (inLength < 320 || inLength > 9000)
			{
				agent.logMessage(3, "ERROR,invalid pcm to gsm packet length " + Integer.toString(inLength), false);
				return 0;
			}
				
			int datalength = encodeex(inData, inLength, outData);
			// Native output outside 32 to 9000 bytes counts as a failure. The caller gets 0, the
			// same value as for the checks above.
			if (datalength < 32 || datalength > 9000)
			{
				if (outData!=null)
					agent.logMessage(3, "ERROR,invalid pcm to gsm packet length2 " + Integer.toString(datalength)+ " "+Integer.toString(outData.length), false);
				else
					agent.logMessage(3, "ERROR,invalid pcm to gsm packet length2 " + Integer.toString(datalength), false);
				return 0;
			}

			if (datalength >= 0) return datalength;
		}
		catch (Exception e)
		{ agent.oa(3,"gsmencode", e);}
		return 0;
	}

	public final int decode(byte[] inData, int inLength, byte[] outData)
	{	
		try {
			if (!initialized)
			{
				agent.logMessage(3, "ERROR,gsm using unitialized codec on decode", false);
				return 0;
			}
			if (encoder)
			{
				agent.logMessage(3, "ERROR,gsm using decoder on encoder codec", false);
				return 0;
			}

				
			// Decode mirrors encode: it takes 32 to 3000 bytes of GSM input and expects 320 to
			// 9000 PCM bytes back.
			if (inLength < 32 || inLength > 3000)
			{
				agent.logMessage(3, "ERROR,invalid gsm to pcm packet length " + Integer.toString(inLength), false);
				return 0;
			}
				
			int datalength = decodeex(inData, inLength, outData);
			if (datalength < 320 || datalength > 9000)
			{
				if (outData!=null)
					agent.logMessage(3, "ERROR,invalid gsm to pcm packet length 2 " + Integer.toString(datalength)+ " "+Integer.toString(outData.length), false);
				else
					agent.logMessage(3, "ERROR,invalid gsm to pcm packet length 2 " + Integer.toString(datalength), false);
				return 0;
			}

			if (datalength >= 0) return datalength;
			}
			catch (Exception e)
			{ agent.oa(3,"gsmdecode", e);}
			return 0;
	}

	private native int initex(int isenc);
	private native int encodeex(byte[] inData, int inLength, byte[] outData);
	private native int decodeex(byte[] inData, int inLength, byte[] outData);

	public AppConfig agent;
	/**
	 * init overwrites this default, so the mode follows the last init call.
	 */
	public boolean encoder = true;
	public boolean initialized = false;

}
