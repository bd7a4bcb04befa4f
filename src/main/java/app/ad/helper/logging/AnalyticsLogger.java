package app.ad.helper.logging;

import android.util.Log;

public class AnalyticsLogger {
    public static void log(String message) {
        Log.d("AnalyticsLogger", message);
    }
}
