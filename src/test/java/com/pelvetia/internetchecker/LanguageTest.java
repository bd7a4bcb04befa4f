/*
 * Checks that a stored language reaches activities, the application resources and the service's
 * choice of notification layout, and that leaving it unset keeps the device locale.
 */
package com.pelvetia.internetchecker;

import static com.pelvetia.internetchecker.Fixtures.*;
import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Before
    public void setUp() {
        freshProcess();
        // UseBold is stored as false before each test, and both layout assertions below are made
        // under that setting.
        net().edit().putBoolean("UseBold", false).commit();
    }

    @Test
    public void chosenRightToLeftLanguageReachesScreensAndNotification() {
        net().edit().putString("language", "fa").commit();
        assertEquals("fa", launch(Main.class).getResources().getConfiguration().locale.getLanguage());
        assertEquals("fa", launch(Preferences.class).getResources().getConfiguration().locale.getLanguage());
        startService();
        assertEquals("fa", app().getResources().getConfiguration().locale.getLanguage());
        // Persian is written right to left, so the service must pick the rtl variant of the
        // notification layout.
        assertEquals(R.layout.notification_2_rtl, SpeedMeterService.notifLayout);
    }

    @Test
    public void defaultKeepsTheDeviceLocale() {
        assertEquals(Locale.getDefault(), launch(Main.class).getResources().getConfiguration().locale);
        startService();
        assertEquals(Locale.getDefault(), app().getResources().getConfiguration().locale);
        assertEquals(R.layout.notification_2, SpeedMeterService.notifLayout);
    }
}
