/*
 * Tests the smaller broadcast receivers: package upgrade, the power-connected start, the companion
 * data request and the install referrer. nextStartedService gives the class name of the next
 * service start Robolectric recorded, or null when there is none. answered looks for the app's
 * reply action among the broadcasts sent.
 */
package com.pelvetia.internetchecker;

import static com.pelvetia.internetchecker.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Before
    public void setUp() {
        freshProcess();
    }

    private static String nextStartedService() {
        Intent started = shadowOf(app()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void upgradeRebasesTheMobileInterfaceOnceAndStartsTheService() {
        mobileCounters(8000, 0);
        // An upgrade with mob_interface at -5 stops the service and adds the rise 8000 - 3000 to
        // today1, giving 5100. It then rebases received1 to 8000, sets mob_interface to 0 and
        // starts the service again.
        net().edit().putInt("mob_interface", -5).putFloat("received1", 3000).putFloat("today1", 100).commit();
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(SpeedMeterService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(5100f, net().getFloat("today1", -1), 0);
        assertEquals(8000f, net().getFloat("received1", -1), 0);
        assertEquals(0, net().getInt("mob_interface", -1));
        assertEquals(SpeedMeterService.class.getName(), nextStartedService());

        // Setting -5 again shows the rebase does not repeat on a second upgrade, though the
        // service still starts.
        net().edit().putInt("mob_interface", -5).commit();
        send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals("the rebase runs once", -5, net().getInt("mob_interface", 0));
        assertEquals(SpeedMeterService.class.getName(), nextStartedService());
    }

    @Test
    public void mainBroadcastStartsTheService() {
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(SpeedMeterService.class.getName(), nextStartedService());
    }

    @Test
    public void companionRequestIsAnsweredOnlyBehindTheSignatureCheck() {
        Intent request = new Intent("com.ism.fetch.lite.data").setPackage(app().getPackageName());
        // The request action must resolve to Fetchlitedata inside this package before its answers
        // are checked.
        assertEquals(Fetchlitedata.class.getName(),
                app().getPackageManager().queryBroadcastReceivers(request, 0).get(0).activityInfo.name);
        send(request);
        assertFalse("companion absent", answered());

        // A companion package is installed with its own signature, and the request must still go
        // unanswered.
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.talvovan.speed.meter";
        companion.applicationInfo = new ApplicationInfo();
        companion.applicationInfo.packageName = companion.packageName;
        companion.signatures = new Signature[] {new Signature("0102030405")};
        shadowOf(app().getPackageManager()).installPackage(companion);
        send(request);
        assertFalse("companion with another signature", answered());
    }

    private static boolean answered() {
        return shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.ism.get.lite.data".equals(i.getAction()));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void installReferrerRecordsTheSource() {
        SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(app());
        // Each referrer is paired with the preference key it must set, or null when nothing should
        // be stored. The store is cleared before every case so the size check counts only that
        // send.
        String[][] referrerToKey = {
                {"utm_source=google-play&utm_medium=organic", "is_from_gp"},
                {"utm_source=(not set)&utm_medium=(not set)", "is_from_facebook"},
                {"utm_source=newsletter&utm_medium=email", null},
                {"organic", null}};
        for (String[] row : referrerToKey) {
            store.edit().clear().commit();
            send(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", row[0]));
            // A known source stores exactly one key and any other referrer stores none.
            assertEquals(row[0], row[1] == null ? 0 : 1, store.getAll().size());
            if (row[1] != null)
                assertTrue(row[0], store.getBoolean(row[1], false));
        }
    }
}
