/*
 * Runs the speed meter service under Robolectric with simulated traffic counters, network type and
 * broadcasts. It then reads back the service's last foreground notification and its stored
 * preferences. Each test seeds counters and saved values through the shared fixtures, starts the
 * service, and moves time on a second at a time. Several cases flip static settings on the service
 * class between ticks, so the order of steps within a test matters.
 */
package com.pelvetia.internetchecker;

import static com.pelvetia.internetchecker.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SpeedMeterServiceTest {
    private SpeedMeterService service;
    /**
     * Running totals of the mobile receive and send counters. tick adds each rise before pushing
     * both totals to the fixtures, so a negative rise makes a counter go backwards.
     */
    private int rx, tx;

    @Before
    public void setUp() {
        freshProcess();
        // Each test starts on mobile data unless it switches the network itself.
        network(ConnectivityManager.TYPE_MOBILE);
    }

    /** Moves the mobile counters and lets one tick pass. */
    private void tick(int rxRise, int txRise) {
        rx += rxRise;
        tx += txRise;
        mobileCounters(rx, tx);
        passSeconds(1);
    }

    /**
     * Reads the notification last passed to startForeground. title and text pull its title and
     * body strings from the extras.
     */
    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    private String title() {
        return notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private String text() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void notificationShowsSpeedUsageAndEachSetting() {
        // received1 is set to the 15000 that rx plus tx start at, so starting adds nothing to the
        // stored 1 MB of mobile usage that the text shows.
        net().edit().putFloat("today1", MB).putFloat("received1", 15000).putFloat("today2", 2 * MB).commit();
        rx = 10000;
        tx = 5000;
        mobileCounters(rx, tx);
        service = startService();
        assertNotNull("posted within a tick of starting", notification());

        // A rise of 3072 plus 1024 is 4096 bytes in one second, shown as 4 KB/s. trim drops any
        // padding around the title.
        tick(3072, 1024);
        assertEquals("Speed: 4 KB/s", title().trim());
        assertEquals("Mobile: 1 MB   WiFi: 2 MB", text());

        SpeedMeterService.useBits = true;
        // The same 4096 bytes per second times 8 is 32768 bits, shown as 32 Kb/s.
        tick(3072, 1024);
        assertTrue(title(), title().startsWith("Speed: 32 Kb/s"));

        SpeedMeterService.useBits = false;
        SpeedMeterService.showUpAndDown = true;
        tick(2048, 1024);
        assertTrue(title(), title().startsWith("Down: 2 KB/s   Up: 1 KB/s"));

        SpeedMeterService.showUpAndDown = false;
        // With a limit of 100, the 1 MB used gives 1%.
        SpeedMeterService.trafficLimit = 100;
        tick(2048, 1024);
        assertTrue(title(), title().endsWith(" 1 MB (1%) used"));

        network(ConnectivityManager.TYPE_WIFI);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setRssi(-60);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // The connectivity broadcast comes before the tick, which is expected to show the SSID
        // with an RSSI of -60 as 88%.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        totalCounters(50000, 10000);
        passSeconds(1);
        assertTrue(title(), title().endsWith("\"HomeNet\" 88%"));
    }

    @Test
    public void counterGoingBackwardsSavesTheDayAndShowsNoSpeed() {
        net().edit().putFloat("today1", 0).putFloat("received1", 5000).commit();
        rx = 10000;
        tx = 5000;
        mobileCounters(rx, tx);
        service = startService();

        // Drops rx to 1000 and tx to 0. The asserts expect 10000 saved to today1, which is the
        // last total of 15000 minus the stored 5000. The new total of 1000 is expected as
        // received1.
        tick(1000 - rx, -tx);
        assertEquals(10000f, net().getFloat("today1", -1), 0);
        assertEquals(1000f, net().getFloat("received1", -1), 0);
        assertTrue(title(), title().startsWith("Speed: 0 B/s"));
    }

    /** On Wi-Fi, with 80 MB on its counters (all saved) and 5 MB on the mobile ones. */
    private void wifiWithHighCounters() {
        network(ConnectivityManager.TYPE_WIFI);
        // The total counters, 60 MB plus 20 MB, match the saved received2 of 80 MB. The mobile
        // ones, 4 MB plus 1 MB, match received1 of 5 MB.
        totalCounters(60 * (int) MB, 20 * (int) MB);
        mobileCounters(4 * (int) MB, (int) MB);
        net().edit().putFloat("received2", 80 * MB).putFloat("today2", 20 * MB)
                .putFloat("received1", 5 * MB).putFloat("today1", 3 * MB).commit();
        service = startService();
    }

    @Test
    public void startOnWifiCountsNoneOfTheCounterAsTraffic() {
        wifiWithHighCounters();
        assertTrue(title(), title().startsWith("Speed: 0 B/s"));
        assertTrue(text(), text().startsWith("WiFi: 20 MB "));
        // A tick with unchanged counters must leave the Wi-Fi figure at its saved 20 MB.
        passSeconds(1);
        assertTrue(text(), text().startsWith("WiFi: 20 MB "));
    }

    @Test
    public void switchFromWifiToMobileKeepsTodaysMobileUsage() {
        wifiWithHighCounters();
        network(ConnectivityManager.TYPE_MOBILE);
        // After both broadcasts and a tick, today1 must still hold its saved 3 MB.
        send(new Intent("android.net.wifi.STATE_CHANGE"));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        passSeconds(1);
        assertEquals(3 * MB, net().getFloat("today1", -1), 0);
        assertTrue(text(), text().startsWith("Mobile: 3 MB"));
    }

    @Test
    public void limitTextBelowAndAboveTheLimit() {
        // A 100 MB limit with 50 MB used this month gives 50%. Setting thisMonthMobile to 150 then
        // crosses the limit.
        net().edit().putInt("limit", 100).putFloat("thismonthmob", 50).commit();
        service = startService();

        tick(1024, 0);
        assertTrue(title(), title().endsWith(" 50 MB (50%) used"));

        SpeedMeterService.thisMonthMobile = 150;
        tick(1024, 0);
        assertTrue(title(), title().endsWith(" Over limit: 150 MB (150%) used"));
    }

    @Test
    public void usageStepsThroughTheUnitLabels() {
        service = startService();
        // The asserts treat the argument as kilobytes. 1024 is 1 MB, 2048000 is 2000 MB or 1.95
        // GB, and 2097152000 is 2000 GB or 1.95 TB.
        assertEquals("1 MB", SpeedMeterService.formatBytes(1024).toString());
        assertEquals("1.95 GB", SpeedMeterService.formatBytes(2048000).toString());
        assertEquals("1.95 TB", SpeedMeterService.formatBytes(2097152000f).toString());
        // The label is a static field, so the change carries into every later call in this
        // process.
        SpeedMeterService.terabyteLabel = " To"; // as a translated label would be
        assertEquals("1.95 To", SpeedMeterService.formatBytes(2097152000f).toString());
    }

    @Test
    public void statusIconFollowsTheSpeedBandsAndResolves() {
        service = startService();
        assertEquals("posted while the line is idle", R.drawable.wkb000, notification().getSmallIcon().getResId());
        // Each pair is a speed in bytes per tick and its expected icon offset from wkb000. A
        // nonzero offset must also match the resource name wkb plus four digits, and every icon
        // must load.
        int[][] speedToLevel = {{500, 0}, {10240, 10}, {409600, 400}, {1023000, 1000}, {5242880, 1040},
                {52428800, 1130}, {262144000, 1281}};
        for (int[] band : speedToLevel) {
            tick(band[0], 0);
            int icon = notification().getSmallIcon().getResId();
            assertEquals("speed " + band[0], band[1], icon - R.drawable.wkb000);
            if (band[1] > 0)
                assertEquals(String.format("wkb%04d", band[1]), app().getResources().getResourceEntryName(icon));
            assertNotNull(app().getDrawable(icon));
        }
    }

    @Test
    public void screenOffPausesUpdatesAndScreenOnResumesThem() {
        service = startService();
        Intent rssi = new Intent("android.net.wifi.RSSI_CHANGED");
        // Message 1 on the static update handler is the pending update. The RSSI receiver count
        // shows whether the service listens for signal changes.
        assertTrue(SpeedMeterService.updateHandler.hasMessages(1));
        assertEquals(1, shadowOf(app()).getReceiversForIntent(rssi).size());

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(SpeedMeterService.updateHandler.hasMessages(1));
        assertEquals(0, shadowOf(app()).getReceiversForIntent(rssi).size());

        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(SpeedMeterService.updateHandler.hasMessages(1));
        assertEquals(1, shadowOf(app()).getReceiversForIntent(rssi).size());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void notificationIsLoweredWhileLockedWhenHidingIsOn() {
        net().edit().putBoolean("hide_lockscreen_notif", true).commit();
        service = startService();
        // High priority holds until the keyguard is locked and the screen goes off. After that,
        // only the user-present broadcast restores it.
        assertEquals(Notification.PRIORITY_HIGH, notification().priority);

        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(Notification.PRIORITY_MIN, notification().priority);

        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("still locked", Notification.PRIORITY_MIN, notification().priority);

        send(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(Notification.PRIORITY_HIGH, notification().priority);
    }

    @Test
    public void wifiSignalFollowsRssiBroadcasts() {
        service = startService();
        // Set directly so the RSSI broadcast is handled as on Wi-Fi. The -70 reading is expected
        // as 66%.
        SpeedMeterService.wifiConnected = true;
        send(new Intent("android.net.wifi.RSSI_CHANGED").putExtra("newRssi", -70));
        assertEquals("66%", SpeedMeterService.wifiSignalText.toString());
    }
}
