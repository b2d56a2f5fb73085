package voip;

import app.tunnel.CallSession2;

/** The registration entry points the push service uses on the running session. */
public final class SipEngine
{
	public final CallSession2 stack;

	public SipEngine(CallSession2 stack)
	{
		this.stack = stack;
	}

	/** Registers again now (e.g. after a push woke the app). */
	public void apiRegister()
	{
		stack.H1();
	}

	public boolean shouldResetBeforeCall()
	{
		return stack.shouldResetBeforeCall();
	}
}
