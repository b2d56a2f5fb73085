/*
 * Shows a call page in a full-screen WebView and relays between that page and the native SIP
 * stack. onCreateView builds the WebView; onActivityCreated then configures it, asks the shared
 * SipStack queue for a page URL for the destination argument, loads it and exposes JsBridge to
 * page scripts. Page events flow back through JsBridge into the queue, callWebphoneFunction runs
 * script in the page, and a hangup event removes the fragment after a delay. The static instance
 * tracks the fragment most recently created until that one is destroyed.
 */
package app.tunnel;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanmelio.mizudroid.sipstack.SipStack;

public final class WebphoneFragment extends Fragment {

	/**
	 * Set in onCreate and again in onCreateView; onDestroy clears it only if it still points at
	 * the fragment being destroyed.
	 */
	public static WebphoneFragment instance = null;

	public WebphoneFragment() {
		// requires a Looper on the constructing thread
		new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AudioSettings.getInstance().log(5, "EVENT, gvideo created", false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// A throw from the base handler is logged at level 2 and swallowed instead of propagating.
		try{
			super.onConfigurationChanged(newConfig);
		}catch(Throwable th) { 

			AudioSettings.getInstance().logException(2, "gvideo onConfigurationChanged", th);

		} 
	}
	/**
	 * destination comes from the fragment arguments; webphoneUrl is built from it and gets a
	 * scheme prefix before loading.
	 */
	public String destination = "";	
	public String webphoneUrl = "";	

    /**
     * Null until onCreateView runs and again after onDestroy; callWebphoneFunction checks for
     * that.
     */
    public WebView webView = null;
	public LinearLayout layout = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try{ 		
			AudioSettings.getInstance().log(3, "EVENT, gvideo onCreateView", false);

			instance = this;

			LinearLayout layout = new LinearLayout(this.getActivity());
			
			webView = new WebView(this.getActivity());

			ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			layout.setLayoutParams(layoutParams);
			
			// The WebView gets LinearLayout parameters because its parent is the LinearLayout
			// built above.
			layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			webView.setLayoutParams(layoutParams);
			webView.setScrollContainer(false);
	
			layout.addView(webView);
			this.layout = layout;

			return layout;	
			
		}catch(Throwable th) { 

			AudioSettings.getInstance().logException(3, "phone onCreateView", th);

			// Returning null leaves the fragment without a view; onActivityCreated then throws on
			// the null webView and only logs it.
			return null; 			
		} 
	}

