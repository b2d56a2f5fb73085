package app.tunnel;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import app.audio.AudioPlatform;

/**
 * Audio focus from API 26 on, where a focus request carries the stream's attributes.
 */
@TargetApi(26)
public final class AudioFocusApi26 extends AudioPlatform
{
	public AudioManager am = null;
	public AudioSettings engine = null;
	public AudioFocusRequest focusRequest = null;

	@Override
	public void configureAudio(AudioSettings engine, AudioManager am)
	{
		this.engine = engine;
		this.am = am;
	}

	@Override
	public void setStreamType(int streamType)
	{
		if (focusRequest != null) return;
		if (engine != null) engine.log(5, "EVENT,set audio focus 26", false);
		AudioAttributes attributes = new AudioAttributes.Builder().setLegacyStreamType(streamType).build();
		focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
				.setAudioAttributes(attributes)
				.setOnAudioFocusChangeListener(focusListener)
				.build();
		try {
			am.requestAudioFocus(focusRequest);
		} catch (Exception e) { }
	}

	@Override
	public void reset()
	{
		if (focusRequest == null) return;
		try {
			am.abandonAudioFocusRequest(focusRequest);
		} catch (Exception e) { }
		focusRequest = null;
	}

	public AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange)
		{
			AudioSettings engine = AudioFocusApi26.this.engine;
			if (engine != null) engine.log(5, "EVENT, Focus changed " + Integer.toString(focusChange), false);
		}
	};
}
