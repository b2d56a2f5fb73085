/*
 * Runnable that grants a WebView permission request for exactly the resources it asked for;
 * WebphoneFragment posts it to the UI thread.
 */
package app.tunnel;

import android.webkit.PermissionRequest;

public final class PermissionGrant implements Runnable
{
	public final PermissionRequest request;
	
    public PermissionGrant(PermissionRequest webviewPermission)
    {
    	this.request = webviewPermission;
    }
   
    @Override
    public void run()
    {
    	request.grant(request.getResources());    		    	
    }
}
