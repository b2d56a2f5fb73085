package opus;

/**
 * Account and start-up setting values that the phone service reads. The settings loader fills
 * them; sipUriCacheCalled and isFirstStart are persisted under "sipuri_cache_called" and
 * "isfirststart".
 */
public final class VoiceActivityDetector {
	public static String serverAddress = "";
	public static String outboundProxy = "";
	public static String sipUsername = "";
	public static String creditRequestUrl = "";
	public static String notificationMode = "";
	public static String isFirstStart = "";
	public static boolean sipUriCacheCalled = false;
}
