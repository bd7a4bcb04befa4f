package app.speedmeter.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.pelvetia.internetchecker.Main;
import com.pelvetia.internetchecker.R;

/**
 * Handles a click in the Main activity.<br>
 * Opens the project's translation page on Crowdin
 */
public class OpenWebsiteListener implements View.OnClickListener {

/** Constructor
 * @param main The main activity instance
 */
    public OpenWebsiteListener(Main main) {
        this.main = main;
    }

/** Opens the translation website when the button is clicked
 * @param v The view that was clicked
 */
    @Override
    public void onClick(View v) {
        try {
            main.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://www.crowdin.net/project/internet-speed-meter/")));
        } catch (Exception e1) { // If no browser is installed
            Toast.makeText(
                    main.getApplicationContext(),
                    main.getString(R.string.no_browser),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public final Main main;
}