	@Override
	@JavascriptInterface
	@SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState) {
		try{   
				super.onActivityCreated(savedInstanceState);
								
				AudioSettings.getInstance().log(5, "EVENT, gvideo started", false);
				
				//get destination from arguments
				Bundle bundle = this.getArguments();
				// A missing argument keeps the empty destination, which is still passed to
				// getWebphoneUrl.
				if(bundle!=null) destination = bundle.getString("destination", "");
	
	
				//create webphone url
				SipStack ss = SipStack.instance;
				// The stack is created on first use and published as the shared instance;
				// jstoandroidEvents repeats the same check.
				if(ss==null)
				{
					ss = new SipStack();
					SipStack.instance = ss;
				}
				webphoneUrl = ss.getQueue().getWebphoneUrl(destination, true);
	
				AudioSettings.getInstance().log(2, "EVENT, AjVoip SDK Initiate WebRTC video call to: "+destination, false);
				AudioSettings.getInstance().log(4, "EVENT, AjVoip SDK Initiate WebRTC video call with webphone url: "+webphoneUrl, false);
	
	            //define options for webview
	            {
					//set options
					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setSupportZoom(true);
					webView.getSettings().setBuiltInZoomControls(true);
					webView.getSettings().setAllowContentAccess(true);
					webView.getSettings().setAllowFileAccess(true);
					webView.getSettings().setDomStorageEnabled(true);
					webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					// Lets the page start media playback without a user tap, so call media can
					// begin as soon as the page loads.
					webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
					webView.getSettings().setSupportMultipleWindows(true);
					
					webView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
				    webView.getSettings().setDatabaseEnabled( true );
				    webView.getSettings().setLoadsImagesAutomatically(true);

				    
					//disable safe browsing for api >= 26
					if(AudioSettings.getSdkVersion() >= Build.VERSION_CODES.O) webView.getSettings().setSafeBrowsingEnabled(false);
				}
	            
	            
	            
	            //---------------------------------------------------------------------------
				//event handler from webview
				// Captures HTML console messages from webview
	            //---------------------------------------------------------------------------
	            webView.setWebChromeClient(new WebChromeClient() {

					@Override
					public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
						// Returning false here, or after a throw below, leaves the message to the
						// WebView's default console handling; true marks it as handled.
						if (consoleMessage == null) return false;						
						
						boolean consoled = false;
						try{							
							String message = ""; 
							if(consoleMessage.message()!=null) message = consoleMessage.message();

							String sourceId = "";
							if(consoleMessage.sourceId()!=null) sourceId = consoleMessage.sourceId();
							
							int lineNumber = consoleMessage.lineNumber();								
							ConsoleMessage.MessageLevel msgLevel = consoleMessage.messageLevel();
							
							int lastSlash = sourceId.lastIndexOf("/");	
							if(lastSlash > 0) sourceId = sourceId.substring(lastSlash+1);								
			
							// ERROR-level messages are tagged ERROR and all others EVENT, both
							// logged at level 5.
							if(msgLevel.equals(ConsoleMessage.MessageLevel.ERROR)){ 
								AudioSettings.getInstance().log(5, "ERROR, "+message+"; line: "+Integer.toString(lineNumber)
								+"; sourceId: "+sourceId+"; [RTCONSOLE]", false);
							}else{
								AudioSettings.getInstance().log(5, "EVENT, "+message+"; line: "+Integer.toString(lineNumber)
								+"; sourceId: "+sourceId+"; [RTCONSOLE]", false);
							}
							
							consoled = true;
						}catch(Throwable th0){

							AudioSettings.getInstance().logException(2, "gvideo onConsoleMessage", th0);
						    
					    }
						return consoled;
					}
	
					@Override
					public void onPermissionRequest(final PermissionRequest request) {
						try{
							// Grants whatever resources the page requested, on the UI thread via
							// PermissionGrant; if the fragment is detached, getActivity returns
							// null and the throw is only logged.
							Log.v("MZTES", "gvideo onPermissionRequest called");
							//grant on the UI thread
							PermissionGrant pg = new PermissionGrant(request);
							getActivity().runOnUiThread(pg);
						}catch(Throwable th) {

							AudioSettings.getInstance().logException(2, "gvideo onPermissionRequest", th);
					    } 
					}        
			    });
	    		
	            
	            //---------------------------------------------------------------------------
	            //load webrtc call page - GET method
	            //---------------------------------------------------------------------------
	            if(webphoneUrl!=null && webphoneUrl.length() > 0){ 
	            	
					if(webphoneUrl.indexOf("http:")!=0 && webphoneUrl.indexOf("https:")!=0)
	            	{
	            		webphoneUrl = "https://" + webphoneUrl;
	            	} 
					AudioSettings.getInstance().log(4, "EVENT, gvideo load url (GET): " + webphoneUrl, false);
					webView.loadUrl(webphoneUrl);
	            }
	            
				
				//create javascript interface 				
	    		AudioSettings.getInstance().log(4, "EVENT, gvideo Javascript interface added", false);
	    		// Page scripts reach JsBridge through this global name.
	    		webView.addJavascriptInterface(new JsBridge(), "AndroidWebphoneJsInterface");

	    		
		} catch(Throwable th) { 
			
			AudioSettings.getInstance().logException(2, "gvideo oncreate", th);

		}   
		
	}

	/**
	 * The WebView calls these methods on a background thread, not the UI thread, which is why
	 * fragment removal is posted to the main looper.
	 */
	public final class JsBridge {   
		
		@JavascriptInterface
		public void jstoandroidEvents(String payload) {
			try{
				if(payload==null || payload.length() < 1)
				{
					AudioSettings.getInstance().log(3, "[JsToAdroid] WARNING, invalid notification: "+payload, false); 
					return;
				}
				
				AudioSettings.getInstance().log(3, "[JsToAdroid] "+payload, false);
				
				
				// Payloads containing "CDR," anywhere are also written at log level 1, in addition
				// to the level 3 line above.
				if(payload.indexOf("CDR,")>=0){										
					AudioSettings.getInstance().log(1, payload, false);
				}						
				
				// A hangup payload is not forwarded to the stack. It only schedules removal of
				// this fragment 8000 ms later on the main thread, and removal is skipped if the
				// fragment is no longer visible by then.
				if(payload.indexOf("[HANGUP]_")>=0)
				{
					//remove fragment after 8 sec
	    	    	new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
	                    @Override
	                    public void run() {
	                	    try{
	                    	    
	                    	    Fragment f = WebphoneFragment.this;
	                    	    
	                    	    if(f!=null && f.isVisible())
	        		        	{
	        		        		AudioSettings.getInstance().log(2, "EVENT, Gvideo remove fragment from timer", false);
	            	    		  
	            	    			FragmentManager ft = getActivity().getSupportFragmentManager();
	            	    			FragmentTransaction transaction = ft.beginTransaction();
	                		 	  	transaction.remove(f);   
	                		 	  	transaction.commit();
	        		        	}
	                	    }catch(Throwable th) {

	                			AudioSettings.getInstance().logException(2, "Gvideo remove fragment from timer", th);
	                		} 
	                    }
	                }, 8000); //ms
				
	    	    	return;
				}						
			    
		    	SipStack ss = SipStack.instance;
		    	if(ss==null)
		    	{
		    		ss = new SipStack();
		    		SipStack.instance = ss;
		    	}
	    		// Every other non-empty payload is passed to the stack queue unchanged.
	    		ss.getQueue().onWebphoneEvent(payload);
					
			}catch(Throwable th) {

				AudioSettings.getInstance().logException(2, "gvideo MyJavaScriptInterface jstoandroidEvents", th);

		    } 
			
		}
		
		@JavascriptInterface
		public void jstoandroidPutToDebugLog(String level, String payload) {
			try{
    			// The level must be exactly one character, and Integer.valueOf throws on a
    			// non-digit such as "-", which is caught and logged; e.g. ("4", "x") logs "x;
    			// [PTDBG]" at level 4.
    			if(payload==null || payload.length() < 1 || level==null || level.length()!=1) return;
    			
    			int inttLevel = Integer.valueOf(level);			 
    			
    			if(inttLevel < 0) inttLevel = 3;
    			AudioSettings.getInstance().log(inttLevel, payload+"; [PTDBG]", false);
				
			}catch(Throwable th) {

				AudioSettings.getInstance().logException(2, "gvideo MyJavaScriptInterface jstoandroidEvents", th);

		    } 
			
		}
	}        
	
	@Override
	public void onStop() {
		// Lifecycle callbacks here only pass through to the base class and log; a throw from the
		// base is caught and logged at level 2.
		try{
			super.onStop();
			AudioSettings.getInstance().log(5, "EVENT, gvideo stopped", false);        
			
		}catch(Throwable th) {

			AudioSettings.getInstance().logException(2, "gvideo stop", th);

	    } 
	}
	
	@Override
	public void onPause()
	{
		try{
			super.onPause();
			AudioSettings.getInstance().log(5, "EVENT, gvideo paused", false);
	        
		}catch(Throwable th) {

			AudioSettings.getInstance().logException(2, "gvideo pause", th);

	    } 
	}
    
    @Override
    public void onResume() {
    	try{
			super.onResume();
			AudioSettings.getInstance().log(5, "EVENT, gvideo resumed", false);

        }catch(Throwable th) {

        	AudioSettings.getInstance().logException(2, "gvideo resume", th);

	    } 
    }       
    
	@Override
	public void onDestroy() {
		try{
	        super.onDestroy();
			
	        // A newer fragment that has replaced the static reference is left alone; destroying
	        // and nulling the WebView makes callWebphoneFunction return false from then on.
	        if(instance == this) instance = null;
	        if(webView != null)
	        {
	        	webView.destroy();
	        	webView = null;
	        }
			AudioSettings.getInstance().log(5, "EVENT, gvideo destroyed", false);

		}catch(Throwable th) { 
			
			AudioSettings.getInstance().logException(2, "gvideo destroy", th);

		}            
	}
	
    //---------------------------------------------------------------------------
    //call a webphone javascript function
    //---------------------------------------------------------------------------	

	public boolean callWebphoneFunction(final String functionWithArgs){		
		// Can be called from any thread, because the load is posted to the WebView's thread; true
		// means the script was queued, not that it ran, e.g. "hangup()" is loaded as
		// "javascript:hangup()".
		try{				
			if(webView==null)
			{				
				AudioSettings.getInstance().log(2, "ERROR, call webphone function: "+functionWithArgs+"; webview is NULL", false);
				return false;
			}

			if(functionWithArgs==null || functionWithArgs.length() < 1)
			{
				AudioSettings.getInstance().log(2, "ERROR, call webphone function, invalid function: "+functionWithArgs, false);
				return false;
			}

			final String c = "javascript:"+functionWithArgs;
			
			AudioSettings.getInstance().log(2, "EVENT, call webphone function: "+c, false);
			
			webView.post(new Runnable () {
			    @Override
			    public void run() {
			    			    	
			    	try{
		            	// The webView field is read again when this runs; if the fragment was
		            	// destroyed in between, the resulting throw is logged.
		            	webView.loadUrl(c);
		                
			    	}catch(Throwable th) {
				        	AudioSettings.getInstance().logException(2, "gvideo call webphone function failed", th);
				    }
			    }
			});
	   				
		}catch(Throwable th) {

			AudioSettings.getInstance().logException(2, "gvideo MyJavaScriptInterface jstoandroidEvents", th);
			return false;
	    }

		return true;
	}
	
	

}
