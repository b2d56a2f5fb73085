/*
 * Shows a web page inside the app in one of two modes chosen by intent extras: a full-screen
 * splash that closes itself after ten seconds and ignores Back, or a normal browser with a
 * progress feature and a close menu item. The start address gets a scheme if it lacks one and may
 * carry a POST body after a marker, then loads with GET or POST. In the new-user action, each
 * finished page is passed back through a JavaScript bridge, and parseNewUserPage reads wp_
 * settings from hidden input tags and from plain text lines and stores them through AppCore. Once
 * a username and password are stored, the browser held in the static instance is finished.
 * Lifecycle callbacks keep PhoneService's foreground flag and timestamps in step with this screen.
 */
package com.lanmelio.mizudroid.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.log.AppCore;

import app.tunnel.AppConfig;

import com.tvisiavoip.android.app.R;

public class InternalBrowser extends MyBaseActivity
{

	public String url="";
	/**
	 * Mode from the "action" extra; "action_newuser" turns on the HTML bridge and the settings
	 * parsing.
	 */
	public String action="";
	/** The host of the page the WebView shows; only the start address's host may hand its page to parseNewUserPage. */
	public volatile String pageHost="";
	/**
	 * True only when the "issplashscreen" extra is the string "true"; it selects the full-screen
	 * layout, the ten-second auto close, the ignored Back key and the empty options menu.
	 */
	public boolean isSplashScreen=false;
	public WebView wv=null;


	// ============================= INTERNAL BROWSER ACTIVITY ==========================================




