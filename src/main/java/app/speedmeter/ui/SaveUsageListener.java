package app.speedmeter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetia.internetchecker.PermanentBroadcast;

/**
 * Saves a mobile usage value typed in for one date, under the key "1" plus the date, and refreshes
 * the label.
 */
public class SaveUsageListener implements DialogInterface.OnClickListener {
    public final MobileEditListener settingsScreen;

    public final EditText input;

    public final TextView valueLabel;

    public SaveUsageListener(MobileEditListener settingsScreen, EditText input, TextView valueLabel) {
        this.settingsScreen = settingsScreen;
        this.input = input;
        this.valueLabel = valueLabel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Input that is empty or not a number stores nothing.
        Float editedUsage;
        try {
            editedUsage = Float.parseFloat(this.input.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        this.settingsScreen.prefs.edit().putFloat("1" + this.settingsScreen.dateKey, editedUsage.floatValue()).apply();
        this.valueLabel.setText(this.settingsScreen.editor.formatSize(editedUsage.floatValue()));
        // Broadcasts a date-changed action, limited to this package, so the receiver picks up the
        // edited value.
        Intent broadcastIntent = new Intent(this.settingsScreen.editor.getApplicationContext(), PermanentBroadcast.class);
        broadcastIntent.setAction("com.example.ACTION_DATE_CHANGED");
        broadcastIntent.setPackage(this.settingsScreen.editor.getPackageName());
        settingsScreen.editor.sendBroadcast(broadcastIntent);
    }

}
