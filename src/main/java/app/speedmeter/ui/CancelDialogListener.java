package app.speedmeter.ui;

import android.content.DialogInterface;

import com.pelvetia.internetchecker.Main;

/**
 * Handles cancellation of dialogs in the Main activity.<br>
 * General-purpose dialog cancellation handler for main activity alerts
 */
public class CancelDialogListener implements DialogInterface.OnClickListener {

/** Constructor
 * @param main The main activity instance
 */
    public CancelDialogListener (Main main)
    {
        this.main = main;
    }

/** Cancels the dialog when a button is clicked
 * @param dialog The dialog to cancel
 * @param whichButton The button that was clicked
 */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
        dialog.cancel();
    }

    public final Main main;
}
