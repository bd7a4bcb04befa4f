package app.speedmeter.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.pelvetia.internetchecker.Preferences;
import com.pelvetia.internetchecker.SpeedMeterService;

/**
 * Handles unit selection (bits vs bytes) in preferences.<br>
 * Updates the use_bits preference and UI based on user selection
 */
public class BitsUnitListener implements DialogInterface.OnClickListener {

/** Constructor
 * @param preferences The preferences activity instance
 * @param speedUnit The TextView displaying the current speed unit
 * @param opt The array of unit options (bits and bytes) for selection
 */
    public BitsUnitListener(Preferences preferences, TextView speedUnit, CharSequence[] opt)
    {
        this.preferences = preferences;
        this.speedUnit = speedUnit;
        this.opt = opt;
    }

/** Handles unit selection from the dialog
 * @param dialog The dialog containing the options
 * @param which The index of the selected option
 */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Index 0 means bits and 1 means bytes. Any other index changes nothing except the lines
        // below.
        if (which == 0) {
            // The stored key is "Use_bits", and SpeedMeterService.useBits is set as well so the
            // change takes effect without reloading preferences.
            preferences.prefs.edit().putBoolean("Use_bits", true).apply();
            speedUnit.setText(opt[0]);
            SpeedMeterService.useBits = true;
        } else if (which == 1){
            preferences.prefs.edit().putBoolean("Use_bits", false).apply();
            speedUnit.setText(opt[1]);
            SpeedMeterService.useBits = false;
        }
        // notifLevel is reset to 65 after every selection, including an out-of-range index.
        SpeedMeterService.notifLevel = 65;
        dialog.dismiss();
    }

    public final CharSequence[] opt;
    public final TextView speedUnit;
    public final Preferences preferences;
}
