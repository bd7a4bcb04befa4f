package app.core.state;

import android.content.Context;

/**
 * The running service's state object, created at the end of its onCreate.
 */
public class AppState {
    public final Context context;

    public AppState(Context context) {
        this.context = context;
    }
}
