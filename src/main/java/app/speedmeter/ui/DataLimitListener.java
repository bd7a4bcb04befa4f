package app.speedmeter.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetia.internetchecker.Preferences;
import com.pelvetia.internetchecker.R;
import com.pelvetia.internetchecker.SpeedMeterService;

/**
 * Handles the data limit setting dialog in preferences.<br>
 * Saves the user-defined data limit value and updates the UI accordingly
 */
public class DataLimitListener implements DialogInterface.OnClickListener {

/** Constructor
 * @param preferences The preferences activity instance
 * @param input The EditText widget for entering the data limit value
 * @param dataLimit The TextView displaying the current data limit
 */
    public DataLimitListener(Preferences preferences, EditText input, TextView dataLimit)
    {
        this.preferences = preferences;
        this.input = input;
        this.dataLimit = dataLimit;
    }

/** Handles the OK button click in the dialog
 * @param dialog The dialog containing the input field
 * @param whichButton The button that was clicked
 */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            // Non-numeric or empty input leaves the previously saved limit in place.
            preferences.prefs.edit().putInt("limit", Integer.parseInt(input.getText().toString())).apply();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // set the value
        dataLimit.setText(preferences.resources.getString(R.string.data_usage_limit_summary)+
                " "+
                preferences.prefs.getInt("limit", 0)+ " "+
                preferences.resources.getString(R.string.MB));
        // onCreate(null) rebuilds the preferences screen with the new value.
        preferences.onCreate(null);
        SpeedMeterService.trafficLimit = preferences.prefs.getInt("limit", 0);
        // A limit of 0 clears wifiSignalText.
        if (SpeedMeterService.trafficLimit == 0)
            SpeedMeterService.wifiSignalText = "";
        // notifLevel is reset to 65, the same value BitsUnitListener sets.
        SpeedMeterService.notifLevel = 65;
    }

    public final EditText input;
    public final TextView dataLimit;
    public final Preferences preferences;
}
