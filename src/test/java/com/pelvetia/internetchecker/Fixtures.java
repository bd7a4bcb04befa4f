package com.pelvetia.internetchecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.talvovan.speed.meter.lite.TrafficStats1;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

/** Shared set-up of the tests: preferences, counters, network, and the app's static state. */
final class Fixtures {
    static final float MB = 1048576f;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences net() {
        return app().getSharedPreferences("net", Context.MODE_PRIVATE);
    }

    static SharedPreferences netdate() {
        return app().getSharedPreferences("netdate", Context.MODE_PRIVATE);
    }

    /** The "dd-MM-yyyy" key of the day that many days before today. */
    static String day(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -daysAgo);
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(calendar.getTime());
    }

    /** Whole days from the billing month's first day (the starting day) to today. */
    static int daysSinceStartingDay(int startingDay) {
        LocalDate today = LocalDate.now();
        LocalDate previous = today.minusMonths(1);
        LocalDate from = today.getDayOfMonth() >= startingDay ? today.withDayOfMonth(startingDay)
                : startingDay > previous.lengthOfMonth() ? today.withDayOfMonth(1)
                : previous.withDayOfMonth(startingDay);
        return (int) ChronoUnit.DAYS.between(from, today);
    }

    /**
     * A billing month that began 10 days ago, with 1 MB of mobile usage stored for each day, in a
     * default time zone whose clocks went forward an hour at midnight 5 days ago (and go back in two
     * months). Returns the zone it replaced.
     */
    static TimeZone tenDayMonthOverAClockChange() {
        TimeZone previous = TimeZone.getDefault();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        start.add(Calendar.DATE, -5);
        end.add(Calendar.MONTH, 2);
        TimeZone.setDefault(new SimpleTimeZone(0, "ClocksForward", start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 0,
                end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 0));
        freshProcess();
        start = Calendar.getInstance();
        start.add(Calendar.DATE, -10);
        net().edit().putInt("startingDay", start.get(Calendar.DAY_OF_MONTH)).commit();
        for (int k = 0; k <= 31; k++)
            netdate().edit().putFloat("1" + day(k), 1).commit();
        return previous;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void passSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void send(Intent intent) {
        app().sendBroadcast(intent.setPackage(app().getPackageName()));
        idle();
    }

    static void mobileCounters(int rx, int tx) {
        ShadowTrafficStats.setMobileRxBytes(rx);
        ShadowTrafficStats.setMobileTxBytes(tx);
    }

    static void totalCounters(int rx, int tx) {
        ShadowTrafficStats.setTotalRxBytes(rx);
        ShadowTrafficStats.setTotalTxBytes(tx);
    }

    /** The active network: a connected one of the type given, or none for -1. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The state a new process starts with; the app keeps it in static fields. */
    static void freshProcess() {
        SpeedMeterService.totalBytes = 0;
        SpeedMeterService.previousTotalBytes = 0;
        SpeedMeterService.rxBytes = 0;
        SpeedMeterService.txBytes = 0;
        SpeedMeterService.lastRxBytes = 0;
        SpeedMeterService.lastTxBytes = 0;
        SpeedMeterService.notifLevel = 0;
        SpeedMeterService.tickCount = 0;
        SpeedMeterService.pendingBytes = 0;
        SpeedMeterService.thisMonthMobile = 0;
        SpeedMeterService.wifiConnected = false;
        SpeedMeterService.mobileConnected = false;
        SpeedMeterService.otherConnected = false;
        ScreenBroadcast.receiverRegistered = true;
        ScreenBroadcast.lastUnlockTime = 0;
        TrafficStats1.mobileIface = null;
        mobileCounters(0, 0);
        totalCounters(0, 0);
        net().edit().putString("date", day(0)).commit();
    }

    /** Creates and starts the service as Android does for startService, then lets a tick pass. */
    static SpeedMeterService startService() {
        SpeedMeterService service = Robolectric.buildService(SpeedMeterService.class).create().startCommand(0, 1).get();
        passSeconds(1);
        return service;
    }

    static <T extends Activity> T launch(Class<T> activity) {
        return Robolectric.buildActivity(activity, new Intent(app(), activity)).setup().get();
    }

    private Fixtures() {
    }
}
