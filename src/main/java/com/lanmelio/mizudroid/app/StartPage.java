/*
 * Displays a start page launched with url, title, text and type extras, either as HTML text in a
 * scroll view or as a page loaded in a WebView, with an OK button or accept and decline buttons.
 * onCreate reads the extras, picks the buttons from the type, then shows the text if it is longer
 * than five characters and otherwise loads the URL by GET or, when it carries a [POST] marker, by
 * POST. When AppConfig.brandId is 50, a JavaScript bridge receives the markup of finished pages on
 * the same host as the start address and, if it finds login and password tags, stores them as
 * settings and closes the page. Lifecycle callbacks keep PhoneService's active flag and timestamps
 * in step, and the static current field lets the bridge and decline handler reach the live
 * instance.
 */
package com.lanmelio.mizudroid.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.tunnel.AppConfig;

import com.tvisiavoip.android.app.R;

import app.log.AppCore;

/**
 * 
 * 
 * Shows a start page: either an HTML text or a web page, with accept and decline buttons.
 * 
 * 
 * */
public class StartPage extends MyBaseActivity {

	/**
	 * Static handle to the most recently created page; set in onCreate, cleared in onDestroy only
	 * while it still points to that instance, and used by the decline handler and HtmlBridge to
	 * reach the live activity.
	 */
	public static StartPage current = null;

    // ----------------------------------------------------
    //
    //                GUI components
    //
    // ----------------------------------------------------
    public TextView textView = null;
	
    // ----------------------------------------------------
    //
    //                variables
    //
    // ----------------------------------------------------
    public String pageUrl = "";
    public String pageTitle = "";
    public String pageText = "";
    /**
     * Stays -1 until onCreate parses the type extra; a missing or non-numeric value becomes 0.
     */
    public int pageType = -1;
    /**
     * Address the WebView was first asked to load, without any POST body; volatile because
     * HtmlBridge.showHTML reads it on the JavaScript bridge thread while the UI thread writes it.
     */
    private volatile String startAddress = "";
    /**
     * URL reported by the latest onPageStarted or onPageFinished callback; checked against
     * startAddress before any page markup is parsed.
     */
    private volatile String loadedUrl = "";

    // ----------------------------------------------------
    //
    //                GUI code 
    //
    // ----------------------------------------------------

