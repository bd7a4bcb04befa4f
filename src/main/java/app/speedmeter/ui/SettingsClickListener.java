package app.speedmeter.ui;

import android.content.DialogInterface;

/**
 * Button handler for the settings dialog. A click does nothing, so the dialog just closes.
 */
public class SettingsClickListener implements DialogInterface.OnClickListener {

    public final MobileEditListener settingsScreen;

    public SettingsClickListener(MobileEditListener settingsScreen) {
        this.settingsScreen = settingsScreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
