/*
 * Answers a broadcast by sending the lite package its stored usage history and today's running
 * totals. It only does this when that package is installed and the hashCode of its first signature
 * matches one of two accepted values. Usage for the previous 29 days comes from "netdate". Today's
 * mobile and Wi-Fi figures are built from the live counters in TrafficStats1 and the baselines
 * saved in "net".
 */
package com.pelvetia.internetchecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.talvovan.speed.meter.lite.TrafficStats1;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Fetchlitedata extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String LITE_PKG = "com.talvovan.speed.meter";
		try {
			int sign = context.getPackageManager()
					.getPackageInfo(LITE_PKG, PackageManager.GET_SIGNATURES).signatures[0]
					.hashCode();
			if (sign != -287497465 && sign != -209217845) {
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// If the lite package is not installed, nothing is sent.
			return;
		}

		SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy",
				Locale.US);
		Date d = new Date(1415448221926L);
		if (!format1.format(d).equals("08-11-2014")) {
			format1 = new SimpleDateFormat("dd-MM-yyyy");
		}
		
		Calendar cal = Calendar.getInstance();
		SharedPreferences prefs1 = context.getSharedPreferences("net",
				Context.MODE_PRIVATE);

		SharedPreferences prefsdate = context.getSharedPreferences("netdate",
				Context.MODE_PRIVATE);
		// The arrays have 30 slots but only 29 are filled. Index 0 is yesterday, and the last slot
		// stays 0.
		float[] prefsdata1 = new float[30];
		float[] prefsdata2 = new float[30];
		for (int i = 0; i < 29; i++) {
			cal.add(Calendar.DATE, -1);
			String dayBefore = format1.format(cal.getTime());
			prefsdata1[i] = prefsdate.getFloat("1"+dayBefore, 0);
			prefsdata2[i] = prefsdate.getFloat("2"+dayBefore, 0);
		}

		
		Intent i = new Intent();
		i.setAction("com.ism.get.lite.data");
		i.setPackage(LITE_PKG);
		i.putExtra("prefsdata1", prefsdata1);
		i.putExtra("prefsdata2", prefsdata2);

		short interfaceNumber = (short) prefs1.getInt("mob_interface", 0);
		// Today's mobile usage is the current counter plus the saved "today1", minus the counter
		// saved as "received1". Example: a counter of 500, "received1" of 450 and "today1" of 20
		// give 70. If "received1" is missing, its default is the counter itself, so the result is
		// just "today1".
		float mobileTodayData = TrafficStats1.getMobileTotal(interfaceNumber)
				+ (prefs1.getFloat("today1", 0)
				- prefs1.getFloat("received1",
						TrafficStats1.getMobileTotal(interfaceNumber)));
		i.putExtra("today1", mobileTodayData);

		interfaceNumber = (short) prefs1.getInt("wifi_interface", 0);
		float wifitotal = TrafficStats1.getTotalRx(interfaceNumber)
				+ TrafficStats1.getTotalTx(interfaceNumber);
		float wifiTodayData = wifitotal
				- prefs1.getFloat("received2", wifitotal);
		
		// Instead of the live Wi-Fi delta, the service's pending bytes are added when the delta is
		// not positive (for example after the counters reset) or when Wi-Fi is not recorded as
		// connected.
		if (wifiTodayData <= 0 || !prefs1.getBoolean("wificonnected", SpeedMeterService.wifiConnected) ) {
			i.putExtra("today2",prefs1.getFloat("today2", 0) + SpeedMeterService.pendingBytes);
		}
		else i.putExtra("today2",prefs1.getFloat("today2", 0) + wifiTodayData);

		context.sendBroadcast(i);

	}

}
