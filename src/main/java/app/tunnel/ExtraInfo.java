package app.tunnel;

/** Extra data handed along with a queued socket packet. */
public class ExtraInfo
{
}
