package com.lanmelio.mizudroid.sipstack;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import app.log.AppCore;
import app.tunnel.AppConfig;
import app.tunnel.CallSession;
import app.tunnel.CallSession2;
import app.webphone.WebphoneHelper;

/**
 * Thin facade over a CallSession2; nearly every method returns false, 0, -1 or "" instead of
 * throwing when stack, stack.E or stack.q0 is null.
 */
public final class SipStack
{
	/**
	 * Set only by the no-argument constructor, and cleared by stop() only while it still points at
	 * this object.
	 */
	public static SipStack instance;
	public CallSession2 stack = null;
	public Context context = null;
	public AppConfig userAgent = null;
	public WebphoneHelper queue = null;
	/** The same session as stack, under the names other screens use. */
	public CallSession2 session = null;
	public CallSession2 callSession = null;
	public CallSession2 sipApi = null;
	public tunnel.SipPhone phone = null;
	public voip.SipEngine engine = null;

	
	public SipStack()
	{
		super();
		instance = this;
		AppConfig.sE = false;
	}
	
	/**
	 * Leaves the static instance untouched, so SipStack.instance may point at another object or be
	 * null.
	 */
	public SipStack(Context context)
	{
		super();
		this.context = context;
	}

	public final boolean isSupported()
	{
		return false;
	}

	/** Starts the SIP Stack
	* @return true if the SIP Stack started successfully */
	public final boolean start()
	{
		// The stack and its AppConfig are created on first start and reused afterwards; N1 is
		// stamped with the calling thread's id on every start. Only a thrown Throwable makes this
		// return false.
		try {
		if (stack == null) stack = new CallSession2(context, this);
		session = callSession = sipApi = stack;
		if (phone == null) phone = new tunnel.SipPhone(stack);
		engine = phone.engine;
		if (stack.E == null)
		{
			stack.E = new AppConfig(context, this);
			stack.E.i0(stack);
		}
		stack.E.N1 = Thread.currentThread().getId();
		userAgent = stack.E;
		stack.I2(false);
		return true;
		}
		catch (Throwable t){ log(1, "SIPStack Start");}
		return false;
	}
	
	/** Stops the SIP Stack */
	public final void stop(boolean wait_for_exit)
	{
		try {
			if (stack == null) return;
			// Raises k1 to at least 1 before K2 is called; a larger value is left as it is.
			if (CallSession2.k1 < 1) CallSession2.k1 = 1;
			// Passes 2 when the caller wants to wait for exit, 0 otherwise.
			stack.K2(wait_for_exit ? 2 : 0);
			userAgent = null;
			if (instance == this) instance = null;
			}
			catch (Throwable t){ }
	}
	
	/** Waits the SIP Stack to become stopped/unitialized
	 * @return true if the SIP Stack is stopped */
	public final boolean waitFor()
	{
		try {
			if (stack == null) return false;
			// Returns false without waiting when start() was never called.
			return stack.d3(3000);
			}
	    	catch (Throwable t){ log(2, "SIPStack WaitFor");}
		return false;
	}

	public final boolean hasCallState(int state)
	{
		if (stack == null) return false;
		if (stack.a(state, -1, 0, -2, -2)) return true;
		return false;
	}
	
	public final boolean isLineBusy(int lineid)
	{
		if (stack == null) return false;
		if (stack.M1(lineid)) return true;
		return false;
	}
	
	
	/** Authenticates the user
	* @param username, the username used to authentication
	* @param password, the password used to authentication
	* @return true if the username is logged in OK, false otherwise */
	public final boolean authenticate(String username, String password)
	{
		return AppCore.w0().A2(username, password);
	}
	
	/** Accept a specified pending call on a specified line. 
	 * @param lineid the call will be accepted on this line.
	 * @return true if the operation succeeds */
	public final boolean connect(int callid, int lineid)
	{
		if (stack == null) return false;
		return stack.c3(callid, lineid, "", -2);
	}
	
	/** Dial the specified number on a specified line. 
	* @param lineid, the line to use.
	* @param extension the extension to call
	* @param media the call media. "video" is just a legacy, use APIVideocall!
	* @return true if the operation succeeds */
	@Deprecated
	public final boolean dial(int lineid, String extension, int media)
	{
		if (stack == null) return false;
		
		if (media==1) 
		{
			AppConfig.x4().logMessage(2, "ERROR, use the API VideoCall!", false);
			return false;
		}
		
		return stack.k(lineid, extension, media);
	}
	