    @Override
    @JavascriptInterface
    @SuppressLint("NewApi") public void onCreate(Bundle savedInstanceState) {
        // All of onCreate sits in one try block, so an exception at any step, for example an
        // unparseable color string from getTitleColor, is logged and the remaining setup is
        // skipped, leaving the page partly configured.
        try {
            super.onCreate(savedInstanceState);
            current = this;
            // Records when the page was created; onResume refreshes the same timestamp.
            PhoneService.createdTime = SystemClock.elapsedRealtime();

            Bundle bundle = this.getIntent().getExtras();
            // Without extras there is nothing to show, so the activity finishes before any layout
            // is inflated; the null checks in onDestroy cover this path.
            if(bundle == null) {
            	AppCore.getInstance().log(2, "ERROR, startpage oncreate has no Intent extras");
            	if(!this.isFinishing())
            		this.finish();
            	return;
            }

            pageUrl = bundle.getString("url");
            if(pageUrl == null)
            	pageUrl = "";
            
            pageTitle = bundle.getString("title");
            if(pageTitle == null)
            	pageTitle = "";

            pageText = bundle.getString("text");
            if(pageText == null)
            	pageText = "";

            String sType = bundle.getString("type");
            // The type extra arrives as a string; a missing or non-numeric value is logged and
            // treated as 0, which the button setup below handles the same as type 2.
            if(sType != null && AppCore.isNumber(sType)) {
            	pageType = AppCore.toInt(sType, 0);
            }
            else {
            	AppCore.getInstance().log(2, "WARNING, startpage oncreate incorrect type: " + sType);
               	pageType = 0;
            }

            // The action bar icon is replaced with a spacer on API levels above Gingerbread MR1
            // when the actionbar_hide_icon resource is "true" or AppConfig.hideActionbarIcon is
            // set.
            if(AppConfig.getApiLevel() > Build.VERSION_CODES.GINGERBREAD_MR1 && (getResources().getString(R.string.actionbar_hide_icon) != null && getResources().getString(R.string.actionbar_hide_icon).equals("true") || AppConfig.hideActionbarIcon))
            	if(AppConfig.getApiLevel() > Build.VERSION_CODES.GINGERBREAD_MR1)
            		getActionBar().setIcon(R.drawable.spacer); // hide application icon on actionbar
        	
            this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, -1);
        	AppCore.getInstance().prepareActivity(this, "");
            setContentView(R.layout.start_page);
            AppCore.setupTitle(this);

            setTitleColor(Color.parseColor(AppCore.getInstance().getTitleColor(this)));

            if(AppConfig.getApiLevel() > 0 && AppConfig.getApiLevel() < Build.VERSION_CODES.HONEYCOMB) {
                View titleParent = (View) this.getWindow().findViewById(android.R.id.title).getParent();
            }
            
            // PhoneService.active is only touched when trackForeground is set; every lifecycle
            // callback here follows that rule, setting it true on create, resume and restart and
            // false on pause, stop and destroy.
            if(PhoneService.trackForeground)
            	PhoneService.active = true;

            webView = (WebView) findViewById(R.id.sp_webview);
            webLayout = (LinearLayout) findViewById(R.id.sp_layout_webview);

            titleLayout = (LinearLayout) findViewById(R.id.sp_layout_title);
            titleView = (TextView) findViewById(R.id.sp_title);
            textScroll = (ScrollView) findViewById(R.id.sp_layout_text);
            textView = (TextView) findViewById(R.id.sp_text);
            
            acceptButton = (Button)findViewById(R.id.btn_sp_accept);
            AppCore.getInstance().styleButton(this, acceptButton);
            declineButton = (Button)findViewById(R.id.btn_sp_decline);
            AppCore.getInstance().styleButton(this, declineButton);
            
            // The title row is only made visible for a non-empty title; otherwise its layout
            // default is left alone.
            if(pageTitle.length() > 0) {
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setText(pageTitle);
            }

            // Type 1 shows accept and decline; type 2 and every other value show a single OK
            // button.
            if(pageType == 2) {
            	// OK type
            	acceptButton.setText(R.string.btn_ok);
                declineButton.setVisibility(View.GONE);
            }
            else if(pageType == 1) {
            	// Accept type
            	acceptButton.setText(R.string.btn_accept);
            	declineButton.setText(R.string.btn_decline);
            	declineButton.setVisibility(View.VISIBLE);
            }
            else {
            	acceptButton.setText(R.string.btn_ok);
            	declineButton.setVisibility(View.GONE);
            }
            
            // Accepting counts confirmations: a stored startpage_disp_count of 2 becomes 3 and is
            // saved back as the string "3" before the page closes.
            acceptButton.setOnClickListener(new View.OnClickListener() {           
                @Override
                public void onClick(View v) {
                	int disp_count = AppCore.getInstance().getIntSetting("startpage_disp_count", 0, false);
                	disp_count++;
                	AppCore.getInstance().saveSetting("startpage_disp_count", Integer.toString(disp_count));
                	if(!isFinishing())
                		finish();
                }
            });

            // Declining closes the page first and then hands the decline to AppCore, passing
            // current as both the context and the source.
            declineButton.setOnClickListener(new View.OnClickListener() {           
                @Override
                public void onClick(View v) {
                	if(!isFinishing())
                		finish();
            		AppCore.getInstance().handleDecline(current, "StartPage", current);
                }
            });
            
        	// Text wins over URL: anything longer than five characters is rendered as HTML with a
        	// trailing <br>, so a five-character text such as "Hello" falls through to the URL
        	// branch.
        	if(pageText.length() > 5) {
        		// text message (info type)
        		webLayout.setVisibility(View.GONE);
                textScroll.setVisibility(View.VISIBLE);
                textView.setText(Html.fromHtml(pageText + "<br>"));
        	}
        	else {
        		// url
        		if(pageUrl != null && pageUrl.length() > 0) {
        			textScroll.setVisibility(View.GONE);
        			webLayout.setVisibility(View.VISIBLE);
        		}
        		
        		webView.getSettings().setJavaScriptEnabled(true);
        		webView.getSettings().setSupportZoom(true);
        		webView.getSettings().setBuiltInZoomControls(true);
                final Activity activity = this;
        		webView.setWebViewClient(new WebViewClient() {
        	        @Override
        	        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        	        	// Both the start and finish callbacks update loadedUrl, so HtmlBridge
        	        	// checks the host of the page whose markup it actually receives.
        	        	loadedUrl = url;
        	        	super.onPageStarted(view, url, favicon);
        	        }

        	        @Override
        	        public void onPageFinished(WebView view, String url) {
        	        	loadedUrl = url;
        	    		// Markup is only pulled when brandId is 50 and the finished page is on the
        	    		// same host as startAddress, so pages reached on other hosts are ignored.
        	    		if(AppConfig.brandId != 50)
                            return;

        	    		if(!sameHost(url, startAddress))
        	    			return;

        	        	// After logging, injects a script that sends the markup of the document's
        	        	// html element to the HtmlViewer bridge, which is only registered when
        	        	// brandId is 50.
        	        	AppCore.getInstance().log(3, "EVENT, startpage onPageFinished url: " + url);
        	    		
        	        	// pass the page content to the HtmlViewer interface
                        webView.loadUrl("javascript:window.HtmlViewer.showHTML('&lt;html&gt;'+document.getElementsByTagName('html')[0].innerHTML+'&lt;/html&gt;');");
        	        }

                    // Display a toast message when the page fails to load
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Load errors are logged and shown as a short toast centred vertically;
                        // the page stays open.
                        AppCore.getInstance().log(3, "ERROR, " + description + "; errorCode = " + errorCode + "; \n\r failingUrl = " + failingUrl);
                        Toast t = Toast.makeText(activity, description, Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER_VERTICAL,0,0);
                        t.show();
                    }
        	    });
                                    
