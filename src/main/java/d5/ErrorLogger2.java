package d5;

import app.log.AppCore;

/** Another name of logging.ErrorLogger2. */
public class ErrorLogger2 extends logging.ErrorLogger2 {

    public static void appendAndLog(int step, StringBuilder text, AppCore core, int level, Throwable e) {
        logException(step, text, "", core, level, e);
    }

    public static void report(int step, StringBuilder text, AppCore core, int level, Throwable e) {
        logException(step, text, "", core, level, e);
    }
}
