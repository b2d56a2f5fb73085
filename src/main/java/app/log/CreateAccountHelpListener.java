/*
 * Click handler that logs an event at level 5, then passes the click to the Settings screen it was
 * built with through onNewUserClicked.
 */
package app.log;

import android.view.View;

import com.lanmelio.mizudroid.app.Settings;

public final class CreateAccountHelpListener implements View.OnClickListener {
    public final Settings settings;

    public CreateAccountHelpListener(Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View helpLabel) {
        AppCore.getInstance().log(5, "EVENT, settings ServerAddressHelp createaccount");
        settings.onNewUserClicked();
    }
}
