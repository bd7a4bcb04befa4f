/*
 * Requests the soft keyboard for the listener's input field, using the preferences activity to get
 * the InputMethodManager.
 */
package app.speedmeter.ui;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

public class ShowKeyboardRunnable implements Runnable {
    public ShowKeyboardRunnable(FocusKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) listener.preferences.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
        imm.showSoftInput(listener.input, InputMethodManager.SHOW_IMPLICIT);
    }

    public final FocusKeyboardListener listener;
}
