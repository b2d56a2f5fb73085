package opus;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;

import app.log.AppCore;

/**
 * Brand, routing and provider values of the app. Each is a plain default; the loaded settings
 * may replace it. Provider URLs, numbers and servers stay empty until a setting gives them.
 */
public final class AppInfo
{
	public static String appName = "Softphone";
	public static String appTitle = "";
	public static String brandName = "";
	public static String messagePrefix = "Softphone";
	public static String language = "";

	public static String serverAddress = "";
	public static String alternateServerAddress = "";
	public static String proxyAddress = "";
	public static String sipDomain = "";
	public static String userName = "";
	public static String username = "";
	public static String authName = "";
	public static String userId = "";
	public static String password = "";

	public static String accountUrl = "";
	public static String providerUrl = "";
	public static String callbackUrl = "";
	public static String rechargeUrl = "";
	public static String phone2PhoneUrl = "";
	public static String phone2PhoneName = "";
	public static String phoneActionUrl = "";
	public static String apiSmsUrl = "";
	public static String smsConfig = "";
	public static String chatProvider = "";

	public static String accessNumber = "";
	public static String activeNumber = "";
	public static String callAccessNumber = "";
	public static String callbackNumber = "";
	public static String directCallAccess = "";
	public static String directCallNumber = "";
	public static String fallbackNumber = "";
	public static String fallbackPrefix = "";
	public static String nativePrefix = "";
	public static String voipPrefix = "";
	public static String callerName = "";

	public static String headerText = "";
	public static String footerText = "";
	public static String messagePopup = "";
	public static String callLogMode = "0";
	public static String notificationMode = "";
	public static String integrateWifiOnly = "false";

	// 1: call over VoIP when it is available, else fall back to the access number or callback
	public static int useVoip = 1;
	public static int usevoipMode = 1;
	public static int dialMode = 1;
	public static int chatMode = 1;
	public static int smsMode = 0;
	// 0 and 1 mean chat switched off by the user
	public static int textMessaging = 2;
	public static int lineCount = 1;
	public static int tabMode = 0;
	public static int recentsClickMode = 0;
	public static int wifiOnlyMode = 0;
	public static boolean showShortcutOffer = true;
	public static boolean voiceRecording = false;

	public static void setStatus(String status)
	{
		AppCore.getInstance().log(5, "EVENT, app status: " + status);
	}

	/** A colour given as a resource (possibly a selector) wins over the inline colour. */
	public static ColorStateList getColorStateList(Context context, TypedArray a, int index)
	{
		if (a.hasValue(index)) {
			int id = a.getResourceId(index, 0);
			if (id != 0) {
				ColorStateList list = context.getResources().getColorStateList(id, context.getTheme());
				if (list != null) return list;
			}
		}
		return a.getColorStateList(index);
	}
}
