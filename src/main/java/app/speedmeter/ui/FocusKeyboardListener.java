/*
 * On any focus change, gained or lost, posts a ShowKeyboardRunnable to the input's queue so the
 * soft keyboard is requested for that field after the current event.
 */
package app.speedmeter.ui;

import android.view.View;
import android.widget.EditText;

import com.pelvetia.internetchecker.Preferences;

public class FocusKeyboardListener implements View.OnFocusChangeListener {
    public FocusKeyboardListener(Preferences preferences, EditText input) {
        this.preferences = preferences;
        this.input = input;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        input.post(new ShowKeyboardRunnable(this));
    }

    public final EditText input;
    public final Preferences preferences;
}
