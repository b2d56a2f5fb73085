package app.tunnel;

/** A hold-off timer: allowed once delayMillis have passed since it was created or last marked. */
public class PendingOpen
{
	public final AppConfig config;
	public final int delayMillis;
	public final String name;
	public long markedAt = AudioSettings.now();

	public PendingOpen(AppConfig config, int delayMillis, String name)
	{
		this.config = config;
		this.delayMillis = delayMillis;
		this.name = name;
	}

	public boolean isAllowed()
	{
		return AudioSettings.now() - markedAt >= delayMillis;
	}

	public void mark()
	{
		markedAt = AudioSettings.now();
	}
}
