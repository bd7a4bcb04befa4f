/*
 * Listener for the Cancel button of the wifi usage dialog. Its click does nothing, so the dialog
 * closes and no usage is stored.
 */
package app.speedmeter.ui;

import android.content.DialogInterface;

public class CancelUsageListener implements DialogInterface.OnClickListener {
   public final EditUsageClickListener editUsageClickListener;

   public CancelUsageListener(EditUsageClickListener editUsageClickListener) {
      this.editUsageClickListener = editUsageClickListener;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
   }
}