	/** Disconnect all pending and/or connected call on the specified line. 
	 * @param lineid the lineid.
	 * @return true if the operation succeeds */
	public final boolean hangup(int lineid, String msg)
	{
		try {
		if (stack == null) return false;
		return stack.P0(lineid, msg);
		}
		catch (Throwable t){ log(2, "SIPStack Hangup");}
		return false;
	}
	
	/** Checks whether the peer of the current (or else the default) line runs the same SIP stack */
	public final boolean isPeerSameVendor()
	{
		if (stack == null) return false;
		boolean result = false;
		try {
		if (stack.E != null && stack.q0 != null)
		{
			if (stack.E.Wl >= 5) stack.N3(5, "EVENT,apicall API_PeerIsAcme " + Integer.toString(-1));
			int lineid = stack.L;
			// A line id of 0 or below is looked up as -1, and a missing line falls back to the -1
			// lookup before giving up with false.
			CallSession line = stack.q0.h0(lineid <= 0 ? -1 : lineid, false);
			if (line == null)
			{
				if (stack.E.Wl >= 4) stack.N3(4, "WARNING,No such line " + Integer.toString(-1) + ". checking the default");
				line = stack.q0.h0(-1, false);
				if (line == null)
				{
					if (stack.E.Wl >= 2) stack.N3(2, "WARNING,No such line " + Integer.toString(-1));
					return result;
				}
			}
			result = line.I1();
		}
		}
		catch (Throwable t){ stack.E.oa(1, "API_PeerIsAcme", t);}
		return result;
	}
	
	public final boolean playFile(String filename, boolean close)
	{
		if (stack == null) return false;

		int step = 1;
		try {
			// With close false this stops and releases any current playback, and succeeds even
			// when nothing is playing; with close true it starts filename.
			if (!close) {
				if (stack.E.Wl >= 5) stack.N3(5, "EVENT,stop file playback " + filename);
				
				if (stack.T0 == null) return true;
				
				try { stack.T0.stop(); } catch (Throwable e) { }
				try { stack.T0.release(); } catch (Throwable e) { }
				
				stack.T0 = null;
				return true;
			}
			
			//else (close)
			
			if (filename.length()<1) 
			{
				if (stack.E.Wl >= 3) stack.N3(3, "WARNING,play file null file name");
				return false;
			}
			if (stack.E.Wl >= 5) stack.N3(5, "EVENT,play file " + filename);

			
			// A previous player is stopped and released before a new one replaces it in T0, so at
			// most one is held.
			if (stack.T0 != null) 
			{
				try { stack.T0.stop(); } catch (Throwable e) { }
				try { stack.T0.release(); } catch (Throwable e) { }
				stack.T0 = null;
			}
			// step records the last stage reached, so the error log shows where a failure
			// happened, e.g. "(5)" when MediaPlayer.create threw.
			step = 3;
			Uri url = Uri.parse(filename);

			step = 4;
			if (url == null) 
			{
				if (stack.E.Wl >= 3) stack.N3(3, "WARNING,play file cannot create file uri for " + filename);
				return false;
			}
		
			step = 5;
			stack.T0 =  MediaPlayer.create(stack.o3(), url);
			if (stack.T0 == null) return false;

			step = 6;
			stack.T0.setAudioStreamType(AudioManager.STREAM_MUSIC);
			step = 7;
			stack.T0.setLooping(false);
			step = 8;
			stack.T0.start();
			
			return true;
		}
		catch (Throwable t) { stack.E.oa(3, "API_PlayFile (" + step + ")", t); }
		
		return false;
	}
	
	public final void setBluetooth(boolean on) 
	{
		try {
		if (stack == null ||stack.E == null) return;
		stack.E.logMessage(5, "EVENT,apicall SetBluetooth " + (on ? "true" : "false"), false);
		
		// Turning on sets k9 to 8 unless it is already 10; turning off drops any value of 8 or
		// more to 4. With k9 = 10, on keeps 10, isBluetoothOn() reports true, and off then sets 4.
		if (on)
		{
			if (stack.E.k9 != 10)
				stack.E.k9 = 8;
		}
		else
		{
			if (stack.E.k9 >= 8)
				stack.E.k9 = 4;
		}
		}
		catch (Throwable t){ log(2, "SIPStack SetBluetooth");}
	}
	
	public final boolean isBluetoothOn()
	{
		if (stack == null || stack.E == null) return false;
		
		// Both 8 and 10 count as on.
		if (stack.E.k9 >= 8) return true;
		return false;
	}
	
