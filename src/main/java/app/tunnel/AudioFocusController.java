/*
 * Claims audio focus for one stream on the platform AudioManager and gives it back, as the
 * AudioPlatform implementation. configureAudio must run first so the manager and logging engine
 * are set. setStreamType then acquires focus and reset undoes it, and bFocusSet turns repeat calls
 * into no-ops until the other one runs. Each platform call sits in its own try block, so one
 * failing call does not skip the rest.
 */
package app.tunnel;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.media.AudioManager;
import android.os.Build;

import app.audio.AudioPlatform;

@TargetApi(8)
public final class AudioFocusController extends AudioPlatform
{
	public AudioManager am = null;
	public boolean bFocusSet = false;
	public AudioSettings engine = null;
	public int focusType = 0;
	
	@Override
    public void configureAudio(AudioSettings engine, AudioManager am)
    {
		this.engine = engine;
		this.am = am;
    }
    
	@Override
	public void setStreamType(int streamType) 
	{
		if(bFocusSet==false)
		{
			AudioSettings engine = this.engine;
			if(engine!=null) engine.log(5, "EVENT,set audio focus 8", false);
			
			try{
				am.registerMediaButtonEventReceiver((ComponentName) null);
			}catch(Exception e) { }				
			
			try{
				// The stream is remembered so that reset un-solos the same one; solo is applied
				// only below Android M.
				focusType = streamType;
				
				if(AudioSettings.sdkVersion < Build.VERSION_CODES.M) am.setStreamSolo(streamType, true);					
			}catch(Exception e) { }

			try{
				// Transient gain is requested, with focusListener as the callback that
				// abandonAudioFocus later releases.
				am.requestAudioFocus(
																focusListener,
																streamType,	//stream
																AudioManager.AUDIOFOCUS_GAIN_TRANSIENT); //duration hint
			}catch(Exception e) { }

			bFocusSet = true;
		}
	}
	
	@Override
	public void reset()
	{
		if(bFocusSet)
		{
			try{
				am.unregisterMediaButtonEventReceiver((ComponentName) null);
			}catch(Exception e) { }

			try{
				if(AudioSettings.sdkVersion < Build.VERSION_CODES.M) am.setStreamSolo(focusType, false); 					
			}catch(Exception e) { }

			try{
				am.abandonAudioFocus(focusListener);
			}catch(Exception e) { }
			
			try{//call last
				bFocusSet = false;
			}catch(Exception e) { }			
		}
	}
	
	/**
	 * The listener only logs focus changes; it never pauses or resumes audio.
	 */
	public AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
	  @Override
	  public void onAudioFocusChange(int focusChange)
	  {
		try{
			AudioSettings engine = AudioFocusController.this.engine;
			if(engine!=null) engine.log(5, "EVENT, Focus changed", false);									
		}
		catch(Exception e) { }		  
	  }
	};
}
