/*
 * Robolectric tests of the main screen. They cover the table of past days, today's figures, the
 * 7-day, 30-day and month totals, byte formatting, the reset and exit menu items, and the rate and
 * changelog dialogs. Past days are stored in netdate() under a kind digit followed by day(k),
 * where 1 is mobile and 2 is wifi as the columns show. Today's figures live in net() under today1
 * and today2. launch() always builds through the package launch intent and keeps the activity in
 * main, which cell and text read from.
 */
package com.pelvetia.internetchecker;

import static com.pelvetia.internetchecker.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * Table cells are addressed by arithmetic from R.id.date0, so the test relies on cell ids
     * being consecutive, four per row.
     */
    private static final int FIRST_CELL = R.id.date0;
    private Main main;

    @Before
    public void setUp() {
        freshProcess();
    }

    private Main launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return main = Robolectric.buildActivity(Main.class, launch).setup().get();
    }

    private String cell(int row, int column) {
        // Row r, column c sits at date0 + 4r + c: column 0 is the date, 1 mobile, 2 wifi and 3
        // their sum. Row 0 is yesterday, so day(k) lands on row k - 1; for example day(6) is row
        // 5.
        return ((TextView) main.findViewById(FIRST_CELL + 4 * row + column)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPastDaysTodayAndTotalsAndRefreshesToday() {
        // Day 7 holds 1000 MB, which falls outside the 7-day sums but inside the 30-day ones.
        netdate().edit().putFloat("1" + day(1), 100).putFloat("2" + day(1), 50).putFloat("1" + day(6), 10)
                .putFloat("1" + day(7), 1000).putFloat("2" + day(29), 7).commit();
        // Today's figures are stored scaled by MB while archived days are plain megabyte counts,
        // as the expected texts below show.
        net().edit().putFloat("today1", 2 * MB).putFloat("received1", 4 * MB).putFloat("today2", MB).commit();
        // The counters add up to 4 * 1048576, the same as the received1 baseline of 4 MB, so at
        // launch today's mobile figure gains nothing and stays at 2 MB.
        mobileCounters(3 * 1048576, 1048576);
        launch();

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(yesterday.getTime()), cell(0, 0));
        assertEquals("100 MB", cell(0, 1));
        assertEquals("50 MB", cell(0, 2));
        assertEquals("150 MB", cell(0, 3));
        assertEquals("10 MB", cell(5, 1));
        // 1000 MB shows as 0.98 GB, that is 1000 / 1024 rounded to two places.
        assertEquals("0.98 GB", cell(6, 1));
        assertEquals("7 MB", cell(28, 2));

        assertEquals("2 MB", text(R.id.textView004));
        assertEquals("1 MB", text(R.id.textView003));
        assertEquals("3 MB", text(R.id.textView002));
        // The 7-day mobile sum is 100 + 10 from days 1 and 6 plus today's 2, giving 112; wifi is
        // 50 + 1 = 51; the total is 163. Day 7 is left out.
        assertEquals("112 MB", text(R.id.Last7_1));
        assertEquals("51 MB", text(R.id.Last7_2));
        assertEquals("163 MB", text(R.id.Last7_3));
        // The 30-day mobile sum is 100 + 10 + 1000 + 2 = 1112 MB, shown as 1.09 GB. Wifi adds day
        // 29's 7 to reach 58, and 1170 / 1024 shows as 1.14 GB.
        assertEquals("1.09 GB", text(R.id.Last30_1));
        assertEquals("58 MB", text(R.id.Last30_2));
        assertEquals("1.14 GB", text(R.id.Last30_3));
        assertEquals(SpeedMeterService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // A rise of 1048576 in the received counter, once a second has passed, must add 1 MB to
        // today's mobile figure and to the 7-day sum.
        mobileCounters(4 * 1048576, 1048576);
        passSeconds(1);
        assertEquals("3 MB", text(R.id.textView004));
        assertEquals("113 MB", text(R.id.Last7_1));
    }

    @Test
    public void monthTotalStartsOnTheStartingDayOrTheFirstAfterAShortMonth() {
        // Starting day 31 forces a fallback in months without a 31st. The expected sum is 1 MB per
        // day since the month start, capped at the 29 days stored.
        net().edit().putInt("startingDay", 31).commit();
        for (int k = 1; k <= 29; k++)
            netdate().edit().putFloat("1" + day(k), 1).commit();
        launch();
        assertEquals(Math.min(daysSinceStartingDay(31), 29) + " MB", text(R.id.thismonth1));
    }

    @Test
    public void monthTotalKeepsTheStartingDayWhenTheClocksWentForward() {
        // TimeZone.setDefault is global to the JVM, so the previous zone is restored in finally to
        // keep it from reaching later tests.
        TimeZone previous = tenDayMonthOverAClockChange();
        try {
            launch();
            // All ten stored 1 MB days must count, so the clock change must not move the month
            // start.
            assertEquals("10 MB", text(R.id.thismonth1));
        } finally {
            TimeZone.setDefault(previous);
        }
    }

    @Test
    public void formatBytesBands() {
        // formatBytes reads its unit strings through the static Main.resources, which must be set
        // because no activity is launched here.
        Main.resources = app().getResources();
        // Input is in megabytes. Below 1024 it prints MB, from 1024 it prints GB, and from 1024 *
        // 1024 it prints TB, so 2000 * 1024 gives 1.95 TB. 1e9 is past every band and gives ???.
        // Whole results print without decimals.
        assertEquals("0.5 MB", Main.formatBytes(0.5f));
        assertEquals("500 MB", Main.formatBytes(500));
        assertEquals("2 GB", Main.formatBytes(2048));
        assertEquals("200 GB", Main.formatBytes(200 * 1024));
        assertEquals("1.95 TB", Main.formatBytes(2000 * 1024));
        assertEquals("???", Main.formatBytes(1e9f));
    }

    @Test
    public void resetClearsOnlyTheTickedKind() {
        netdate().edit().putFloat("1" + day(1), 100).putFloat("2" + day(1), 50).commit();
        net().edit().putFloat("today1", 5 * MB).putFloat("today2", 3 * MB).putFloat("thismonthmob", 100).commit();
        launch();
        // Ticking only the mobile box must clear the mobile history, today1 and thismonthmob,
        // while every wifi value survives.
        shadowOf(main).clickMenuItem(R.id.resetStats);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.reset_mob)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(netdate().contains("1" + day(1)));
        assertEquals(50f, netdate().getFloat("2" + day(1), -1), 0);
        assertEquals(0f, net().getFloat("today1", -1), 0);
        assertEquals(0f, net().getFloat("thismonthmob", -1), 0);
        assertEquals(3 * MB, net().getFloat("today2", -1), 0);
        // The table is rebuilt after the reset, so yesterday's mobile cell now reads 0 MB.
        assertEquals("0 MB", cell(0, 1));
        assertEquals("50 MB", cell(0, 2));
    }

    @Test
    public void exitStopsTheServiceAndTheNextLaunchUndoesIt() {
        launch();
        ComponentName mainBroadcast = new ComponentName(app(), MainBroadcast.class);
        // Exit must stop the service, disable the MainBroadcast receiver, store temp_exit and
        // finish the activity. The next launch must re-enable the receiver and clear the flag.
        shadowOf(main).clickMenuItem(R.id.exit);
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app().getPackageManager().getComponentEnabledSetting(mainBroadcast));
        assertTrue(net().getBoolean("temp_exit", false));
        assertTrue(main.isFinishing());

        launch();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app().getPackageManager().getComponentEnabledSetting(mainBroadcast));
        assertFalse(net().getBoolean("temp_exit", true));
    }

    @Test
    public void ratePromptOnThe25thAnd105thLaunch() {
        // versioncode is preset to 1 so the latest dialog is the rate prompt, not the changelog;
        // with open_count at 24 this launch is the 25th.
        net().edit().putInt("open_count", 24).putInt("versioncode", 1).commit();
        launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.rate_app_title), shadowOf(prompt).getTitle());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.pelvetia.internetchecker", store.getDataString());

        // Count 104 makes this the 105th launch. The launch after it is the 106th and must show no
        // dialog at all.
        net().edit().putInt("open_count", 104).commit();
        launch();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.rate_app_title), shadowOf(prompt).getTitle());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prompt.isShowing());

        // Clearing the recorded dialogs first means a null result proves the third launch opened
        // none.
        ShadowAlertDialog.reset();
        launch();
        assertNull("106th launch", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void changelogIsShownOnAVersionChangeWithItsLink() {
        // With no stored versioncode this first launch counts as a version change: it shows the
        // changelog and stores the current code, 1.
        launch();
        AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(changelog.isShowing());
        String content = ((TextView) changelog.findViewById(R.id.changelog)).getText().toString();
        assertTrue(content, content.startsWith("Version 1.0") && content.contains("Greek, Ukrainian"));
        assertEquals(1, net().getInt("versioncode", 0));

        changelog.findViewById(R.id.link).performClick();
        Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.crowdin.net/project/internet-speed-meter/", page.getDataString());
        changelog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(changelog.isShowing());
    }
}