	public final void addLogEntry(String msg)
	{
		synchronized (AppCore.S) 
		{
			// The list is emptied whole once it holds more than 390000 entries, so it never
			// exceeds 390001: an add at 390000 gives 390001, and the next add clears it and gives
			// 1.
			if (AppCore.S.size() >390000)	AppCore.S.clear();
			AppCore.S.add(msg);		
		}
	}
	
	public final AppConfig getAgent()
	{
		// With a stack present, its AppConfig is created lazily and userAgent is not updated;
		// without one, a separate cached AppConfig is built with a null stack.
		if (stack != null)
		{
			if (stack.E != null) return stack.E;

			stack.E = new AppConfig(context, this);
			stack.E.N1 = Thread.currentThread().getId();
			stack.E.i0(stack);
			return stack.E;
		}

		if (userAgent != null) return userAgent;

		userAgent = new AppConfig(context, this);
		userAgent.N1 = Thread.currentThread().getId();
    	userAgent.i0(stack);
	    return userAgent;
	}
	
	public final WebphoneHelper getQueue()
	{
		if (queue!=null) return queue;
		// Built from whatever stack is set at the first call and never rebuilt if stack changes
		// later.
		queue = new WebphoneHelper(stack, 6);
		return queue;
	}
	
	public final void logMessage(String msg, int level)
	{
		AppCore.w0().U1(msg, level);		
	}
	
	public final void log(int level, String msg)
	{
		try {
			AppCore.w0().T1(level, msg);
			// The Android log line is written whether or not AppCore logging throws.
			Log.v("AJVoIP", msg);
		}
		catch (Throwable t){ Log.v("AJVoIP", msg);}
	}
	
	/** Sends the specified request to the specified destination
	 * @param dest the destination
	 * @param msgstr the request to send
	 * @return true if successfully sent */
	public final boolean sendRequest(int dest, String msgstr)
	{
		if (stack == null) return false;
		
		return stack.B(dest, msgstr);
	}
	
	public final boolean isVoipAvailable()
	{
		if (stack == null || stack.E == null) return false;
		if (stack.E == null) return false;
		return stack.E.isVoipReady();
	}
	
	/** Returns true if this account is idle */
	public final boolean isIdle()
	{
		try {
		if (stack == null || stack.E == null) return false;
		return stack.E.V7();
		}
		catch (Throwable t){ log(2, "SIPStack IsIdle");}
		return false;
	}
	
	/** Returns the current count of connected call(s) on this account
	 * @return the current count of connected call(s) on this account */
	public final int getConnectedCallCount()
	{
		try {
		if (stack == null || stack.q0 == null) return 0;
		return stack.q0.R();
		}
		catch (Throwable t){ log(2, "SIPStack GetCurrentConnectedCallCount");}
		return 0;
	}
	
	public final void reset()
	{
		if (stack == null || stack.E == null) return;
		stack.Y0();
	}
	
	public final int isInCall()
	{			
		try {
		if (stack == null || stack.q0 == null) return 0;
		
		return stack.X0();
		}
		catch (Throwable t){ log(2, "SIPStack IsInCall");}
		return 0;
	}

	/** Sets/unsets the idle state of this account.
	 * @param isIdle true to set the account to idle, false to set not-idle. */
	public final boolean setIdle(boolean isIdle)
	{
		try {
		if (stack == null || stack.E == null) return false;
		return stack.E.ob(isIdle, 10, true);
		}
		catch (Throwable t){ log(2, "SIPStack SetIdle");}
		return false;
	}
	
	/** Enables autorecall
	* @return true if successfull. */
	public final boolean enableAutorecall()
	{
		if (stack == null || stack.E == null) return false;
		return stack.w2(-1, "X-Autorecall: yes");
	}	
	
	public final boolean selectLine(int id)
	{
		if (stack == null) return false;
		return stack.U0(id);
	}
	
	public final int shouldReset()
	{
		try {
		if (stack == null) return 0;
		return stack.D2();
		}
		catch (Throwable t){ log(2, "SIPStack ShouldReset");}
		return 0;
	}
	
	public final boolean setSpeakerMode(boolean on)
	{
		try {
		if (stack == null || stack.E == null) return false;
		return stack.y2(on);
		}
		catch (Throwable t){ log(2, "SIPStack SetSpeakerMode");}
		return false;
	}
	
	/** Registers this user
	 * @param username, your username
	 * @param password, your voip password
	 * @param registrar, the registrar
	 * @return true if the registering started, false otherwise.  */
	public final boolean register(String username, String password, String registrar)
	{		
		if (stack == null) return false;
		// R is reset to 0 even when the nB check below then rejects the registration.
		if (stack.E != null) stack.E.R = 0;
		if (AppConfig.nB==0 || AppConfig.nB==2) return false;

		return stack.U1(1, username, password, registrar, -1);
	}
	
