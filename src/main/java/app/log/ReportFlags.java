package app.log;

/**
 * Process-wide flag: DialpadFragment sets exiting when the dial pad is destroyed.
 */
public final class ReportFlags {
    public static volatile boolean exiting;
}
