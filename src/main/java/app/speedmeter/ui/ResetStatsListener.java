package app.speedmeter.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.pelvetia.internetchecker.Main;
import com.pelvetia.internetchecker.SpeedMeterService;
import com.talvovan.speed.meter.lite.TrafficStats1;

/**
 * "Yes" in the reset dialog: clears the history and today's count of each ticked kind, mobile
 * ("1" + date keys, today1) and wifi ("2" + date keys, today2)
 */
public class ResetStatsListener implements DialogInterface.OnClickListener {

/** Constructor
 * @param main The main activity instance
 * @param resetMobile The box that selects mobile usage
 * @param resetWifi The box that selects wifi usage
 */
    public ResetStatsListener(Main main, CheckBox resetMobile, CheckBox resetWifi) {
        this.main = main;
        this.resetMobile = resetMobile;
        this.resetWifi = resetWifi;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (!resetMobile.isChecked() && !resetWifi.isChecked())
            return;
        SharedPreferences history = main.getSharedPreferences("netdate", Context.MODE_PRIVATE);
        SharedPreferences.Editor historyEditor = history.edit();
        SharedPreferences.Editor editor = Main.prefs.edit();
        for (String key : history.getAll().keySet()) {
            if ((resetMobile.isChecked() && key.startsWith("1")) || (resetWifi.isChecked() && key.startsWith("2")))
                historyEditor.remove(key);
        }
        if (resetMobile.isChecked()) {
            short iface = (short) Main.prefs.getInt("mob_interface", 0);
            editor.putFloat("today1", 0).putFloat("received1", TrafficStats1.getMobileTotal(iface))
                    .putFloat("thismonthmob", 0);
            SpeedMeterService.thisMonthMobile = 0;
        }
        if (resetWifi.isChecked()) {
            short iface = (short) Main.prefs.getInt("wifi_interface", 0);
            editor.putFloat("today2", 0).putFloat("received2", TrafficStats1.getTotalRx(iface) + TrafficStats1.getTotalTx(iface));
            SpeedMeterService.pendingBytes = 0;
        }
        historyEditor.commit();
        editor.commit();
        SpeedMeterService.refreshStats(main);
        main.onResume();
    }

    public final Main main;
    public final CheckBox resetMobile;
    public final CheckBox resetWifi;
}
