/*
 * Plain holder for one queued log line: code, text and urgent flag.
 */
package app.tunnel;

public final class LogEntry
{
	public int code;
	public String text;
	public boolean urgent;
}
