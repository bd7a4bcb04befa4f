package app.speedmeter.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pelvetia.internetchecker.Main;
import com.pelvetia.internetchecker.R;

/**
 * "Rate now" in the rating prompt: opens the app's store page
 */
public class RateAppListener implements DialogInterface.OnClickListener {

/** Constructor
 * @param main The main activity instance
 */
    public RateAppListener(Main main) {
        this.main = main;
    }

/** Opens the store page of this package
 * @param dialog The prompt
 * @param whichButton The button that was clicked
 */
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        try {
            main.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + main.getPackageName())));
        } catch (Exception e1) { // If nothing can open the store page
            Toast.makeText(
                    main.getApplicationContext(),
                    main.getString(R.string.no_browser),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public final Main main;
}
