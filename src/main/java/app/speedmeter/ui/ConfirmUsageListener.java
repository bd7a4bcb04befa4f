/*
 * Handles the OK button of the dialog built by EditUsageClickListener. It reads that listener's
 * preferences, date key and editor to save the typed figure and show it in the tapped label.
 */
package app.speedmeter.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Saves the typed wifi usage under "2" plus the date. Text that is not a number writes nothing.
 */
public class ConfirmUsageListener implements DialogInterface.OnClickListener {
   public final EditUsageClickListener editUsageClickListener;
   public final EditText input;
   public final TextView valueLabel;

   public ConfirmUsageListener(EditUsageClickListener editUsageClickListener, EditText input, TextView valueLabel) {
      this.editUsageClickListener = editUsageClickListener;
      this.input = input;
      this.valueLabel = valueLabel;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      float editedUsage;
      try {
         // Float.parseFloat also accepts signs and exponents, so a negative or very large value is
         // stored as typed.
         editedUsage = Float.parseFloat(this.input.getText().toString());
      } catch (NumberFormatException e) {
         return;
      }
      // apply() writes in the background, and the label is set straight from the parsed value
      // rather than read back.
      this.editUsageClickListener.prefs.edit().putFloat("2" + this.editUsageClickListener.dateKey, editedUsage).apply();
      this.valueLabel.setText(this.editUsageClickListener.editor.formatSize(editedUsage));
   }
}
