/*
 * Builds the launcher activity from the package's own launch intent, starts by hand the service
 * that activity asked for, and lets three seconds of main-looper time pass. It then prints
 * fixed-width rows read from the main screen and the text of the service's last foreground
 * notification. label and row pad each TextView's text so the printed columns line up.
 */
package com.pelvetia.internetchecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): does what Android does when the app's icon is tapped, then prints what
 * the main screen and the notification show. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the launch intent's component name, so whichever activity
        // the manifest marks as launcher is the one built; the unchecked cast is what the
        // SuppressWarnings covers.
        Activity main = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();

        // Android runs the service that Main asks for; Robolectric only records the request
        Intent service = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1, as for a first start.
        SpeedMeterService speedMeter = Robolectric.buildService(SpeedMeterService.class, service)
                .create().startCommand(0, 1).get();
        // Advancing the looper by three seconds runs the delayed main-thread tasks scheduled in
        // that time, so the screen and the notification show values from after those updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Every row prints in the order mobile, wifi, total, matching the headers read from
        // R.id.Mobile, R.id.Wifi and R.id.Total.
        System.out.println("Main screen         " + row(main, R.id.Mobile, R.id.Wifi, R.id.Total));
        System.out.println(label(main, R.id.today) + row(main, R.id.textView004, R.id.textView003, R.id.textView002));
        System.out.println(label(main, R.id.Last7_days) + row(main, R.id.Last7_1, R.id.Last7_2, R.id.Last7_3));
        System.out.println(label(main, R.id.Last_30_days) + row(main, R.id.Last30_1, R.id.Last30_2, R.id.Last30_3));
        System.out.println(label(main, R.id.Thismonth) + row(main, R.id.thismonth1, R.id.thismonth2, R.id.thismonth3));

        Notification notification = shadowOf(speedMeter).getLastForegroundNotification();
        System.out.println("Notification title: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        System.out.println("Notification text:  " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String label(Activity activity, int id) {
        // Pads the label to 20 characters, the same width as the hand-padded header on the first
        // printed line.
        return String.format("%-20s", ((TextView) activity.findViewById(id)).getText());
    }

    private static String row(Activity activity, int... ids) {
        StringBuilder row = new StringBuilder();
        for (int id : ids)
            row.append(String.format("%-12s", ((TextView) activity.findViewById(id)).getText()));
        return row.toString();
    }
}