	@Override
	@JavascriptInterface
	@SuppressLint("NewApi")
	 public void onCreate(Bundle savedInstanceState)
	 {
		try
		{
		 super.onCreate(savedInstanceState);
		 
		 // Set before the page loads so parseNewUserPage can finish the browser through the static
		 // reference.
		 instance=this;
		 
		 // Reset here and again in onResume each time the browser comes to the front.
		 PhoneService.createdTime = SystemClock.elapsedRealtime();

		 Bundle extras = getIntent().getExtras();
		 if(extras !=null)
		 {
			 url = extras.getString("url");
			 String title = extras.getString("title");
			 action=extras.getString("action");
			 String issplashscreen = extras.getString("issplashscreen");
			 if(issplashscreen!=null && issplashscreen.equals("true"))
			 {
			   isSplashScreen=true;
			 }
		 }

		 
		 if(isSplashScreen)
		 {
		 	// Android rejects window features requested after content is set, so this must come
		 	// before setContentView.
		 	requestWindowFeature(Window.FEATURE_NO_TITLE);
			// hide the action bar title and icon
		 	 if(AppConfig.getSdkVersion() > Build.VERSION_CODES.GINGERBREAD_MR1 && getActionBar() != null)
		 	 {
		 		 getActionBar().setTitle("");
				 getActionBar().setIcon(R.drawable.spacer);
		 	 }

		 	 // hide status bar
		 	 if(AppConfig.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN)
		 	 {
		 		 // Before Jelly Bean the fullscreen window flag hides the status bar; later
		 		 // versions use the system UI flag and hide the action bar as well.
		 		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 	 }
		 	 else
		 	 {
		 		 View decorView = getWindow().getDecorView();
		 		 int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
		 		 decorView.setSystemUiVisibility(uiOptions);
		 		 android.app.ActionBar actionBar = getActionBar();
		 		 if(actionBar != null) actionBar.hide();
		 	 }
		 			
		 	AppCore.getInstance().applyActivityStyle(this,"");

		 	setContentView(R.layout.internal_browser);
		 
		 	AppCore.registerActivity(this);
		 	
		 	// close the splash screen after 10 seconds
		 	Handler handler = new Handler();
		 	// The Handler is created on the UI thread in onCreate, so finish runs there 10000 ms
		 	// later, whether or not the page has loaded.
		 	handler.postDelayed(new Runnable() 
		 	{
		 		@Override
		 		public final void run() 
		 		 {
		 		 	try
		 			{
		 		 		finish();
		 			}catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser create inner run",e); }
		 		 }
		 	}, 10000);
		 }
		 else
		 {
		 	// hide the action bar icon if configured
		 	if(AppConfig.getSdkVersion() > Build.VERSION_CODES.GINGERBREAD_MR1)
		 	{
		 		// The icon is replaced by a spacer drawable when the resource string is "true" or
		 		// AppConfig.forceHideIcon is set.
		 		if (getResources().getString(R.string.actionbar_hide_icon)!=null && getResources().getString(R.string.actionbar_hide_icon).equals("true") || AppConfig.forceHideIcon)
				{
					if(AppConfig.getSdkVersion() > Build.VERSION_CODES.GINGERBREAD_MR1)
						getActionBar().setIcon(R.drawable.spacer);
		        }
		 	}
		 	// Requested before setContentView for the same reason as the splash branch's window
		 	// feature.
		 	getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		 	AppCore.getInstance().applyActivityStyle(this,"");
		 	setContentView(R.layout.internal_browser);
		 	
		 	AppCore.registerActivity(this);

			setTitleColor(Color.parseColor(AppCore.getInstance().getThemeColor(this)));

			if(AppConfig.getSdkVersion() >0 && AppConfig.getSdkVersion()<Build.VERSION_CODES.HONEYCOMB)
			{
			 int titleBarId = android.R.id.title;
		     View title = getWindow().findViewById(titleBarId);
		     View parent = (View) title.getParent();
			}
		 }
		 
		 // conferenceActive2 is raised while this screen is in front and lowered in onPause,
		 // onStop and onDestroy, but only when PhoneService.trackForeground is on.
		 if(PhoneService.trackForeground) PhoneService.conferenceActive2=true;
		 
		 	
		 wv = (WebView) findViewById(R.id.browser_webview);
		 
		 wv.getSettings().setJavaScriptEnabled(true);
		 wv.getSettings().setSupportZoom(true);
		 wv.getSettings().setBuiltInZoomControls(true);
		 final Activity activity = this;
		 wv.setWebViewClient(new WebViewClient() 
		 {
				@Override
				public final void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon)
				{
					// Runs on the UI thread for each navigation, redirects included; pageHost is
					// volatile because showHTML reads it on the JavaScript bridge thread.
					pageHost = String.valueOf(android.net.Uri.parse(url).getHost());
				}

				@Override
				public final void onPageFinished(WebView view, String url) 
				{	
					if("action_newuser".equals(action))   // pass the page html to parseNewUserPage
					{
						AppCore.getInstance().log(3,"EVENT, internalbrowser onPageFinished url: "+url);
						
						// Calls the HtmlViewer bridge with the markup of the document's html
						// element; the bridge is registered at the end of onCreate only in this
						// same action mode.
						wv.loadUrl("javascript:window.HtmlViewer.showHTML" +
				   		          "('&lt;html&gt;'+document.getElementsByTagName('html')[0].innerHTML+'&lt;/html&gt;');");
				   	}
					
				}
				
				@Override
				public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
				{
					AppCore.getInstance().log(3,"ERROR, "+description+"; errorCode = "+errorCode+"; \n\r failingUrl = "+failingUrl);
					
					// Shows the WebView's error text centred on screen, using the activity
					// captured above as the context.
					Toast toast = Toast.makeText(activity, description, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
		 });
		 
		 
		 if (url!=null && url.length() > 0)
		{
			 if (url.indexOf("http:") != 0 && url.indexOf("https:") != 0)
				 url = "http://" + url;

			 int postindex1 = url.indexOf("[POST]");
			 int postindex2 = url.indexOf("POSTDATA");
			 String posturl="";
			 String postdata = "";

			 if (postindex1 > 0)
			 {
				 posturl = url.substring(0, postindex1).trim();
				 postdata = url.substring(postindex1 + 6);
			 } else if (postindex2 > 0)
			 {
				 posturl = url.substring(0, postindex2).trim();
				 postdata = url.substring(postindex2 + 8);
			 }

			 if (postdata!=null)
			 	postdata=postdata.trim();

			 if (postindex1 > 0 || postindex2 > 0)
			 {
				 AppCore.getInstance().log(4, "EVENT, internalbrowser load url (POST): " + posturl + "  \r\n(POST DATA): " + postdata);
				 // The body is sent as the platform default charset bytes of postdata.
				 wv.postUrl(posturl, postdata.getBytes());
			 }
			 else
			 {
				 AppCore.getInstance().log(4, "EVENT, internalbrowser load url (GET): " + url);
				 wv.loadUrl(url);
			 }
		}
		 
		 // Splash mode never registers the bridge, so no settings are read from a splash page.
		 if(isSplashScreen)
		 {
			 return;
		 }
		 
		 if(action.equals("action_newuser"))   // parse newuser page
		 {
			 AppCore.getInstance().log(4,"EVENT, internalbrowser Javascript interface added");
			 // Exposes showHTML to page scripts under the name HtmlViewer, the object the
			 // onPageFinished script calls.
			 wv.addJavascriptInterface(new HtmlViewerBridge(), "HtmlViewer");	 
		 }
		}
		catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser oncreate",e); }
	 	}



	 @Override
	    public final void onStop() 
	    {
	    	try
			{
	    	super.onStop();
	    	if(PhoneService.trackForeground) PhoneService.conferenceActive2=false;
	    	 AppCore.getInstance().logEvent("EVENT, internalbrowser stopped",5);
			}
			catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser stop",e); }
	    }
	    
	    @Override
	    public final void onPause() 
	    {
	    	try
			{
	    	super.onPause();
	    	if(PhoneService.trackForeground) PhoneService.conferenceActive2=false;
	    	 AppCore.getInstance().logEvent("EVENT, internalbrowser paused",5);
			}
			catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser pause",e); }
	    }
	    
	    @Override
	    public final void onRestart() 
	    {
	    	try
			{
	    	super.onRestart();
	    	if(PhoneService.trackForeground) PhoneService.conferenceActive2=true;
	    	AppCore.getInstance().logEvent("EVENT, internalbrowser restarted",5);
			}
			catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser restart",e); }
	    }
	    
	    @Override
	    public final void onResume() 
	    {
	    	try
			{
	    	super.onResume();
	    	if(PhoneService.trackForeground) PhoneService.conferenceActive2=true;
	    	
	    	// Restarts the PhoneService timestamp each time the browser returns to the front, as
	    	// onCreate does.
	    	PhoneService.createdTime = SystemClock.elapsedRealtime();
	    	
	    	 AppCore.getInstance().logEvent("EVENT, internalbrowser resumed",5);
			}
			catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser resume",e); }
	    }
	    
	    @Override
	    public final void onDestroy() 
	    {
	    	try
			{
	    	super.onDestroy();
	    	// Cleared only if it still points here, so destroying an older browser does not drop
	    	// the reference to a newer one.
	    	if(instance == this)
			{
			  instance = null;
			}
            
	    	AppCore.getInstance().logEvent("EVENT, internalbrowser destroyed",5);
	    	if(PhoneService.trackForeground) PhoneService.conferenceActive2=false;
			}
			catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser destroy",e); }
	    }
	    
	    @Override
	    public final void onConfigurationChanged(Configuration newConfig) 
	    {
	        try 
	        {
				super.onConfigurationChanged(newConfig);	       
			} 
	        catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser onConfigurationChanged",e); }
	    }
	    
	 
	 
	    @Override
	    public final void onUserInteraction() 
	    {
	    	try
			{
	     		// Every touch or key in this screen refreshes PhoneService's idle timestamp.
	     		PhoneService.lastIdleTime = SystemClock.elapsedRealtime();
			}catch(Throwable e){ AppCore.getInstance().logError(3,"internalbrowser onUserInteraction",e); }
	    }
	    
	    
	    @Override
	    public final boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
	        try
	        {
	        	// In splash mode Back is consumed so the splash stays until its timer finishes it.
	        	if (keyCode == KeyEvent.KEYCODE_BACK && isSplashScreen) 
		        {
		            return true;
		        }
		        return super.onKeyDown(keyCode, event);
	        } catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser onKeyDown",e); return false; }
	    }
	    
	    
	    Handler progressHandler = new Handler();
	    @Override
	    public final boolean onCreateOptionsMenu(Menu menu)
	    {
	      try
	  	  {
		        // Splash mode adds no menu items.
		        if(isSplashScreen) return true;


		      // group id, item id, order number, text
		      MenuItem menuitem = menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_close_browser);
		      menuitem.setIcon(null);
		  	   return true;
	  	  }catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser onCreateOptionsMenu",e); return false; }
	    }
	    
	    
	    @Override
	    public final boolean onMenuItemSelected(int featureId, MenuItem item) 
	    {
	      try
	  	  {
		      switch (item.getItemId()) 
		      {
		          // Item id 0 is the close entry added in onCreateOptionsMenu.
		          case 0:
		        	  	  finish();
			        	  return true;
		      }

	  	     return super.onMenuItemSelected(featureId, item);
	  	  }catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser onMenuItemSelected",e); return false; }
		}
	    
	    
	    @Override
	    public final void onTrimMemory(int level)
	    {
	    	super.onTrimMemory(level);
	    	PhoneService service = PhoneService.instance;
	    	// Forwards memory pressure to the running PhoneService, tagged with this screen's
	    	// name; nothing happens if no service instance exists.
	    	if(service != null) service.onTrimMemoryRestart(level, "internalbrowser");
	    }
	   
	    
	 


	/**
	 * Latest created browser, set in onCreate and cleared in onDestroy; parseNewUserPage finishes
	 * through it.
	 */
	public static InternalBrowser instance=null;

	
	
	//	============================= NEWUSER SUPPORT ==========================================
	
	public final class HtmlViewerBridge 
	{  
		  /**
		   * Called by page JavaScript on the WebView's bridge thread, not the UI thread.
		   */
		  @JavascriptInterface
		  public void showHTML(String html) 
		  {  
		      try
		      {
		    	  AppCore.getInstance().log(3,"EVENT, internalbrowser showHTML called");
		    	  
		    	  // Empty or one-char HTML is ignored.
		    	  if(html==null || html.length() < 2) return;
		    	  
		    	  // Both the action and the host are checked on each call, since the script runs
		    	  // after every finished page, including pages reached by links or redirects.
		    	  if(action.equals("action_newuser") && pageHost.equals(String.valueOf(android.net.Uri.parse(url).getHost())))
		    	  {
		    		  AppCore.getInstance().log(3,"EVENT, internalbrowser showHTML content: "+html);
		    		   
		    		  parseNewUserPage(html);   			  
		    	  }
		    	     			   			   	
		      }catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser showHTML",e); }
		    
		  }  
	}
	
	
	
	
	/**
	 * Lowercases char by char so the result has exactly the input's length; parseNewUserPage uses
	 * indexes found in the lowercase copy on the original line, and String.toLowerCase can change
	 * length for some characters.
	 */
	private static String lowerKeepLength(String s)
	{
		char[] c = s.toCharArray();
		for (int k = 0; k < c.length; k++) c[k] = Character.toLowerCase(c[k]);
		return new String(c);
	}

	/**
	 * Reads settings from new-user HTML in two passes over its lines: hidden input tags whose id
	 * starts with wp_, then plain wp_ text outside script blocks and outside lines holding input
	 * tags. Both passes skip names starting with serveraddress. Returns at once unless "wp_" first
	 * appears at index 2 or later.
	 */
	public final void parseNewUserPage(String html)
	{
		try
		{
			if(html==null || html.indexOf("wp_")<2) return;
						
			String[] strArr;
			
			strArr=html.split("\n");		   			   		
		 	
			if(strArr==null || strArr.length < 1) return;
			
			
			//  INPUT TAGS PARSING 
			//  input hidden values 
							
			for(int i=0;i<strArr.length;i++)
			{		
			  if(strArr[i]!=null)
			  {
				// origLine keeps the original case so values are copied unchanged; it is cut in
				// step with the lowercase line so both share offsets.
				String origLine = strArr[i];
				strArr[i]=lowerKeepLength(strArr[i]); // input tags may not be lowercase in html
				int startidx = strArr[i].indexOf("<input");    
				
				int iterations=0;
				
				while(startidx >= 0)
				{
					// At most 100 tags are examined per line.
					if(++iterations > 100) break;
							
					strArr[i] = strArr[i].substring(startidx);
					origLine = origLine.substring(startidx);
				
					int endidx=strArr[i].indexOf(">");
					
					String inputtag="";
					String origtag="";
					// The tag text up to, not including, '>' is taken and both copies are cut to
					// start at that '>'.
					if(endidx > 0)
					{
						inputtag = strArr[i].substring(0, endidx);
						origtag = origLine.substring(0, endidx);
						strArr[i]=strArr[i].substring(endidx);
						origLine = origLine.substring(endidx);
					}			  
					else
					{		
						// No '>' on the line: skip 15 chars past the "<input" start, or keep only
						// the last 2 chars of a shorter remainder. E.g. a 10-char remainder keeps
						// 2 chars, too short for another "<input", so the loop ends.
						int maxindex=15;
						if(strArr[i].length()<15) maxindex=strArr[i].length()-2;				  		  			  
						inputtag = "";
						strArr[i]=strArr[i].substring(maxindex);
						origLine = origLine.substring(maxindex);
					}		
					
					if(inputtag!=null)
					{
						// Double quotes become single quotes in both copies; the one-for-one swap
						// keeps their lengths equal.
						inputtag=inputtag.replace("\"", "'");
						origtag=origtag.replace("\"", "'");

						//  id with wp_ type hidden with value
						int indexid = inputtag.indexOf("id='wp_");

						// E.g. <INPUT type="hidden" id="wp_Realm" value="Ab"> lowercases to
						// id='wp_realm', giving name "realm" from the lowercase tag and value "Ab"
						// from origtag at the same offset.
						if(inputtag.indexOf("type='hidden'")>0 && indexid>0 && inputtag.indexOf("value='")>0)
						{
							//  param name
							String partname = inputtag.substring(indexid+7);
							String paramname = partname.substring(0,partname.indexOf("'"));

							//  param value
							partname = origtag.substring(inputtag.indexOf("value='")+7);
							String paramvalue = partname.substring(0,partname.indexOf("'"));
									
							//  set parameter							 
							if(paramname!=null && paramname.length()>0 && paramname.trim().indexOf("serveraddress")!=0 && paramvalue!=null)
							{
								AppCore.getInstance().log(2,"_settings: Newuser found input setting parameter: "+paramname.trim()+" = "+paramvalue.trim());
								AppCore.getInstance().setSetting(paramname.trim(), paramvalue.trim());
							}			    		
						}
					}
										
					startidx = strArr[i].indexOf("<input");					
				}				
			  }
			}
			
			
			//  embedded <script> TAGS PARSING 
			 						
			boolean isScriptLine=false;
			// Re-splits the original html because the first pass overwrote strArr with lowercase
			// remainders.
			strArr=html.split("\n");	
			if(strArr==null || strArr.length < 1) return;
			
			for(int i=0;i<strArr.length;i++)
			{
			  if(strArr[i]==null) continue; 	  
			  // isScriptLine carries across lines: it turns on at a line containing <script and
			  // off at one containing </script, so a line holding both tags is still parsed.
			  if(  strArr[i].toLowerCase().indexOf("<script") >= 0)    isScriptLine = true;
			  if(  strArr[i].toLowerCase().indexOf("</script") >= 0)   isScriptLine = false;	
				  		  			  		  	
			  // Lines with an input tag are left to the first pass.
			  if( isScriptLine!=true &&
					  strArr[i].indexOf("wp_")>=0 && 
					  strArr[i].toLowerCase().indexOf("<input")<0				  
			   )
			  {
				  while (strArr[i].indexOf("wp_")>=0)
				  {
					  // Takes wp_ occurrences from the right: the text after the last one is
					  // parsed and the line is cut before it. E.g. "wp_a=1 wp_b=2" yields "b=2",
					  // then "a=1 ".
					  int lastindex = strArr[i].lastIndexOf("wp_");	      			  
					  if (lastindex<0) break;
					  	  				  
					  String toProcess = strArr[i].substring(lastindex+3);
					  strArr[i]=strArr[i].substring(0,lastindex);

					  // A wp_ at line end leaves nothing to parse and stops this line.
					  if( toProcess==null || toProcess.length() < 1 ) break;
			  		  
					  parseSettingParam(toProcess);
				  }
			  }					
			}
			
			
			// close the browser once username and password are set
			
			String username = AppCore.getInstance().getSetting("sipusername",false);	        	    	
        	String password = AppCore.getInstance().getSetting("password",false);      	       
        	// Both stored values must be longer than one char before the browser is closed.
        	if(username.length() > 1 && password.length() > 1)
        	{    		
        		AppCore.getInstance().log(3,"EVENT, internalbrowser HandleNewUserResult found: username "+username+", password: ***");
        		
        		// Finishes through the static reference, so nothing happens if onDestroy has
        		// already cleared it.
        		if(instance != null) instance.finish();  		
        	}
			
		   			   			   			   	
		}catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser HandleNewUserResult",e); }
	}
	
	
	

	
	/**
	 * Parses one fragment, the text after a wp_ prefix, and stores it with AppCore; fragments
	 * under 3 chars are ignored. A ':' separates name and value, but if the part before ':' also
	 * has '=', the value is what follows '=' and the text after ':' is dropped. Without ':', '='
	 * splits. E.g. "username=abc;" gives name "username" and value "abc", stored as sipusername.
	 */
	public final void parseSettingParam(String currentstring)
	{
		try
		{
			if(currentstring.length() >= 3) 
  	  			{
  	  				String paramname="";
  	  				String paramvalue="";
  	  				int controlindex = currentstring.indexOf(":");

  	  				if( controlindex > 0 )
  	  				{
  	  					paramname = currentstring.substring(0,controlindex);
  	  					paramvalue = currentstring.substring(controlindex+1);
  	  					
  	  					controlindex = paramname.indexOf("=");
  	  					if(controlindex>0) 
  	  					{
  	  						paramvalue = paramname.substring(controlindex+1);
  	  						paramname = paramname.substring(0,controlindex);
  	  					}
  	  				}  	  				
  	  				else
  	  				{
  	  					controlindex = currentstring.indexOf("=");
  	  					if(controlindex>0) 
  	  					{
  	  						paramname = currentstring.substring(0,controlindex);
  	  						paramvalue = currentstring.substring(controlindex+1);
  	  					}
  	  				}

  	  				
  	  				if(paramname==null) paramname="";
  	  				if(paramvalue==null) paramvalue="";
  	  				paramname = paramname.toLowerCase().trim();
  	  				paramvalue = paramvalue.trim();

  	  	  		  	if(paramname.trim().indexOf("serveraddress")!=0)
  	  				{
  	  					
  	  				  // The value is cut at the first '}', then ']', ';' and ',' (each only if
  	  				  // after index 0), and quotes are removed. E.g. "'x1'}," becomes "'x1'" and
  	  				  // then "x1".
  	  				  controlindex = paramvalue.indexOf("}");
  	  				  if(controlindex>0) paramvalue = paramvalue.substring(0,controlindex);
  	  				  controlindex = paramvalue.indexOf("]");
  	  				  if(controlindex>0) paramvalue = paramvalue.substring(0,controlindex);
  	  				  controlindex = paramvalue.indexOf(";");
  	  				  if(controlindex>0) paramvalue = paramvalue.substring(0,controlindex);
  	  				  controlindex = paramvalue.indexOf(",");
  	  				  if(controlindex>0) paramvalue = paramvalue.substring(0,controlindex);
  	  				  paramvalue = paramvalue.replace("'", "");	
  	  				  paramvalue = paramvalue.replace("\"", "");
  	  				   	  					  	 

  	  				  // A fragment with no separator leaves paramname empty and is not stored.
  	  				  if(paramname.length()>0)
  	  				  {
  	  					AppCore.getInstance().log(2,"_settings: Newuser found setting parameter: "+paramname+" = "+paramvalue);
  	  				  						  					
	  	  				// username is stored as sipusername, the key parseNewUserPage checks
	  	  				// before closing.
	  	  				if( paramname.equals("username")) 
	  	  				{
	  	  					paramname = "sipusername";
	  	  				}
	  	  				
	  	  				AppCore.getInstance().setSetting(paramname, paramvalue);
	  	  			
	  	  				// A signup_display value is also shown to the user as a long centred
	  	  				// toast.
	  	  				if( paramname.equals("signup_display") && paramvalue.length() > 0) 
  						  {
  							AppCore.getInstance().log(2,"EVENT, NewUserSignup display message: "+paramvalue);
  							
  	  						try
  	  						{  
  	  							Toast toast = Toast.makeText(this, paramvalue, Toast.LENGTH_LONG);
			        			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			        			toast.show();
  	  						}catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser ShowToast",e); }
  						 
  						 }
  	  				  }
  	  				}  				
  					
  	  			  }			    	  			   
		}catch(Throwable e){ AppCore.getInstance().logError(2,"internalbrowser NUFindSingleParam",e); }
	}
	

}
