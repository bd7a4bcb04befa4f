package app.speedmeter.ui;

import android.content.DialogInterface;

import com.pelvetia.internetchecker.Preferences;

/**
 * Cancel in the language dialog of preferences: closes it and changes nothing.
 */
public class LanguageCancelListener implements DialogInterface.OnClickListener {
    public LanguageCancelListener(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public final Preferences preferences;
}
