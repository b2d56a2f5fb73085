package tunnel;

import app.tunnel.CallSession;
import app.tunnel.CallSession2;
import voip.SipEngine;

/** The phone-level view of the running SIP session that PhoneService drives (SipStack.phone). */
public final class SipPhone
{
	public final CallSession2 stack;
	public SipEngine engine;

	public SipPhone(CallSession2 stack)
	{
		this.stack = stack;
		this.engine = new SipEngine(stack);
	}

	/** True when the server or account name differs from the ones the session runs with. */
	public boolean credentialsChanged(String server, String account)
	{
		return !stack.serverAddress.equalsIgnoreCase(server == null ? "" : server.trim())
				|| !stack.getUsername().equals(account == null ? "" : account.trim());
	}

	/** Makes the next start register anew (a fresh Call-ID and credentials). */
	public void prepareRestart()
	{
		stack.regCallId = "";
		stack.Y0();
	}

	public int getCallCounter()
	{
		return stack.getCallCounter();
	}

	public void waitFor(int ms)
	{
		stack.d3(ms);
	}

	/** Saves the account values the session holds back to the settings (mode 1: on stop). */
	public void saveSettings(int mode)
	{
		stack.commit();
	}

	/** An extra header for the requests of a line, e.g. "X-Profile: url". */
	public void setCallSendHeader(int line, String header)
	{
		stack.w2(line, header);
	}

	/** Accepts a presence subscription from number: it is recorded as allowed. */
	public void acceptPresence(String number)
	{
		stack.s2("presence_allowed_" + number, "1");
	}
}