	/** De-registers your account from the voip server
	 * @return true on success, false otherwise. */
	public final boolean unregister()
	{
		try {
		if (stack == null) return false;
		return stack.W2("", "", 0, -1);
		}
		catch (Throwable t){ log(2, "SIPStack Unregister");}
		return false;
	}
	
	
	/** Checks the connection */
	public final void checkConnection()
	{
		try {
		if (stack == null) return;
		stack.r();
		}
		catch (Throwable t){ log(2, "SIPStack API_CheckConnection");}
	}
	
	public final int getPushState()
	{
		try {
		if (stack == null) return -1;
		
	    if (stack.E != null)
	    {
			int state = stack.E.readPushState(false);

			if (stack.E.Wl >= 5) stack.E.ka("apireq1 " + AppConfig.s(false) + " " + AppConfig.formatInt(state));
			return state;
	    }
		}
		catch (Throwable t){ log(2, "SIPStack API_GetPushNotificationsEx");}
		return -1;
	}

	/** Sets the push notification state
	 * @param pushstate the new pushstate. You can see the current state with SipStack.getPushState
	 * @param clientid the push client id / token
	 * @return true if the pushstate was set */
	public final boolean setPushNotifications(int pushstate, String clientid)
	{
		try {
			if (stack == null || stack.E == null) return false;

			// While useFcm is below 1, push state cannot be changed and the call always fails.
			if (AppConfig.useFcm < 1) {stack.E.f9("EVENT,push "+stack.E.rk); return false;}

			if (stack.E.Wl>= 5) stack.E.logMessage(5, "EVENT,apicall API_SetPushNotifications " + Integer.toString(pushstate) + " / " + clientid + " /  / ", false);
		
			int oldpushstate = AppConfig.storedPushState;
			int oldvoipstate = stack.E.getReachState();
			int newpushstate = pushstate;
			
			// A requested state outside 0..3 falls back to storedPushState; the call fails only if
			// that stored value is itself outside -1..3.
			if (newpushstate <0 || newpushstate >3) newpushstate = oldpushstate;
			if (newpushstate <-1 || newpushstate >3)
			{
				if (stack.E.Wl>= 5) stack.E.logMessage(5, "WARNING,invalid push state " + Integer.toString(newpushstate), false);
				return false;
			}

			pushstate = newpushstate;
			stack.E.Sl = true;
		
			if (clientid==null) clientid="";
			// A token of 1 to 3 characters is logged and discarded; a null token is treated as
			// empty.
			if (clientid.length()>0 && clientid.length()<4)
			{
				if (stack.E.Wl>= 5) stack.E.logMessage(5, "WARNING,invalid clientid / token: " + clientid, false);
				clientid="";
			}

			String packagename ="";
			if (packagename.length()>0 && packagename.length()<3)
			{
				if (stack.E.Wl>= 5) stack.E.logMessage(5, "WARNING,invalid packagename: " + packagename, false);
			}
			if (packagename.length()>0 && packagename.charAt(packagename.length()-1)==';') packagename = packagename.substring(0,packagename.length()-1);

			// State 1 is promoted to 3 when a package name and a client id are available, storedPushState is
			// not 2, and neither Ql nor Rl is 12 or 23.
			if (pushstate==1 && packagename.length()>0 && (clientid.length()>0||AppConfig.iE.length()>0) && (packagename.length()>0||stack.E.getPushPackageName(false).length()>0) && AppConfig.storedPushState!=2)
			{
				if (stack.E.Ql != 12 && stack.E.Ql != 23)
				{
					if (stack.E.Rl != 12 && stack.E.Rl != 23)
					{
						pushstate = 3;
					}
				}
			}
			
			if (packagename.length()>0 && pushstate >0 && pushstate!=2)
			{
				if (!AppConfig.jE.equals("")) {AppConfig.jE = ""; stack.s2("fcmgateway", "");}
			}

			// Values are written through s2 only when they differ from the stored ones.
			if (clientid.length()>0 && !clientid.equals(AppConfig.iE)) {AppConfig.iE = clientid;  stack.s2("fcmclientid", clientid);}
			if (packagename.length()>0 && !packagename.equals(AppConfig.pushPackageName)) {AppConfig.pushPackageName = packagename;  stack.s2("packagename", packagename);}

			if(AppConfig.storedPushState != pushstate) 
			{
				stack.E.saveSetting("note_lastpushapiset", "from " + Integer.toString(AppConfig.storedPushState)+" to "+Integer.toString(pushstate)+"  "+AppConfig.getTimestamp());
			}
			stack.E.setPushNotifications(pushstate, 5);

			if (stack.E.Wl >= 5) stack.E.logMessage(5, "EVENT,push notification fcm state set to " + AppConfig.formatInt(pushstate) + " "+ AppConfig.formatInt(stack.E.readPushState(false)), false);

			//runtime init via direct api

			if (pushstate>0 && stack.E.n2!=0 && stack.q0!=null)
			if (stack.E.Ql<10)
			{
				// oldvoipstate was read before setPushNotifications applied the new state, so each runtime init
				// fires only when getReachState moves away from 0 because of this call.
				int voipstate = stack.E.getReachState();
				if ((pushstate==1 || pushstate==2) && oldvoipstate==0 && (voipstate==1 || voipstate==3)) 
				{
					if (stack.E.Wl >= 5) stack.E.ka("runtime init via direct");
					stack.H1();
				}
				//and runtime init via gateway
				if ( (pushstate==1 || pushstate==3) && oldvoipstate==0 && voipstate>=2 && stack.E.isVoipReady() && !stack.q0.d0)
				{
						if (stack.E.Wl >= 5) stack.E.ka("runtime init via gateway");
						stack.q0.f(34, null, -1, "", "");
				}
			}

			// A positive state that still leaves getReachState below 1 is reported as failure even though it
			// was stored.
			if (pushstate>0 && stack.E.getReachState()<1)
			{
				if (stack.E.Wl>= 5) stack.E.logMessage(5, "WARNING,unable to set push", false);
				return false;
			}

			return true;
	    }
		catch (Throwable t){ log(2, "SIPStack API_SetPushNotifications");}
		return false;
	}	
	
	
	/** Queries the setting identified by the parameter "name" and returns a string representation of it
	* @param name the name of the setting to query
	* @return The value of the setting if exists, empty string otherwise.
	*/
	public final String getSetting(String name)
	{
		if (stack == null || stack.E == null) return "";
		
	    return AppCore.w0().y0(name, false);
	}

