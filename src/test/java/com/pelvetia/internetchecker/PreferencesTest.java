/*
 * Drives the settings list of Preferences by clicking rows 0 to 5 and answering the dialogs they
 * open. Each test then checks the stored value in net(), the static fields on SpeedMeterService
 * and the row text. click builds a fresh row view from the adapter and performs the item click
 * with it, so the returned view is the one the handler changed. rowText builds another row to show
 * what the list displays from stored state alone. dialog() returns whichever AlertDialog
 * Robolectric recorded last.
 */
package com.pelvetia.internetchecker;

import static com.pelvetia.internetchecker.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private Preferences preferences;

    @Before
    public void setUp() {
        freshProcess();
        preferences = launch(Preferences.class);
    }

    /**
     * The returned view is the one passed to performItemClick, so assertions see what the handler
     * wrote into it; idle() first runs any work the click posted.
     */
    private View click(int position) {
        ListView list = preferences.getListView();
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        idle();
        return row;
    }

    /** The text of one view of a row as the list builds it. */
    private String rowText(int position, int viewId) {
        ListView list = preferences.getListView();
        // A view newly built by getView reflects only stored state, unlike the view returned by
        // click.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void settingsMenuOpensPreferencesAndUpReturnsToMain() {
        Main main = launch(Main.class);
        shadowOf(main).clickMenuItem(R.id.Settings);
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
        preferences = Robolectric.buildActivity(Preferences.class, settings).setup().get();
        // The six rows are lock screen, up and down, speed units, data limit, starting day and
        // language, in the positions the tests below click.
        assertEquals(6, preferences.getListView().getCount());

        // The home item must lead back to Main with FLAG_ACTIVITY_CLEAR_TOP set.
        shadowOf(preferences).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(app()).getNextStartedActivity();
        assertEquals(Main.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void lockScreenRowTogglesItsBoxAndRestartsTheService() {
        // Row 0 ticks its box, stores hide_lockscreen_notif and restarts the service by a stop
        // followed by a start; a second click stores false.
        View row = click(0);
        assertTrue(((CheckBox) row.findViewById(R.id.checkBox1)).isChecked());
        assertTrue(net().getBoolean("hide_lockscreen_notif", false));
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        click(0);
        assertFalse(net().getBoolean("hide_lockscreen_notif", true));
    }

    @Test
    public void upAndDownRowTogglesTheSetting() {
        View row = click(1);
        assertTrue(((CheckBox) row.findViewById(R.id.checkBox1)).isChecked());
        assertTrue(net().getBoolean("show_up_and_down", false));
        // Turning on up and down also sets SpeedMeterService.notifLevel to 65.
        assertTrue(SpeedMeterService.showUpAndDown);
        assertEquals(65f, SpeedMeterService.notifLevel, 0);
    }

    @Test
    public void speedUnitsRowStoresBitsAndShowsThem() {
        View row = click(2);
        // Item 0 of the speed units list stores bits, and the row then shows that entry's text.
        shadowOf(dialog()).clickOnItem(0);
        idle();
        assertTrue(net().getBoolean("Use_bits", false));
        assertTrue(SpeedMeterService.useBits);
        String bits = app().getResources().getStringArray(R.array.speed_units)[0];
        assertEquals(bits, ((TextView) row.findViewById(R.id.textView2)).getText().toString());

        // A fresh launch shows the row text comes from the stored setting, not only from the click
        // handler.
        preferences = launch(Preferences.class);
        assertEquals("shown when the row is built", bits, rowText(2, R.id.textView2));
    }

    @Test
    public void dataLimitRowStoresANumberAndKeepsItOnInvalidInput() {
        // Valid input is parsed and stored both in net() and in SpeedMeterService.trafficLimit.
        click(3);
        ((EditText) dialog().findViewById(R.id.editText1)).setText("500");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(500, net().getInt("limit", 0));
        assertEquals(500, SpeedMeterService.trafficLimit);

        // Text that does not parse keeps the earlier 500, and the row summary still shows it.
        View row = click(3);
        ((EditText) dialog().findViewById(R.id.editText1)).setText("abc");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(500, net().getInt("limit", 0));
        assertEquals(app().getString(R.string.data_usage_limit_summary) + " 500 MB",
                ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
    }

    @Test
    public void startingDayRowStoresTheDayAndRecomputesTheMonth() {
        for (int k = 1; k <= 40; k++)
            netdate().edit().putFloat("1" + day(k), 1).commit();
        click(4);
        // Item 4 of the day list is day 5; choosing it also recomputes thismonthmob from the forty
        // stored 1 MB days.
        shadowOf(dialog()).clickOnItem(4);
        idle();
        assertEquals(5, net().getInt("startingDay", 1));
        assertEquals(daysSinceStartingDay(5), net().getFloat("thismonthmob", -1), 0);
    }

    @Test
    public void limitAndStartingDayRowsShowTheStoredValuesWhenBuilt() {
        click(3);
        ((EditText) dialog().findViewById(R.id.editText1)).setText("500");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(4);
        // Item 9 is day 10, which matches the text checked below.
        shadowOf(dialog()).clickOnItem(9);
        idle();
        // Rows rebuilt in the same activity and in a newly launched one must both show the stored
        // limit and starting day.
        assertEquals("Data usage limit: 500 MB", rowText(3, R.id.textViewTitle));
        assertEquals("Monthly usage starts on day 10", rowText(4, R.id.textViewTitle));

        preferences = launch(Preferences.class);
        assertEquals("Data usage limit: 500 MB", rowText(3, R.id.textViewTitle));
        assertEquals("Monthly usage starts on day 10", rowText(4, R.id.textViewTitle));
    }

    @Test
    public void languageRowStoresTheLanguageAndAppliesIt() {
        View row = click(5);
        // Item 6 of the language list is Persian. It is stored as fa and shown by its own name,
        // the service is restarted, and the activity's locale switches.
        shadowOf(dialog()).clickOnItem(6);
        idle();
        assertEquals("fa", net().getString("language", null));
        assertEquals("فارسی", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals("fa", preferences.getResources().getConfiguration().locale.getLanguage());

        click(5);
        // Cancelling the dialog closes it and keeps the stored language.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog().isShowing());
        assertEquals("fa", net().getString("language", null));
    }
}
