/*
 * Starts SpeedMeterService whenever a broadcast reaches this receiver; the main menu's exit
 * disables the receiver.
 */
package com.pelvetia.internetchecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MainBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mainIntent=new Intent(context, SpeedMeterService.class);
		context.startService(mainIntent);
	}

}
