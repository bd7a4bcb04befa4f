/*
 * Turns a WiFi RSSI broadcast into a percentage string for the service while WiFi is marked
 * connected.
 */
package com.pelvetia.internetchecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RssiBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Signal Strength of WiFi connection
		if(SpeedMeterService.wifiConnected) {
            int level = intent.getIntExtra("newRssi",-100);
            // A level of -55 or stronger shows 100%, and -70 gives 3000/45, or 66%. A level of
            // -100 or weaker, or a missing extra, gives an empty string.
            int percentage = (100 + level) * 100/45;
            SpeedMeterService.wifiSignalText =  percentage > 100 ? "100%" : percentage <= 0 ? "" :  percentage + "%";
		}
	}

}
