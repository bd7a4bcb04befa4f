/*
 * Sends system and in-app broadcasts to the app's receivers and checks how they move the counters
 * stored in net() and netdate(). For mobile, received1 is the counter baseline and today1 the
 * day's running total; received2 and today2 play the same roles for wifi. wificonnected and the
 * static SpeedMeterService.pendingBytes track wifi bytes not yet saved. The tests cover
 * connectivity changes, the daily archive and its midnight alarm, month sums from a starting day,
 * and boot and shutdown handling with the safe_shutdown and temp_exit flags.
 */
package com.pelvetia.internetchecker;

import static com.pelvetia.internetchecker.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermanentBroadcastTest {
    /**
     * An app-defined action that is sent and received inside the app and triggers the daily
     * archive.
     */
    private static final String DATE_CHANGED = "com.example.ACTION_DATE_CHANGED";

    @Before
    public void setUp() {
        freshProcess();
    }

    @Test
    public void noNetworkAddsTheMobileRiseClampedAtZero() {
        // With no network the mobile rise since received1 is added: 3000 + 2000 - 2000 = 3000,
        // which onto 100 gives 3100. The baseline then becomes 5000.
        network(-1);
        mobileCounters(3000, 2000);
        net().edit().putFloat("received1", 2000).putFloat("today1", 100).commit();
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(3100f, net().getFloat("today1", -1), 0);
        assertEquals(5000f, net().getFloat("received1", -1), 0);

        // The counters now add up to 1000, below the 5000 baseline, so today1 is unchanged and the
        // baseline drops to 1000.
        mobileCounters(600, 400);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("a fallen counter adds nothing", 3100f, net().getFloat("today1", -1), 0);
        assertEquals(1000f, net().getFloat("received1", -1), 0);
    }

    @Test
    public void mobileConnectionOnlyMovesTheBaseline() {
        // While on mobile, today1 is left alone and only the baseline follows the counters.
        network(ConnectivityManager.TYPE_MOBILE);
        mobileCounters(3000, 2000);
        net().edit().putFloat("received1", 2000).putFloat("today1", 100).commit();
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(100f, net().getFloat("today1", -1), 0);
        assertEquals(5000f, net().getFloat("received1", -1), 0);
    }

    @Test
    public void wifiConnectionSavesUnsavedBytesOnce() {
        network(ConnectivityManager.TYPE_WIFI);
        totalCounters(4000, 1000);
        // With wificonnected false this is the first connected event. today2 gains the 700 pending
        // bytes, the baseline takes the counter sum 5000, and the pending count returns to 0.
        net().edit().putFloat("today2", 1000).putBoolean("wificonnected", false).commit();
        SpeedMeterService.pendingBytes = 700;
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1700f, net().getFloat("today2", -1), 0);
        assertEquals(5000f, net().getFloat("received2", -1), 0);
        assertTrue(net().getBoolean("wificonnected", false));
        assertEquals(0, SpeedMeterService.pendingBytes);

        // A second connected event with the flag already set adds nothing, even with bytes
        // pending.
        SpeedMeterService.pendingBytes = 500;
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(1700f, net().getFloat("today2", -1), 0);
    }

    @Test
    public void wifiDisconnectAddsTheRise() {
        // A mobile network while wificonnected is true is treated as wifi dropping. The rise 4000
        // - 1000 = 3000 goes into today2, which starts from 0 because it is unset, and the
        // baseline becomes 4000.
        network(ConnectivityManager.TYPE_MOBILE);
        totalCounters(3000, 1000);
        net().edit().putBoolean("wificonnected", true).putFloat("received2", 1000).commit();
        send(new Intent("android.net.wifi.STATE_CHANGE"));
        assertEquals(3000f, net().getFloat("today2", -1), 0);
        assertEquals(4000f, net().getFloat("received2", -1), 0);
        assertFalse(net().getBoolean("wificonnected", true));
    }

    @Test
    public void supplicantDisconnectWithoutARiseAddsUnsavedBytes() {
        totalCounters(3000, 1000);
        // The counters add up to 4000, with no rise over received2, so only the 600 pending bytes
        // go into today2: 100 + 600 = 700.
        net().edit().putBoolean("wificonnected", true).putFloat("received2", 4000).putFloat("today2", 100).commit();
        SpeedMeterService.pendingBytes = 600;
        send(new Intent("android.net.wifi.supplicant.CONNECTION_CHANGE").putExtra("connected", false));
        assertEquals(700f, net().getFloat("today2", -1), 0);
        assertEquals(0, SpeedMeterService.pendingBytes);
        assertFalse(net().getBoolean("wificonnected", true));
    }

    @Test
    public void dateChangeArchivesTheDayOnceAndArmsTheMidnightAlarm() {
        mobileCounters(1048576, 0);
        // Yesterday's mobile 5 MB plus the counter rise of 1048576 is archived as 6; wifi 2 MB
        // plus 1 MB pending is archived as 3. Archived values are plain megabytes.
        net().edit().putString("date", day(1)).putFloat("today1", 5 * MB).putFloat("received1", 0)
                .putFloat("today2", 2 * MB).commit();
        SpeedMeterService.pendingBytes = (long) MB;
        send(new Intent(DATE_CHANGED));

        assertEquals(6f, netdate().getFloat("1" + day(1), -1), 0);
        assertEquals(3f, netdate().getFloat("2" + day(1), -1), 0);
        assertEquals(0f, net().getFloat("today1", -1), 0);
        assertEquals(MB, net().getFloat("received1", -1), 0);
        assertEquals(0f, net().getFloat("today2", -1), 0);
        assertEquals(day(0), net().getString("date", null));
        // thismonthmob holds yesterday's 6 only when daysSinceStartingDay(1) is at least one;
        // otherwise it is 0.
        assertEquals(daysSinceStartingDay(1) >= 1 ? 6f : 0f, net().getFloat("thismonthmob", -1), 0);

        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The alarm is armed for the coming midnight plus 2000 ms.
        assertEquals(midnight.getTimeInMillis() + AlarmManager.INTERVAL_DAY + 2000,
                shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());

        net().edit().putFloat("today1", 7 * MB).commit();
        // The stored date is now today, so a time change on the same day must archive nothing and
        // leave today1 as set.
        send(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals("the same day archives nothing", 7 * MB, net().getFloat("today1", -1), 0);
        assertFalse(netdate().contains("1" + day(0)));
        assertEquals(6f, netdate().getFloat("1" + day(1), -1), 0);
    }

    @Test
    public void monthSumStartsOnTheStartingDayOrTheFirstAfterAShortMonth() {
        // Forty stored 1 MB days are more than any month holds, so thismonthmob must equal the
        // number of days since the start derived from day 31.
        net().edit().putInt("startingDay", 31).commit();
        for (int k = 1; k <= 40; k++)
            netdate().edit().putFloat("1" + day(k), 1).commit();
        send(new Intent(DATE_CHANGED));
        assertEquals(daysSinceStartingDay(31), net().getFloat("thismonthmob", -1), 0);
    }

    @Test
    public void monthSumKeepsTheStartingDayWhenTheClocksWentForward() {
        // TimeZone.setDefault is global to the JVM, so the previous zone is restored even when the
        // assertion fails.
        TimeZone previous = tenDayMonthOverAClockChange();
        try {
            send(new Intent(DATE_CHANGED));
            assertEquals(10f, net().getFloat("thismonthmob", -1), 0);
        } finally {
            TimeZone.setDefault(previous);
        }
    }

    @Test
    public void bootAfterAnUncleanShutdownTakesTheCountersAsBaselineAndStartsTheService() {
        // Without safe_shutdown, boot takes the current counters as both baselines, sends the
        // date-change broadcast and starts the service.
        mobileCounters(3000, 0);
        totalCounters(7000, 0);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(3000f, net().getFloat("received1", -1), 0);
        assertEquals(7000f, net().getFloat("received2", -1), 0);
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> DATE_CHANGED.equals(i.getAction())));
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootAfterACleanShutdownCountsFromZeroAndStaysOffAfterExit() {
        // With safe_shutdown set, boot resets both baselines to 0 and clears the flag. temp_exit
        // keeps the service from starting.
        net().edit().putBoolean("safe_shutdown", true).putBoolean("temp_exit", true)
                .putFloat("received1", 500).putFloat("received2", 500).commit();
        send(new Intent("android.intent.action.QUICKBOOT_POWERON"));
        assertEquals(0f, net().getFloat("received1", -1), 0);
        assertEquals(0f, net().getFloat("received2", -1), 0);
        assertFalse(net().getBoolean("safe_shutdown", true));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void shutdownSavesTheDayAndStopsTheService() {
        mobileCounters(5000, 0);
        // Shutdown adds the mobile rise 5000 - 2000 to today1, giving 3100, and the 90 pending
        // bytes to today2, giving 100.
        net().edit().putFloat("received1", 2000).putFloat("today1", 100).putFloat("today2", 10).commit();
        SpeedMeterService.pendingBytes = 90;
        send(new Intent(Intent.ACTION_SHUTDOWN));
        assertEquals(3100f, net().getFloat("today1", -1), 0);
        assertEquals(5000f, net().getFloat("received1", -1), 0);
        assertEquals(100f, net().getFloat("today2", -1), 0);
        assertTrue(net().getBoolean("safe_shutdown", false));
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        // The flag is cleared first so the check shows that QUICKBOOT_POWEROFF does not set it.
        net().edit().putBoolean("safe_shutdown", false).commit();
        send(new Intent("android.intent.action.QUICKBOOT_POWEROFF"));
        assertFalse("only ACTION_SHUTDOWN is a clean shutdown", net().getBoolean("safe_shutdown", true));
    }
}
