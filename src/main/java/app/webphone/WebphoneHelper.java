package app.webphone;

import app.log.AppCore;
import app.tunnel.AppConfig;
import app.tunnel.CallSession2;

/**
 * The notification queue between the SIP engine and the phone service: each engine line is
 * queued as "WPNOTIFICATION,TYPE,line,status,data,NEOL \r\n" in AppCore.pendingEvents, which the
 * service's main timer hands to PhoneService.receiveNotifications. It also builds the WebRTC
 * page address and takes the events that page sends back.
 */
public final class WebphoneHelper
{
	public final CallSession2 stack;
	public final int logLevel;

	public WebphoneHelper(Object stack, int logLevel)
	{
		this.stack = stack instanceof CallSession2 ? (CallSession2) stack : null;
		this.logLevel = logLevel;
	}

	/** Queues one engine line, e.g. "STATUS,-1,Registered.,1001". */
	public void add(String line)
	{
		if (line == null || line.length() < 1) return;
		String item = "WPNOTIFICATION," + line + ",NEOL \r\n";
		synchronized (AppCore.pendingEvents)
		{
			if (AppCore.pendingEvents.size() < 200) AppCore.pendingEvents.add(item);
		}
		AppConfig.getDefault().log(logLevel, "EVENT,notification " + line, false);
	}

	/**
	 * The WebRTC page for a video call to destination: the webphoneforvideo_url setting with the
	 * account's server, user, password and destination as query parameters.
	 */
	public String getWebphoneUrl(String destination, boolean autoCall)
	{
		AppConfig cfg = stack != null && stack.E != null ? stack.E : AppConfig.getDefault();
		String url = AppConfig.webphoneForVideoUrl;
		String server = stack != null ? stack.serverAddress : cfg.getString("serveraddress", "");
		String user = stack != null ? stack.getUsername() : cfg.getString("username", "");
		String pass = stack != null ? stack.getPassword() : cfg.getString("password", "");
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + "serveraddress=" + enc(server) + "&username=" + enc(user)
				+ "&password=" + enc(pass) + "&destination=" + enc(destination) + "&autocall=" + (autoCall ? "true" : "false");
	}

	/** An event line from the WebRTC page; it is queued like the engine's own lines. */
	public void onWebphoneEvent(String payload)
	{
		if (payload == null) return;
		String line = payload.trim();
		if (line.startsWith("WPNOTIFICATION,")) line = line.substring(15);
		add(line);
	}

	private static String enc(String s)
	{
		try {
			return java.net.URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Throwable t) {
			return "";
		}
	}
}
