package app.tunnel;

import android.media.AudioManager;

import app.audio.AudioPlatform;

/**
 * Below API 8 AudioManager has no audio focus; the call's stream is made the only audible one
 * instead.
 */
public final class AudioFocusLegacy extends AudioPlatform
{
	public AudioManager am = null;
	public AudioSettings engine = null;
	public boolean soloSet = false;
	public int soloStream = 0;

	@Override
	public void configureAudio(AudioSettings engine, AudioManager am)
	{
		this.engine = engine;
		this.am = am;
	}

	@Override
	public void setStreamType(int streamType)
	{
		if (soloSet) return;
		if (engine != null) engine.log(5, "EVENT,set audio solo", false);
		try {
			soloStream = streamType;
			am.setStreamSolo(streamType, true);
		} catch (Exception e) { }
		soloSet = true;
	}

	@Override
	public void reset()
	{
		if (!soloSet) return;
		try {
			am.setStreamSolo(soloStream, false);
		} catch (Exception e) { }
		soloSet = false;
	}
}
