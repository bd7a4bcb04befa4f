package app.speedmeter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.pelvetia.internetchecker.PermanentBroadcast;
import com.pelvetia.internetchecker.Preferences;
import com.pelvetia.internetchecker.R;

/**
 * Handles selection of the starting day of the month for data usage tracking.<br>
 * Updates the preference and sends a date-changed broadcast to PermanentBroadcast.
 */
public class StartingDayListener implements DialogInterface.OnClickListener {

/** Constructor
 * @param preferences The preferences activity instance
 * @param startingDay The TextView displaying the current starting day setting
 */
    public StartingDayListener(Preferences preferences, TextView startingDay)
    {
        this.preferences = preferences;
        this.startingDay = startingDay;
    }

/** Handles selection of a day from the dialog
 * @param dialog The dialog containing day options
 * @param which The index of the selected day (dayId = which+1)
 */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dialog indices start at 0, so day = which + 1. For example, index 0 stores day 1.
        preferences.prefs.edit().putInt("startingDay", which + 1).apply();

        // On change updates summary text
        startingDay.setText(preferences.resources.getString(R.string.starting_day_of_month_summary)+ " "+ preferences.prefs.getInt("startingDay", 1));

        // Notifies PermanentBroadcast that the starting day changed
        Intent intent = new Intent(preferences.getApplicationContext(), PermanentBroadcast.class);
        // The action and package must match what PermanentBroadcast expects. setPackage limits
        // delivery to this app.
        intent.setAction("com.example.ACTION_DATE_CHANGED");
        intent.setPackage(preferences.getPackageName());
        preferences.sendBroadcast(intent);
        dialog.dismiss();
    }

    public final Preferences preferences;
    public final TextView startingDay;

}
