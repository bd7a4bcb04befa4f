/*
 * Robolectric tests for the interface debug screen and the native traffic readers it uses. The
 * first test checks the native readers against the kernel counters under /sys/class/net, read
 * directly. The second checks the per-interface listing and the totals row on InterfaceDebug as
 * time passes. The third clicks the send button and inspects the mail intent. Each test begins
 * from freshProcess() in setUp, and totalCounters sets the totals the screen is expected to show.
 */
package com.pelvetia.internetchecker;

import static com.pelvetia.internetchecker.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.talvovan.speed.meter.lite.TrafficStats1;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterfaceDebugTest {

    @Before
    public void setUp() {
        freshProcess();
    }

    /**
     * Builds a path such as /sys/class/net/lo/statistics/rx_bytes and parses its trimmed text; a
     * missing interface makes Files.readString throw rather than return zero.
     */
    private static long counter(String iface, String name) throws Exception {
        return Long.parseLong(Files.readString(new File("/sys/class/net/" + iface + "/statistics/" + name).toPath()).trim());
    }

    @Test
    public void nativeCountersReadTheInterfacesByNameAndIndex() throws Exception {
        long before = counter("lo", "rx_bytes");
        long read = TrafficStats1.getIfaceRxByte("lo");
        // The native read must fall between two direct reads taken before and after it, because
        // loopback traffic can only raise the counter in between.
        assertTrue(before + " <= " + read, before <= read && read <= counter("lo", "rx_bytes"));
        // Transmit is only checked as no more than 1000000 bytes below the later direct read,
        // which leaves room for traffic between the two reads.
        assertTrue(TrafficStats1.getIfaceTxByte("lo") >= counter("lo", "tx_bytes") - 1000000);
        assertEquals(0, TrafficStats1.getIfaceRxByte("absent0"));

        // Slot 1 of the wifi totals must match wlan0 within 1000000 bytes, or be zero on a host
        // without that interface; slots 5 and 9 below are out of range and must give 0.
        long wlan = new File("/sys/class/net/wlan0").exists() ? counter("wlan0", "rx_bytes") : 0;
        assertEquals(wlan, TrafficStats1.getTotalRxByte(1), 1000000);
        assertEquals("no fifth wifi slot", 0, TrafficStats1.getTotalRxByte(5));
        assertEquals("no ninth mobile slot", 0, TrafficStats1.getMobileTxByte(9));
        assertNotNull(SpeedMeterService.getActiveInterface());
    }

    @Test
    public void listsEachInterfaceAndTheTotalsEverySecond() {
        totalCounters(10240, 0);
        InterfaceDebug debug = launch(InterfaceDebug.class);
        String shown = ((TextView) debug.findViewById(R.id.textViewTitle)).getText().toString();
        // Every interface name under /sys/class/net must appear followed by four tabs, the
        // separator used between columns.
        for (String iface : new File("/sys/class/net/").list())
            assertTrue(iface, shown.contains(iface + "\t\t\t\t"));
        // 10240 total bytes show as 10, so the row is in kilobytes; the second column is 0 before
        // any second has passed.
        assertTrue(shown, shown.contains("getTotalBytes\t\t\t\t10\t\t\t\t0\n"));

        totalCounters(20480, 0);
        passSeconds(1);
        shown = ((TextView) debug.findViewById(R.id.textViewTitle)).getText().toString();
        // After one second the first column shows the new total, 20480 / 1024 = 20, and the second
        // the rise, 20480 - 10240 = 10240, shown as 10.
        assertTrue(shown, shown.contains("getTotalBytes\t\t\t\t20\t\t\t\t10\n"));
    }

    @Test
    public void sendButtonMailsTheReport() {
        // A stored day entry is planted so the report can be checked to carry stored values as
        // key=value lines.
        netdate().edit().putFloat("1" + day(1), 42).commit();
        InterfaceDebug debug = launch(InterfaceDebug.class);
        debug.findViewById(R.id.button_sendinfo).performClick();
        // The click starts a chooser that wraps an ACTION_SEND intent, and the report is that
        // intent's EXTRA_TEXT.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String report = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(report, report.contains("App Version=1.0") && report.contains("1" + day(1) + "=42.0"));
    }
}
