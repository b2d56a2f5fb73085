/*
 * Subclasses AudioPlatform so that release() only logs a level-5 event reporting that bluetooth
 * permission was granted.
 */
package app.tunnel;

import app.audio.AudioPlatform;

public final class BluetoothPermissionCallback extends AudioPlatform
{
	@Override
	public final void release()
	{
		AppConfig.getInstance().log(5, "EVENT, bluetooth permission granted", false);
	}
}
