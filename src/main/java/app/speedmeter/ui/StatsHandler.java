package app.speedmeter.ui;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.pelvetia.internetchecker.Main;
import com.pelvetia.internetchecker.SpeedMeterService;
import com.talvovan.speed.meter.lite.TrafficStats1;

/**
 * Refreshes today's figures on the main screen once a second, and the 7-day, 30-day and month
 * totals that include them. Main.onResume builds the past days' sums and sends message 1.
 */
public class StatsHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        SharedPreferences prefs = Main.prefs;

        // today1 plus the mobile counter's rise over its baseline received1
        short iface = (short) prefs.getInt("mob_interface", 0);
        float mobile = TrafficStats1.getMobileTotal(iface)
                + (prefs.getFloat("today1", 0) - prefs.getFloat("received1", TrafficStats1.getMobileTotal(iface)));

        // today2 plus the wifi counter's rise while wifi is recorded as connected, else plus the
        // service's unsaved bytes
        iface = (short) prefs.getInt("wifi_interface", 0);
        float wifiTotal = TrafficStats1.getTotalRx(iface) + TrafficStats1.getTotalTx(iface);
        float wifiRise = wifiTotal - prefs.getFloat("received2", wifiTotal);
        float wifi = prefs.getFloat("today2", 0);
        if (wifiRise <= 0 || !prefs.getBoolean("wificonnected", SpeedMeterService.wifiConnected))
            wifi += SpeedMeterService.pendingBytes;
        else
            wifi += wifiRise;

        Main.dayMobile = mobile / 1048576;
        Main.dayWifi = wifi / 1048576;
        Main.dayTotal = Main.dayMobile + Main.dayWifi;

        Main.todayMobileLabel.setText(Main.formatBytes(Main.dayMobile));
        Main.todayWifiLabel.setText(Main.formatBytes(Main.dayWifi));
        Main.todayTotalLabel.setText(Main.formatBytes(Main.dayTotal));
        Main.last7MobileLabel.setText(Main.formatBytes(Main.last7Mobile + Main.dayMobile));
        Main.last7WifiLabel.setText(Main.formatBytes(Main.last7Wifi + Main.dayWifi));
        Main.last7TotalLabel.setText(Main.formatBytes(Main.last7Total + Main.dayTotal));
        Main.last30MobileLabel.setText(Main.formatBytes(Main.last30Mobile + Main.dayMobile));
        Main.last30WifiLabel.setText(Main.formatBytes(Main.last30Wifi + Main.dayWifi));
        Main.last30TotalLabel.setText(Main.formatBytes(Main.last30Total + Main.dayTotal));
        Main.thisMonthMobileLabel.setText(Main.formatBytes(Main.thisMonthMobile + Main.dayMobile));
        Main.thisMonthWifiLabel.setText(Main.formatBytes(Main.thisMonthWifi + Main.dayWifi));
        Main.thisMonthTotalLabel.setText(Main.formatBytes(Main.thisMonthTotal + Main.dayTotal));

        sendEmptyMessageDelayed(1, 1000);
    }
}
