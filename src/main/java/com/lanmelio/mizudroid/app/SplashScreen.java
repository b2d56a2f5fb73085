/*
 * Full-screen splash activity. It shows a bundled drawable named "splashscreen", scaled to the
 * screen, or, when no such drawable exists, a web page from the splash_screen_uri string resource.
 * onCreate sets up the window and content, posts a finish() timer for displayTime milliseconds,
 * and posts delayTask to run startSplash 110 ms later to fill the views. Both posts go to the
 * shared handler, which onDestroy clears. While camera tracking is enabled, PhoneService.cameraOn
 * is switched on in onCreate, onResume and onRestart and off in onPause, onStop and onDestroy.
 */
package com.lanmelio.mizudroid.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.tunnel.AppConfig;

import com.tvisiavoip.android.app.R;

import app.log.AppCore;

public class SplashScreen extends MyBaseActivity
{
	public static SplashScreen instance = null;

	/**
	 * Milliseconds before the timer set in onCreate calls finish(). Overwritten from the
	 * "displaytime" extra when the starting intent carries one.
	 */
	public long displayTime = 2000;
	public String splashUri = "";
	/**
	 * Decoded once and reused by later startSplash calls; onDestroy detaches it from splashImage.
	 */
	public Bitmap splashBitmap = null;
	public ImageView splashImage = null;
	/**
	 * Created in onCreate on the main thread, so the finish timer and delayTask both run on that
	 * thread.
	 */
	public Handler handler = null;


	/**
	 * Decodes a drawable downsampled by a power of two, where each halving keeps both decoded
	 * sides above the requested ones; returns null when decoding fails.
	 */
	public static Bitmap decodeSampledBitmap(Resources res, int resourceId, int reqWidth, int reqHeight)
	{
		try
		{

		    // First decode with inJustDecodeBounds=true to check dimensions
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    // Bounds-only pass that fills outWidth and outHeight without allocating pixels, so the
		    // size is known before the real decode.
		    BitmapFactory.decodeResource(res, resourceId, options);

		    // Calculate inSampleSize
			options.inSampleSize = 1;  
			try
		    {
				// Raw height and width of image
				final int height = options.outHeight;
				final int width = options.outWidth;
				int inSampleSize = 1;
		
				// Example: a 4000x4000 image with 1000x1000 requested has halves of 2000; 2000/1 >
				// 1000 doubles the sample to 2, then 2000/2 = 1000 is not greater, so the decode
				// comes out at 2000x2000.
				if (height > reqHeight || width > reqWidth)
				{
					final int halfHeight = height / 2;
					final int halfWidth = width / 2;
					
					// Calculate the largest inSampleSize value that is a power of 2 and keeps both
					// height and width largerr than the requested height and width.
					while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
					{
						inSampleSize *= 2;
					}
				}
		
				options.inSampleSize = inSampleSize;
		    }
 		    catch (Throwable ignored)
 		    {
 		    	AppCore.getInstance().logException(2, "splashscreen CalculateInSampleSize", ignored);
			}

			// Decode bitmap with inSampleSize set
		    options.inJustDecodeBounds = false;
		    // Second pass with inJustDecodeBounds off decodes the pixels at the chosen sample
		    // size.
		    return BitmapFactory.decodeResource(res, resourceId, options);
		}
 		catch (Throwable ignored)
 		{
 	    	AppCore.getInstance().logException(2, "splashscreen CecodeSampledBitmapFromResource", ignored);
		}
 		return null;

	}
	
