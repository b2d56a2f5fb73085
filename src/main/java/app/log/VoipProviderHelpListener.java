/*
 * Click handler that logs a level-5 event and asks the app core to open a fixed provider-list web
 * page, using the static Settings instance as context.
 */
package app.log;

import android.view.View;

import com.lanmelio.mizudroid.app.Settings;

public final class VoipProviderHelpListener implements View.OnClickListener {
    @Override
    public final void onClick(View helpLabel) {
        AppCore.getInstance().log(5, "EVENT, settings ServerAddressHelp voipprovider");
        AppCore.getInstance().openUrl(Settings.instance, "http://www.softphone-vendor.example/VoIPServiceProviders.aspx");
    }
}
