package app.speedmeter.ui;

import android.content.DialogInterface;

import com.pelvetia.internetchecker.Main;

/**
 * Handles dismissal of dialogs in the Main activity.<br>
 * General-purpose dialog dismissal handler for main activity alerts
 */
public class MainDismissDialogListener implements DialogInterface.OnClickListener {

/** Constructor
 * @param main The main activity instance
 */
    public MainDismissDialogListener (Main main)
    {
        this.main = main;
    }

/** Dismisses the dialog when a button is clicked
 * @param dialog The dialog to dismiss
 * @param whichButton The button that was clicked
 */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // This only dismisses the dialog. main is kept but not used.
        dialog.dismiss();
    }

    public final Main main;
}