	@SuppressLint("NewApi")
	public final void startSplash()
	{
		try
		{
			LinearLayout l = (LinearLayout)findViewById(R.id.main_layout_splashscreen);
			
			// themeMode 50 gets a black background; other modes keep the layout's own.
			if (AppConfig.themeMode == 50) l.setBackgroundColor(Color.BLACK);
	
	        WebView wv = (WebView)findViewById(R.id.splash_webview);
	
			splashImage = (ImageView) findViewById(R.id.splash_image);
	
			// getIdentifier returns 0 when the package has no drawable named "splashscreen", which
			// selects the web page path below.
			int resourceId = getResources().getIdentifier("splashscreen", "drawable", getPackageName());
			boolean localImageFound = (resourceId != 0);
			
			if(localImageFound)
			{
				wv.setVisibility(View.GONE);
				splashImage.setVisibility(View.VISIBLE);
	
				// Skips decoding when an earlier call already produced a bitmap.
				if (splashBitmap == null)
				{
					int width = 0;
					int height =0;
	
					try
					{
					    DisplayMetrics dm = new DisplayMetrics();
					    getWindowManager().getDefaultDisplay().getMetrics(dm);
					    width = dm.widthPixels;
					}
				    catch (Throwable ignored)
				    {
				    	AppCore.getInstance().logException(2, "splashscreen GetDeviceScreenWidthPixels", ignored);
	
					}
	
					try
					{
					    DisplayMetrics dm = new DisplayMetrics();
					    getWindowManager().getDefaultDisplay().getMetrics(dm);
					    height = dm.heightPixels;
					}
				    catch (Throwable ignored)
				    {
				    	AppCore.getInstance().logException(2, "splashscreen GetDeviceScreenHeightPixels", ignored);
					}
	
					if (width<100 || height<100 || width>6000 || height>6000)
					{
						AppCore.getInstance().logMessage(2, "ERROR, splashcreen StartSplashScreen invalid device width ("+width+") or height ("+height+")");
						finish();
					}
					
					splashBitmap = decodeSampledBitmap(getResources(), resourceId, width, height);
				}
				
				// A null result from decodeSampledBitmap closes the splash instead of showing an
				// empty view.
				if (splashBitmap != null)
				{
					splashImage.setImageBitmap(splashBitmap);
					// FIT_XY stretches the bitmap to fill the view in both directions without
					// keeping its aspect ratio.
					splashImage.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				else finish();
			}
			else
			{
				WebSettings webSettings = wv.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
	
				if (AppConfig.getSdkLevel() > Build.VERSION_CODES.ECLAIR_0_1)
				{
					// Serves a cached copy whenever one exists, even a stale one, and goes to the
					// network only otherwise.
					webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				}
			
				AppCore.getInstance().logEvent("EVENT, SplashScreen loading URL: "+splashUri,5);
	    	    if (splashUri!=null && splashUri.length() > 0)
	    	    {
	    	    	if ((splashUri.indexOf("http:")!=0) && (splashUri.indexOf("https:")!=0))
	    	    	{
	    	    		splashUri = "http://"+splashUri;
	    	    	}
	    	    	
	    	    	wv.loadUrl(splashUri);
	    	    }
	
				// Load errors for the page go to SplashScreenWebClient, which logs them and shows
				// a toast.
				wv.setWebViewClient(new SplashScreenWebClient(this));
			}
		}
		catch (Throwable ignored)
		{
	    	AppCore.getInstance().logException(2, "splashscreen StartSplashScreen", ignored);
	    	// Any failure while filling the views closes the splash rather than leaving it blank.
	    	finish();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		try
		{
	        super.onCreate(savedInstanceState);
			instance = this;

			PhoneService.createdTime = SystemClock.elapsedRealtime(); 
		   	
			// Must come before setContentView, because window features cannot be requested once
			// content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// check required attributes
			splashUri = getResources().getString(R.string.splash_screen_uri);
			if (splashUri==null || splashUri.length() <0)
			{
				AppCore.getInstance().logEvent("WARNING, splash_screen_uri not specified",4);
				return;
			}
	
			// get displaytime parameter from Intent
			Intent startingIntent = getIntent();
			if (startingIntent != null)
			{
				Bundle params = startingIntent.getExtras();
				if (params != null)
				{
					String s = params.getString("displaytime");
					// The extra is read as a string, with the current 2000 passed as the fallback;
					// for example, "5000" keeps the splash up for 5 seconds.
					displayTime = AppCore.parseLongOrDefault(s, displayTime);
				}
			}
			
			// display in fullscreen
			
	        if (AppConfig.getSdkLevel() > Build.VERSION_CODES.GINGERBREAD_MR1)  // 11=Android3.0
			{
				// getActionBar is available only from API 11, so the title and icon are blanked
				// only on those builds.
				ActionBar actionBar = getActionBar();
				if (actionBar!=null)
				{
					actionBar.setTitle("");
					actionBar.setIcon(R.drawable.spacer);
				}
			}
	
			Window window = getWindow();
			// From Jelly Bean on, fullscreen is set as a system UI flag on the decor view and the
			// action bar is hidden; older releases use the window's fullscreen flag.
			if (AppConfig.getSdkLevel() >= Build.VERSION_CODES.JELLY_BEAN)  // Android 4.1
			{
				View v = null;
				if (window != null) v = getWindow().getDecorView();
				if (v != null) v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	
				ActionBar actionBar = getActionBar();
				if (actionBar != null) actionBar.hide();
			}
			else
			{
				if (window != null) window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
	
			AppCore.getInstance().setupActivity(this,"");
	
			setContentView(R.layout.splash_screen);
			AppCore.trackScreen(this);

			// start a timer task, to detect when to leave
			if (handler == null) handler = new Handler();
			Handler m_handler = handler;
			// The timer counts from here, so displayTime also covers the 110 ms before startSplash
			// and the time spent loading the image or page.
			m_handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						finish();
					}
		 		    catch (Throwable ignored)
		 		    {
		 		    	AppCore.getInstance().logException(2, "splashscreen on timer run", ignored);
		 		    }
				}
			}, displayTime);

			 if (PhoneService.cameraTrackingEnabled) PhoneService.cameraOn = true;

			try
			{
				if (handler == null) handler = new Handler();
				// Removing first keeps at most one pending delayTask on the handler; being posted,
				// startSplash runs only after onCreate has set the content view.
				handler.removeCallbacks(delayTask);
				handler.postDelayed(delayTask, 110);
			}
			catch (Throwable ignored)
			{
				AppCore.getInstance().logException(3, "splashscreen StartSettingTimer", ignored);
			}
    	}
	    catch (Throwable ignored)
	    {
	    	AppCore.getInstance().logException(2, "splashscreen oncreate", ignored);
	    	finish();
		}
	}

	@Override
	public final void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		if (PhoneService.instance!=null) PhoneService.instance.onTrimMemoryRestart(level,"splashscreen");
	}

	@Override
	public final void onResume()
	{
		try
		{
			super.onResume();
			
			PhoneService.createdTime = SystemClock.elapsedRealtime(); 
			if (PhoneService.cameraTrackingEnabled) PhoneService.cameraOn = true;

			AppCore.getInstance().logEvent("EVENT, splashscreen resumed",5);
		}
		catch ( Throwable ignored )
		{
			AppCore.getInstance().logException( 2,"splashscreen resume", ignored );
		}	
	}

	@Override
	public final void onUserInteraction()
	{
		try
		{
			PhoneService.lastIdleTime = SystemClock.elapsedRealtime(); 
		}
		catch(Throwable ignored)
		{
			AppCore.getInstance().logException(3, "splashscreen onUserInteraction", ignored);
		}
	}

    @Override
	public final void onConfigurationChanged(Configuration newConfig)
    {
    	try
    	{
        	super.onConfigurationChanged(newConfig);
    	}
		catch(Throwable ignored)
		{
			AppCore.getInstance().logException(2, "splashscreen onConfigurationChanged", ignored);
		}
        
    }
    
	@Override
	public final void onDestroy()
    {
    	try
    	{
     	    super.onDestroy();
        

			if (instance==this) instance = null;

			// Drops both the pending finish timer and delayTask, so neither runs on a destroyed
			// activity.
			if (handler != null) handler.removeCallbacksAndMessages(null);
			
			AppCore.getInstance().logEvent("EVENT, splashscreen destroyed",5);

			// Releases the image view's reference to the bitmap.
			if (splashImage!=null) splashImage.setImageDrawable(null);

			if (PhoneService.cameraTrackingEnabled) PhoneService.cameraOn = false;
	   	}
		catch(Throwable ignored)
		{
			AppCore.getInstance().logException(2, "splashscreen destroy", ignored);
		}
    }


    @Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	try
    	{
    		// Back is consumed, so the splash closes only through the timer or an error path.
    		if (keyCode == KeyEvent.KEYCODE_BACK)
    		{
         		AppCore.getInstance().logEvent("EVENT, splashscreen KEYCODE_BACK dismissed",5);
       			return true;
    		}

		    return super.onKeyDown(keyCode, event);    		
    	}
	    catch (Throwable ignored)
	    {
	    	AppCore.getInstance().logException(2, "splashscreen onKeyDown", ignored);
	    }
	    return false;
    }


    @Override
	public final void onPause()
	{
		try
		{
	   		super.onPause();
	   		
			if (PhoneService.cameraTrackingEnabled) PhoneService.cameraOn = false;
	   		
			AppCore.getInstance().logEvent("EVENT, splashscreen paused",5);
		}
		catch ( Throwable ignored )
		{
			AppCore.getInstance().logException( 2,"splashscreen pause", ignored );
		}	
	}
    	
	@Override
	public final void onRestart()
	{
		try
		{
	   		super.onRestart();

	   		if (PhoneService.cameraTrackingEnabled) PhoneService.cameraOn = true;
	   		
			AppCore.getInstance().logEvent("EVENT, splashscreen restarted",5);
		}
		catch (Throwable ignored)
		{
			AppCore.getInstance().logException(2, "splashscreen restart", ignored);
		}	
	}

    @Override
	public final void onStop()
	{
		try
		{
	   		super.onStop();
	   		
			if (PhoneService.cameraTrackingEnabled) PhoneService.cameraOn = false;
	   		
			AppCore.getInstance().logEvent("EVENT, splashscreen stopped",5);
		}
		catch (Throwable ignored)
		{
			AppCore.getInstance().logException(2, "splashscreen stop", ignored);
		}
	}

	/**
	 * Field initializer, so the runnable exists from construction, before onCreate posts it.
	 */
	public Runnable delayTask = new Runnable()
	{
		@Override
		public final void run()
		{
			try
			{
				startSplash();
			}
			catch (Throwable ignored)
			{
				AppCore.getInstance().logException(2, "splashscreen delay run", ignored);
			}
		}
	};
}
