package opus;

import app.tunnel.AppConfig;
import app.tunnel.AppendHelper;

public final class CallLog {
	/** Appends value to text and logs the whole text with the exception. */
	public static void appendAndLog(int value, StringBuilder text, AppConfig session, int level, Throwable e) {
		session.logException(level, AppendHelper.appendInt(value, text), e);
	}
}
