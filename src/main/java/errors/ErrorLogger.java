package errors;

import app.log.AppCore;

/** Another name of logging.ErrorLogger. */
public class ErrorLogger extends logging.ErrorLogger {

    public static void logError(int step, StringBuilder text, String suffix, AppCore core, int level, Throwable e) {
        logException(step, text, suffix, core, level, e);
    }
}
