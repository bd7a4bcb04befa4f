/*
 * Dialog button listener whose click does nothing, so the dialog closes only through the dialog's
 * own default handling.
 */
package app.speedmeter.ui;

import android.content.DialogInterface;

import com.pelvetia.internetchecker.Preferences;

public class PreferencesNoOpListener implements DialogInterface.OnClickListener {
    public PreferencesNoOpListener(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    public final Preferences preferences;
}
