package app.speedmeter.ui;

import android.content.DialogInterface;

import com.pelvetia.internetchecker.Main;

/**
 * Handles dismissal of a dialog of the Main activity by clicking its button
 */
public class MainDismissListener implements DialogInterface.OnClickListener {

/** Constructor
 * @param main The main activity instance
 */
    public MainDismissListener (Main main)
    {
        this.main = main;
    }

/** Dismisses the dialog when the button is clicked
 * @param dialog The dialog to dismiss
 * @param whichButton The button that was clicked
 */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The stored main is never read here. This only closes the dialog.
        dialog.dismiss();
    }

    public final Main main;
}
