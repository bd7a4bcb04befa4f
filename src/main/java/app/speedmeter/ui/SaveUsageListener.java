/*
 * Handles the OK button of a mobile usage edit dialog owned by a MobileEditListener. It parses the
 * typed number, saves it under "1" plus that listener's date key, and shows it in the tapped
 * label. It then sends an explicit broadcast to PermanentBroadcast.
 */
package app.speedmeter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetia.internetchecker.PermanentBroadcast;

public class SaveUsageListener implements DialogInterface.OnClickListener {
    public final MobileEditListener mobileEditListener;

    public final EditText input;

    public final TextView valueLabel;

    public SaveUsageListener(MobileEditListener mobileEditListener, EditText input, TextView valueLabel) {
        this.mobileEditListener = mobileEditListener;
        this.input = input;
        this.valueLabel = valueLabel;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Input that is empty or not a number stores nothing.
        float editedUsage;
        try {
            editedUsage = Float.parseFloat(this.input.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        // Prefix "1" marks mobile figures here, where ConfirmUsageListener uses "2". apply()
        // returns before the write reaches disk.
        this.mobileEditListener.prefs.edit().putFloat("1" + this.mobileEditListener.dateKey, editedUsage).apply();
        this.valueLabel.setText(this.mobileEditListener.editor.formatSize(editedUsage));
        // The intent names PermanentBroadcast as its component and is limited to this package by
        // setPackage, so only this app's receiver gets it. The action string is set for that
        // receiver to match on.
        Intent broadcastIntent = new Intent(this.mobileEditListener.editor.getApplicationContext(), PermanentBroadcast.class);
        broadcastIntent.setAction("com.example.ACTION_DATE_CHANGED");
        broadcastIntent.setPackage(this.mobileEditListener.editor.getPackageName());
        mobileEditListener.editor.sendBroadcast(broadcastIntent);
    }

}
