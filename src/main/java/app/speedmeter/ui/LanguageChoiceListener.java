package app.speedmeter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.pelvetia.internetchecker.Preferences;
import com.pelvetia.internetchecker.SpeedMeterService;

/**
 * Handles a choice in the language dialog of preferences.<br>
 * Stores the language, then restarts the service and rebuilds the screen in it
 */
public class LanguageChoiceListener implements DialogInterface.OnClickListener {

/** Constructor
 * @param preferences The preferences activity instance
 * @param codes The language codes, parallel to names
 * @param summary The TextView displaying the current language
 * @param names The language names shown in the dialog
 */
    public LanguageChoiceListener(Preferences preferences, String[] codes, TextView summary, String[] names)
    {
        this.preferences = preferences;
        this.codes = codes;
        this.summary = summary;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        preferences.prefs.edit().putString("language", codes[which]).apply();
        summary.setText(names[which]);
        dialog.dismiss();
        // the service builds its notification strings in the new language
        preferences.stopService(new Intent(preferences, SpeedMeterService.class));
        preferences.startService(new Intent(preferences, SpeedMeterService.class));
        preferences.onCreate(null);
    }

    public final String[] codes;
    public final String[] names;
    public final TextView summary;
    public final Preferences preferences;
}
