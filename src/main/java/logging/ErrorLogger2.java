package logging;

import app.log.AppCore;

/** logging.ErrorLogger with no suffix after the step (here a request code). */
public class ErrorLogger2 extends ErrorLogger {

    public static void logError(int step, StringBuilder text, AppCore core, int level, Throwable e) {
        logException(step, text, "", core, level, e);
    }

    public static void logWithCode(int step, StringBuilder text, AppCore core, int level, Throwable e) {
        logException(step, text, "", core, level, e);
    }
}