                if(pageUrl != null && pageUrl.length() > 0) {
                    String method = "GET";
                    String address = pageUrl;
                    String data = "";
                    if(pageUrl.indexOf("http:") != 0 && pageUrl.indexOf("https:") != 0)
                    	pageUrl = "http://" + pageUrl;

                    int pos = pageUrl.indexOf("[POST]");
                    if(pos > 0) {
                        // the POST data follows the [POST] marker
                        method = "POST";
                        address = pageUrl.substring(0, pos).trim();
                        pos += 6;
                        data = pageUrl.substring(pos);
                        if(data != null)
                        	data = data.trim();
                        else
                        	data = "";
                    }
                	
                	if(method.equals("POST")) {
                		AppCore.getInstance().log(4, "EVENT, startpage load url (" + method + "): " + address + "  \r\n(" + method + " DATA): " + data);
                		// startAddress keeps the address without the POST body, so sameHost
                		// compares against the real target host.
                		startAddress = address;
                		// The body is sent as the bytes of the data string in the platform default
                		// charset.
                		webView.postUrl(address, data.getBytes());
                	}
                	else {
                		// GET 
                		AppCore.getInstance().log(4, "EVENT, startpage load url (" + method + "): " + pageUrl);
                		startAddress = pageUrl;
                		webView.loadUrl(pageUrl);
                	}
                }

