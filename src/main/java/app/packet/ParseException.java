package app.packet;

/** Bytes that cannot be read as the text or value asked for. */
public class ParseException extends Exception
{
	public ParseException(String message)
	{
		super(message);
	}
}
