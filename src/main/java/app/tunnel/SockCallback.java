package app.tunnel;

/** Receiver of the result of a queued socket operation. */
public interface SockCallback
{
}