        		// The bridge is registered under the name the injected script calls, and only for
        		// brandId 50, matching the checks in onPageFinished and showHTML.
        		if(AppConfig.brandId == 50) {
        			AppCore.getInstance().log(4, "EVENT, startpage Javascript interface added");
        			webView.addJavascriptInterface(new HtmlBridge(), "HtmlViewer");
        		}
            }
        }
    	catch (Throwable e) {
            AppCore.getInstance().logException(2, "startpage oncreate", e);        	
    	}
    }

    
    @Override
    public void onResume() {
        try {
    		super.onResume();

        	// Resuming refreshes createdTime as if the page had just been created.
        	PhoneService.createdTime = SystemClock.elapsedRealtime();
            if(PhoneService.trackForeground)
            	PhoneService.active = true;
            AppCore.getInstance().logEvent("EVENT, startpage resumed", 5);
        }
    	catch (Throwable e) {
            AppCore.getInstance().logException(2, "startpage resume", e);        	
    	}
    }

    
    /**
     * 
     * 
     * A method which called when the user does some activity.
     * 
     * 
     * */
    @Override
    public void onUserInteraction(){
    	try {
    		// Each touch or key press records the time in PhoneService.lastIdleTime, using the
    		// same elapsed-realtime clock as createdTime.
    		PhoneService.lastIdleTime = SystemClock.elapsedRealtime();
    	}
        catch(Throwable t) {AppCore.getInstance().logException(3, "startpage onUserInteraction", t);}
    }
    
    
	public StartPage(){
    	new Handler();
	}

	@Override
    public void onConfigurationChanged(Configuration conf) {
    	try {
    		super.onConfigurationChanged(conf);
    	}
        catch(Throwable t) {AppCore.getInstance().logException(2, "startpage onConfigurationChanged", t);}
    }

    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	try {
    		// A single menu entry with id 0 closes the page; onMenuItemSelected matches that id.
    		menu.add(0, 0, 0, R.string.menu_close_browser).setIcon(null);
    		return true;
    	}
    	catch (Throwable t) {
            AppCore.getInstance().logException(2, "startpage onCreateOptionsMenu", t);
        	return false;
    	}
    }

    @Override
    public void onDestroy() {

        try
        {
    		super.onDestroy();
            // Only clears current while it still refers to this instance, so destroying an older
            // page does not drop a newer one.
            if(current == this) current = null;
            AppCore.getInstance().logEvent("EVENT, startpage destroyed", 5);
            if(PhoneService.trackForeground)
            	PhoneService.active = false;
	        // Clears the text and hides both content areas; each view is null-checked because
	        // onCreate may have returned or thrown before finding it.
	        if(textView!=null) textView.setText("");
	        if(textScroll!=null) textScroll.setVisibility(View.GONE);
	        if(webLayout!=null) webLayout.setVisibility(View.GONE);
        }
        catch(Throwable tr)
        {
            AppCore.getInstance().logException(2, "startpage destroy", tr);
        }
    }


	/**
     * 
     * Passes key events to the base activity.
     *
     * 
     * */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event){
        try {
	        // Key handling is left to the base activity; an exception there is logged and the key
	        // is reported as not handled.
	        return super.onKeyDown(keyCode, event);
    	}
		catch (Throwable e)
		{
			AppCore.getInstance().logException(2, "startpage onKeyDown", e);
			return false;
		}
    }

	/**
	 * 
	 * Called by the system when a menuitem in the options menu is selected.
	 * @param menuItem: The option menu item that was selected by the user
	 * 
	 * */
	@Override
	public boolean onMenuItemSelected (int featureId, MenuItem menuItem){
		
		try {
			int menuItemId = menuItem.getItemId();
		
			// Id 0 is the close entry added in onCreateOptionsMenu; other ids go to the base
			// class.
			if (menuItemId == 0) {
				this.finish();
				return true;
			}
			else
				return super.onMenuItemSelected(featureId, menuItem);

		}
		catch (Throwable t) {
			AppCore.getInstance().logException(2, "startpage onMenuItemSelected", t);
			return false;
		}
	}

    private static boolean sameHost(String a, String b) {
    	if(a == null || b == null)
    		return false;
    	String ha = Uri.parse(a).getHost();
    	String hb = Uri.parse(b).getHost();
    	return ha != null && ha.length() > 0 && ha.equalsIgnoreCase(hb);
    }

    /**
     * Object exposed to page JavaScript as HtmlViewer; its method runs on the WebView's JavaScript
     * thread, so it reads the volatile URL fields and reaches the activity through current.
     */
    public final class HtmlBridge
    {
        @JavascriptInterface
        public void showHTML(String html)
        {
			try {
	    		AppCore.getInstance().log(3, "EVENT, startpage showHTML called");
	    		// The brand and host checks are repeated here because any script on the loaded
	    		// page can call this method, not only the one injected in onPageFinished.
	    		if(AppConfig.brandId != 50)
	    			return;

	    		if(!sameHost(loadedUrl, startAddress))
	    			return;

	    		if(html != null && html.length() >= 2) {
		    		if(AppConfig.brandId != 50)
		    			return;

	    			AppCore.getInstance().log(3, "EVENT, startpage showHTML content length: " + html.length());
	    			// Both tags must appear after the first character. Each value is the text
	    			// between its opening and closing tags, 7 and 10 being the lengths of <login>
	    			// and <password>: "<login> alice </login>" yields "alice" after trimming, and
	    			// a missing closing tag keeps the rest of the markup.
	    			if(html.indexOf("<login>") >= 1 && html.indexOf("<password>") >= 1) {
	    				String username = "", password = "";
	   					int pos = html.indexOf("<login>"); 
	    				if(pos > 0) {
	    					pos += 7;
	    					username = html.substring(pos);
	    					pos = username.indexOf("</login>");
	    					if(pos >= 0)
	    						username = username.substring(0, pos);
	    				}

	    				pos = html.indexOf("<password>"); 
	    				if(pos > 0) {
	    					pos += 10;
	    					password = html.substring(pos);
	    					pos = password.indexOf("</password>");
	    					if(pos >= 0)
	    						password = password.substring(0, pos);
	    				}

	    				if(username == null)
	    					username = "";

	    				if(password == null)
	    					password = "";
	    				
	    				username = username.trim();
	    				password = password.trim();

        	   			// The password is masked in the log; only the username is written out.
        	   			AppCore.getInstance().log(3, "EVENT, startpage showHTML username " + username + ", password: ****");
    					// Both values need at least two characters; when they qualify they are
    					// saved as the sipusername and password settings and the current page is
    					// closed, otherwise nothing changes.
    					if(username.length() > 1 && password.length() > 1) {
    						// login OK
    						AppCore.getInstance().saveSetting("sipusername", username);
    						AppCore.getInstance().saveSetting("password", password);
    						if(StartPage.current != null)
    							StartPage.current.finish();
    					}
	    			}
	    		
	    		}
			}
	        catch(Throwable tr)
	        {
	            AppCore.getInstance().logException(2, "startpage showHTML", tr);
	        }
        }
    }

	/**
	 * 
	 * Called when the activity goes to the background.
	 * 
	 * */
	@Override
	public void onPause() {

		try {
    		super.onPause();

    		if(PhoneService.trackForeground)
            	PhoneService.active = false;
    		AppCore.getInstance().logEvent("EVENT, startpage paused", 5);
		}
	    catch(Throwable e) {
	    	AppCore.getInstance().logException(2, "startpage pause", e);
	        }
	}
		
	/**
	 * 
	 * Called when the stopped activity is started again.
	 * 
	 * */
	@Override
	public void onRestart() {
		try {
    		super.onRestart();
    		if(PhoneService.trackForeground)
            	PhoneService.active = true;
            AppCore.getInstance().logEvent("EVENT, startpage restarted", 5);
		}
		catch(Throwable e) {
		    AppCore.getInstance().logException(2, "startpage restart", e);
        }
	}
	
	/**
	 * 
	 * Called when the activity is no longer visible to the user.
	 * 
	 * */
	@Override
	public void onStop() {
		try {	
    		super.onStop();
    		if(PhoneService.trackForeground)
            	PhoneService.active = false;
    		AppCore.getInstance().logEvent("EVENT, startpage stopped", 5);
        }
	    catch(Throwable e) {
	    	AppCore.getInstance().logException(2, "startpage stop", e);
	    }
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		
		// Forwards the trim level, tagged with this page's name, to the running PhoneService when
		// a service instance exists.
		if(PhoneService.instance != null)
			PhoneService.instance.onTrimMemoryRestart(level, "startpage");
	}

    // ----------------------------------------------------
    //
    //           Views of this activity
    //
    // ----------------------------------------------------
    public WebView webView = null;
    /**
     * These views are found in onCreate and remain null if it returns early or throws before
     * reaching them.
     */
    public LinearLayout webLayout = null;
    public LinearLayout titleLayout = null;
    public TextView titleView = null;
	public ScrollView textScroll = null;
	public Button acceptButton = null;
    public Button declineButton = null;

}
