/*
 * Keeps daily mobile and WiFi byte totals in the "net" preferences and files each finished day
 * into the "netdate" history, driven by system broadcasts and its own midnight alarm. Each counter
 * has a reference reading (received1 for mobile, received2 for WiFi) and a running total (today1,
 * today2). On connectivity, WiFi, shutdown and date events the difference between the current
 * TrafficStats1 reading and the reference is added to the total, and the reference moves forward.
 * The static pendingBytes, wifiConnected and refreshStats of SpeedMeterService are shared with the
 * running service. Boot sends the date action to this receiver, which rolls over the day and
 * rearms the alarm.
 */
package com.pelvetia.internetchecker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvovan.speed.meter.lite.TrafficStats1;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Actions are told apart by string comparison in onReceive, and any action that is not matched
 * returns without touching preferences.
 */
public class PermanentBroadcast extends BroadcastReceiver {

    /**
     * Arms a one-shot RTC_WAKEUP alarm that delivers ACTION_DATE_CHANGED to this receiver just
     * after the coming local midnight. Because set is one-shot, the date branch of onReceive calls
     * this again each time it runs, which keeps the chain going.
     */
    public static void scheduleMidnightAlarm(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context.getApplicationContext(), PermanentBroadcast.class);
        alarmIntent.setAction("com.example.ACTION_DATE_CHANGED");
        alarmIntent.setPackage(context.getPackageName());
        // Request code 0 with the same explicit intent and action yields the same PendingIntent on
        // every call. The cancel below therefore removes any alarm an earlier call armed, so only
        // one stays pending.
        PendingIntent midnightIntent = PendingIntent.getBroadcast(
                context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Start of today
        Calendar calendar = Calendar.getInstance();
        // Truncating to the start of today and then adding INTERVAL_DAY targets the next midnight
        // whatever the time now is. At 23:59:50 the alarm still lands at 00:00:02 of the next day,
        // not ten seconds from now.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        alarm.cancel(midnightIntent);

        // Set alarm to the next midnight, two seconds late
        alarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY + 2000, midnightIntent);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {

        // Counters and flags live in the private "net" file; the day-by-day history is a separate
        // "netdate" file opened in the date branch.
        SharedPreferences settings = context.getSharedPreferences("net", Context.MODE_PRIVATE);

        if (!intent.getAction().equals("android.net.wifi.supplicant.CONNECTION_CHANGE")) {
            if (!intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {

                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                    // Getting the change in connectivity
                    NetworkInfo net = cm.getActiveNetworkInfo();

                    // If no connectivity
                    if (net == null) {
                        // With no active network the mobile session is closed out. The bytes since
                        // the stored reference are added to today1 and the reference moves to the
                        // current reading, so the next delta starts from here.
                        SharedPreferences.Editor ed = settings.edit();
                        short interfaceNumber = (short) settings.getInt("mob_interface", 0);
                        // The reference defaults to the current reading, so when received1 is not
                        // stored the delta is 0. For example, received1 of 5,000,000 and a reading
                        // of 5,300,000 add 300,000 bytes to today1. A negative result, from a
                        // counter that fell below the reference, is clamped to 0.
                        float newreceived1 = TrafficStats1.getMobileTotal(interfaceNumber) - settings.getFloat("received1", TrafficStats1.getMobileTotal(interfaceNumber));
                        if (newreceived1 < 0)
                            newreceived1 = 0;
                        ed.putFloat("today1", settings.getFloat("today1", 0) + newreceived1).putFloat("received1", TrafficStats1.getMobileTotal(interfaceNumber));
                        ed.commit();
                    } else {
                        // If mobile data connection is being used
                        if (net.getType() == ConnectivityManager.TYPE_MOBILE) {
                            SharedPreferences.Editor ed = settings.edit();
                            short interfaceNumber = (short) settings.getInt("mob_interface", 0);
                            float newreceived1 = TrafficStats1.getMobileTotal(interfaceNumber) - settings.getFloat("received1", TrafficStats1.getMobileTotal(interfaceNumber));
                            if (newreceived1 < 0)
                                newreceived1 = 0;

                            // On Lollipop and later with interface 0, today1 is left unchanged and
                            // only the reference moves to the current reading, so newreceived1 is
                            // not added on this path. The first commit matters: the session
                            // reference below reads received1 back and gets the value just stored.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && interfaceNumber == 0) {
                                // Android 5 and above check
                                ed.putFloat("today1", settings.getFloat("today1", 0)).putFloat("received1", TrafficStats1.getMobileTotal(interfaceNumber));
                                ed.commit();
                                // Reference point for the session usage
                                float totalUsedBytes = TrafficStats1.getMobileRx(interfaceNumber) + TrafficStats1.getMobileTx(interfaceNumber);
                                // A new editor is taken after the commit. session_usage_ref is the
                                // Rx+Tx sum minus the fresh received1 plus today1, and
                                // session_start_time records the current time. The commit after
                                // the if/else saves this second editor.
                                ed = settings.edit();
                                ed.putFloat("session_usage_ref", (totalUsedBytes - settings.getFloat("received1", totalUsedBytes) + settings.getFloat("today1", 0))).putLong("session_start_time", System.currentTimeMillis());
                            } else {
                                ed.putFloat("today1", settings.getFloat("today1", 0) + newreceived1).putFloat("received1", TrafficStats1.getMobileTotal(interfaceNumber));
                            }
                            ed.commit();
                        }

                        // If WiFi connectivity is being used
                        else if (net.getType() == ConnectivityManager.TYPE_WIFI) {
                            // Only if wifi is not already marked as connected
                            if (!settings.getBoolean("wificonnected", SpeedMeterService.wifiConnected)) {
                                // wificonnected falls back to the service's static flag when the
                                // key is absent. On a new WiFi connection, bytes held in
                                // pendingBytes are added to today2 and the reference is reset to
                                // the current WiFi Rx+Tx, so the session is measured from here.
                                // pendingBytes is zeroed after being copied so those bytes are not
                                // counted twice.
                                SharedPreferences.Editor ed = settings.edit();
                                short interfaceNumber = (short) settings.getInt("wifi_interface", 0);

                                ed.putFloat("today2", settings.getFloat("today2", 0) + SpeedMeterService.pendingBytes)
                                        .putFloat("received2", TrafficStats1.getTotalRx(interfaceNumber) +
                                                TrafficStats1.getTotalTx(interfaceNumber));
                                SpeedMeterService.pendingBytes = 0L;
                                ed.putBoolean("wificonnected", true);
                                ed.commit();

                                // This path refreshes here because the return below skips the
                                // refreshStats call at the end of onReceive.
                                SpeedMeterService.refreshStats(context);

                                SpeedMeterService.notifLevel = 65;
                            }
                            // When WiFi is already marked connected, this point is reached with
                            // nothing written and no refresh.
                            return;
                        } else {
                            // Other connection types are ignored
                            return;
                        }
                    }
                } else if (intent.getAction().equals("com.example.ACTION_DATE_CHANGED")
                        || intent.getAction().equals("android.intent.action.TIME_SET")) {

                    // On date change move the previous day's usage into the daily history
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    // If formatting a fixed instant with the US locale does not give the expected
                    // string, the formatter is replaced by one that uses the default locale. The
                    // same df builds every history key in this branch, so keys that are written
                    // and read here agree within one run.
                    if (!df.format(new Date(1415448221926L)).equals("08-11-2014")) {
                        df = new SimpleDateFormat("dd-MM-yyyy");
                    }
                    // date holds the day the current totals belong to. When it is absent the
                    // literal "null" is used, so the first rollover files its totals under the
                    // keys "1null" and "2null".
                    String date1 = settings.getString("date", "null");
                    SharedPreferences history = context.getSharedPreferences("netdate", Context.MODE_PRIVATE);
                    SharedPreferences.Editor historyEditor = history.edit();
                    SharedPreferences.Editor settingsEditor = settings.edit();
                    String date2 = df.format(Calendar.getInstance().getTime());
                    // The rollover runs only when the stored day differs from today, so repeated
                    // alarms or TIME_SET on the same day go straight to the monthly sum. Keys in
                    // netdate are "1" (mobile) or "2" (WiFi) followed by the date, and they hold
                    // megabytes.
                    if (!date1.equals(date2)) {
                        settingsEditor.putString("date", date2);

                        short interfaceNumber = (short) settings.getInt("wifi_interface", 0);
                        // This separate editor commits at once, so the later read of today2 for
                        // the history entry already includes pendingBytes. settingsEditor, created
                        // earlier, writes only its own puts.
                        settings.edit().putFloat("today2", settings
                                .getFloat("today2", 0) + SpeedMeterService.pendingBytes).putFloat("received2", TrafficStats1.getTotalRx(interfaceNumber) +
                                TrafficStats1.getTotalTx(interfaceNumber)).commit();

                        SpeedMeterService.pendingBytes = 0;
                        interfaceNumber = (short) settings.getInt("mob_interface", 0);

                        float newreceived1 = TrafficStats1.getMobileTotal(interfaceNumber) - settings.getFloat("received1", TrafficStats1.getMobileTotal(interfaceNumber));
                        if (newreceived1 < 0)
                            newreceived1 = 0;
                        // Bytes are divided by 1048576 to store megabytes. For example, today1 of
                        // 2,097,152 plus a delta of 1,048,576 is stored as 3.0 under "1" plus the
                        // previous day.
                        historyEditor.putFloat("1" + date1, (newreceived1 + settings.getFloat("today1", 0)) / 1048576);
                        // Today's totals start from any history already filed for the new date,
                        // converted back to bytes, or from 0 otherwise. This lets a clock set back
                        // to an earlier filed day continue from that day's stored value.
                        settingsEditor.putFloat("today1", history.getFloat("1" + date2, 0) * 1048576).putFloat("received1", TrafficStats1.getMobileTotal(interfaceNumber));
                        historyEditor.putFloat("2" + date1, (settings.getFloat("today2", 0) / 1048576));
                        settingsEditor.putFloat("today2", history.getFloat("2" + date2, 0) * 1048576);

                        settingsEditor.commit();
                        historyEditor.commit();

                        SpeedMeterService.refreshStats(context);

                        // When the main screen is marked as in the foreground it is started again
                        // so that it shows the new day. FLAG_ACTIVITY_NEW_TASK is needed because a
                        // receiver context is not an activity.
                        if (settings.getBoolean("MainInForeground", false)) {
                            Intent in = new Intent(context, Main.class);
                            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(in);
                        }
                    }

                    // The monthly mobile total is recomputed on every date or time broadcast, even
                    // when no rollover happened.
                    Calendar day = Calendar.getInstance();
                    Calendar monthStart = Calendar.getInstance();
                    // startingDay is a day of the month and defaults to 1. If today has reached
                    // it, the period began this month; otherwise it began in the previous month.
                    int startingDayOfMonth = settings.getInt("startingDay", 1);
                    // Check whether Starting day for monthly data usage has passed
                    if (day.get(Calendar.DAY_OF_MONTH) >= startingDayOfMonth) {
                        monthStart.set(Calendar.DAY_OF_MONTH, startingDayOfMonth);
                    } else {
                        monthStart.add(Calendar.MONTH, -1);
                        // For example, with startingDay 31 on 10 March the code moves back to
                        // February, which has fewer than 31 days, so the period is taken to start
                        // on 1 March.
                        if (startingDayOfMonth > monthStart.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                            // Previous month is too short, count from the first of this month
                            monthStart.add(Calendar.MONTH, 1);
                            monthStart.set(Calendar.DAY_OF_MONTH, 1);
                        } else
                            monthStart.set(Calendar.DAY_OF_MONTH, startingDayOfMonth);
                    }
                    // Both calendars keep the current time of day, so the difference is whole
                    // days once their daylight saving offsets are added. The extra 1500 ms covers
                    // the milliseconds between the two getInstance calls, which would otherwise
                    // truncate a day away. Example: starting on the 5th, on the 12th this gives 7.
                    int diff = (int) ((day.getTimeInMillis() + 1500 - monthStart.getTimeInMillis()
                            + day.get(Calendar.DST_OFFSET) - monthStart.get(Calendar.DST_OFFSET)) / AlarmManager.INTERVAL_DAY);
                    float monthMobile = 0;
                    // Walks back one day at a time and sums the mobile megabytes filed for each of
                    // the diff days before today. Today is left out because its usage is still
                    // held in today1. With diff 7 on the 12th, it reads the 11th down to the 5th,
                    // and days without history add 0.
                    while (diff > 0) {
                        day.add(Calendar.DATE, -1);
                        monthMobile += history.getFloat("1" + df.format(day.getTime()), 0);
                        diff--;
                    }
                    // thismonthmob is in megabytes, the unit of the history entries, and the same
                    // value is copied into the service's static field.
                    settingsEditor.putFloat("thismonthmob", monthMobile);
                    settingsEditor.commit();
                    historyEditor.commit();

                    SpeedMeterService.thisMonthMobile = monthMobile;

                    SpeedMeterService.refreshStats(context);
                    SpeedMeterService.notifLevel = 65;
                    // Schedule alarm
                    scheduleMidnightAlarm(context);
                    // The refresh has already run above, so this returns instead of reaching the
                    // refresh at the end.
                    return;

                } else if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")
                        || intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON")) {
                    //On Device Boot
                    SharedPreferences.Editor ed = settings.edit();
                    // safe_shutdown is set only by ACTION_SHUTDOWN, so this branch runs after
                    // QUICKBOOT_POWEROFF or an unclean stop. The current readings become the new
                    // references, so traffic counted before the boot is not added to today.
                    if (!settings.getBoolean("safe_shutdown", false)) {
                        short interfaceNumber = (short) settings.getInt("wifi_interface", 0);
                        // Boot after an unclean shutdown, keep the current totals as reference
                        ed.putFloat("received2", TrafficStats1.getTotalRx(interfaceNumber) +
                                TrafficStats1.getTotalTx(interfaceNumber));
                        interfaceNumber = (short) settings.getInt("mob_interface", 0);
                        ed.putFloat("received1", TrafficStats1.getMobileTotal(interfaceNumber));
                    } else {
                        // After a clean shutdown: when the recorded SDK level differs and the
                        // device runs Lollipop or later, both interface indexes go back to 0, the
                        // new level is recorded and UseBold is cleared.
                        if (settings.getInt("droid_ver", 0) != android.os.Build.VERSION.SDK_INT) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                settings.edit().putInt("wifi_interface", 0).putInt("mob_interface", 0).putInt("droid_ver", android.os.Build.VERSION.SDK_INT).commit();
                                settings.edit().putBoolean("UseBold", false).commit();
                            }
                        }
                        // References are set to 0, so the next delta counts every byte the
                        // counters show since boot. safe_shutdown is cleared, so the next boot
                        // takes the unclean path unless a shutdown sets it again.
                        ed.putFloat("received1", 0).putFloat("received2", 0);
                        ed.putBoolean("safe_shutdown", false);

                    }
                    ed.commit();