	/** Queries the property identified by the parameter "name" and returns a string representation of it
	* @param name the name of the property to query
	* @return The value of the property if exists, empty string otherwise.
	*/
	public final String getProperty(String name)
	{
		if (stack == null || stack.E == null) return "";
	    
	    return stack.t0(name);
        	
	}
	
	public final String getInfo()
	{
		if (stack == null || stack.E==null) return "";		
		return stack.b0("-1");
	} 

	public final boolean isStarted()
	{
		return stack != null && stack.running;
	}

	public final boolean isRegistered()
	{
		return stack != null && stack.isRegistered();
	}

	public final boolean isBluetoothActive()
	{
		return isBluetoothOn();
	}

	public final void logMessage(int level, String msg)
	{
		log(level, msg);
	}

	public final void prepareReconnect()
	{
		if (stack != null) stack.reconnect();
	}

	/** Prepares the audio route for a call: the speaker is off until the user turns it on. */
	public final void prepareAudio()
	{
		setSpeakerMode(false);
	}

	public final void playRecording(String filename, boolean start)
	{
		playFile(filename, start);
	}

	public final void accept(int lineid)
	{
		connect(-1, lineid);
	}

	public final void reject(int lineid)
	{
		hangup(lineid, "reject");
	}

	public final void ignore(int lineid)
	{
		hangup(lineid, "ignore");
	}

	public final boolean mute(int lineid, boolean on)
	{
		return stack != null && stack.mute(lineid, on);
	}

	public final boolean hold(int lineid, boolean on)
	{
		return stack != null && stack.hold(lineid, on);
	}

	public final boolean sendDtmf(int lineid, String digits)
	{
		return stack != null && stack.dtmf(lineid, digits);
	}

	public final void transfer(int lineid, String number)
	{
		if (stack != null) stack.transferCall(lineid, number, 0);
	}

	public final void conference(int lineid, String number)
	{
		if (stack != null) stack.conferenceCall(lineid, number, true, -1);
	}

	/** Forwards the (incoming) call on lineid to number: it is handed on as a transfer. */
	public final void forward(int lineid, String number)
	{
		if (stack != null) stack.transferCall(lineid, number, 1);
	}

	/** Sends a chat message to destination (groupMembers: the other members of a group chat). */
	public final boolean sendChat(String destination, String groupMembers, String message)
	{
		return stack != null && stack.sendMessage(destination, message);
	}
}
