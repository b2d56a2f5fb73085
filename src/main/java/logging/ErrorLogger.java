package logging;

import app.log.AppCore;

/**
 * Logs a caught exception with the step it happened at: the text, the step number and the suffix
 * make the message, e.g. "phoneservice PutCallNotifications (22)".
 */
public class ErrorLogger {

    public static void logException(int step, StringBuilder text, String suffix, AppCore core, int level, Throwable e) {
        text.append(step).append(suffix);
        core.logException(level, text.toString(), e);
    }
}