                    // The service's static WiFi state is reset so that the next WiFi event is
                    // treated as a new connection.
                    SpeedMeterService.wifiStateKnown = false;
                    SpeedMeterService.wifiConnected = false;

                    // Sends the date action to this receiver, so the rollover, the monthly sum and
                    // the midnight alarm are handled after boot; pending alarms do not survive a
                    // reboot.
                    Intent alarm = new Intent(context.getApplicationContext(), PermanentBroadcast.class);
                    alarm.setAction("com.example.ACTION_DATE_CHANGED");
                    alarm.setPackage(context.getPackageName());
                    context.sendBroadcast(alarm);

                    // When temp_exit is set the service is left stopped, and control falls through
                    // to the refresh at the end.
                    if (!settings.getBoolean("temp_exit", false)) {
                        // Start the service
                        Intent i = new Intent(context, SpeedMeterService.class);
                        context.startService(i);
                        return;
                    }

                } else if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN")
                        || intent.getAction().equals("android.intent.action.QUICKBOOT_POWEROFF")) {
                    //On Device Shutdown
                    SharedPreferences.Editor ed = settings.edit();
                    // Closes out both counters before power-off. WiFi pending bytes go into today2
                    // through an editor that commits at once, and the mobile delta goes into
                    // today1 through ed; both references move to the current readings.
                    short interfaceNumber = (short) settings.getInt("wifi_interface", 0);
                    settings.edit().putFloat("today2", settings.getFloat("today2", 0) + SpeedMeterService.pendingBytes).putFloat("received2", TrafficStats1.getTotalRx(interfaceNumber) + TrafficStats1.getTotalTx(interfaceNumber)).commit();
                    SpeedMeterService.pendingBytes = 0L;
                    interfaceNumber = (short) settings.getInt("mob_interface", 0);
                    float newreceived1 = TrafficStats1.getMobileTotal(interfaceNumber) - settings.getFloat("received1", TrafficStats1.getMobileTotal(interfaceNumber));
                    if (newreceived1 < 0)
                        newreceived1 = 0;
                    ed.putFloat("today1", newreceived1 + settings.getFloat("today1", 0)).putFloat("received1", TrafficStats1.getMobileTotal(interfaceNumber));
                    // Service and screen flags are cleared, and wificonnected is set to false so
                    // that the first WiFi event after boot counts as a new connection.
                    ed.putBoolean("ServiceRunning", false).putBoolean("MainInForeground",false).putBoolean("wificonnected", false);
                    // Only the full shutdown action sets safe_shutdown. QUICKBOOT_POWEROFF leaves
                    // it false, so the next boot takes the unclean path.
                    if (intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN"))
                        ed.putBoolean("safe_shutdown", true);
                    ed.commit();
                    context.stopService(new Intent(context, SpeedMeterService.class));
                    return;
                } else {
                    // Any other action returns without a refresh.
                    return;
                }
            } else {     // android.net.wifi.STATE_CHANGE
                // On a WiFi state change, a connected WiFi that is not yet marked starts a
                // session, as in the connectivity branch. Any other state ends the session if WiFi
                // is still marked connected.
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo net = cm.getActiveNetworkInfo();
                if (net != null && net.getType() == ConnectivityManager.TYPE_WIFI) {

                    // Returns when the WiFi link is not fully CONNECTED or the connection is
                    // already recorded, so repeated broadcasts for one connection are recorded
                    // once.
                    if (!net.getState().equals(NetworkInfo.State.CONNECTED)
                            || settings.getBoolean("wificonnected", SpeedMeterService.wifiConnected))
                        return;
                    SharedPreferences.Editor ed = settings.edit();
                    short interfaceNumber = (short) settings.getInt("wifi_interface", 0);

                    ed.putFloat("today2", settings.getFloat("today2", 0) + SpeedMeterService.pendingBytes)
                            .putFloat("received2", TrafficStats1.getTotalRx(interfaceNumber) +
                                    TrafficStats1.getTotalTx(interfaceNumber));
                    SpeedMeterService.pendingBytes = 0L;
                    ed.putBoolean("wificonnected", true);
                    ed.commit();
                } else {
                    // There is no active network, or it is not WiFi; nothing is done unless a WiFi
                    // session is still marked open.
                    if (!settings.getBoolean("wificonnected", SpeedMeterService.wifiConnected))
                        return;
                    SharedPreferences.Editor ed = settings.edit();
                    short interfaceNumber = (short) settings.getInt("wifi_interface", 0);
                    float totalWifi = TrafficStats1.getTotalRx(interfaceNumber) + TrafficStats1.getTotalTx(interfaceNumber);
                    // For example, received2 of 10,000,000 and a current sum of 12,500,000 add
                    // 2,500,000 bytes to today2. When the delta is 0 or negative, the service's
                    // pendingBytes is added instead. Either way the reference moves to the current
                    // sum and pendingBytes is zeroed.
                    float newreceived2 = totalWifi - settings.getFloat("received2", totalWifi);
                    if (newreceived2 > 0)
                        ed.putFloat("today2", settings.getFloat("today2", 0) + newreceived2);
                    else
                        ed.putFloat("today2", settings.getFloat("today2", 0) + SpeedMeterService.pendingBytes);
                    ed.putFloat("received2", totalWifi);
                    SpeedMeterService.pendingBytes = 0L;
                    ed.putBoolean("wificonnected", false);
                    ed.commit();

                    SpeedMeterService.refreshStats(context);
                    SpeedMeterService.notifLevel = 65;
                    return;

                }
            }
        } else {
            // Wifi supplicant disconnected
            if (intent.getBooleanExtra("connected", false)
                    || !settings.getBoolean("wificonnected", SpeedMeterService.wifiConnected))
                return;
            // Runs only when the supplicant reports "not connected" while a WiFi session is marked
            // open. The accounting matches the WiFi-lost path above, and the refresh at the end of
            // onReceive follows.
            SharedPreferences.Editor ed = settings.edit();
            short interfaceNumber = (short) settings.getInt("wifi_interface", 0);
            float totalWifi = TrafficStats1.getTotalRx(interfaceNumber) + TrafficStats1.getTotalTx(interfaceNumber);
            float newreceived2 = totalWifi - settings.getFloat("received2", totalWifi);
            if (newreceived2 > 0)
                ed.putFloat("today2", settings.getFloat("today2", 0) + newreceived2);
            else
                ed.putFloat("today2", settings.getFloat("today2", 0) + SpeedMeterService.pendingBytes);
            ed.putFloat("received2", totalWifi);
            SpeedMeterService.pendingBytes = 0L;
            ed.putBoolean("wificonnected", false);
            ed.commit();
        }

        // Reached by the mobile, no-network and newly connected WiFi-state paths, by the
        // supplicant path, and by boot when temp_exit is set.
        SpeedMeterService.refreshStats(context);
    }
}
