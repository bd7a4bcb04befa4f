/*
 * Restarts the speed service after a broadcast and, a single time on Lollipop and later, moves
 * mobile accounting to interface 0. The migration banks mobile bytes counted since received1 into
 * today1, then switches mob_interface to 0 and rebases received1 on that interface's totals.
 * lollipop_mob_iface_changed keeps it from running again.
 */
package com.pelvetia.internetchecker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.talvovan.speed.meter.lite.TrafficStats1;

public class UpgradeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences pref = context.getSharedPreferences("net", Context.MODE_PRIVATE);
		// The intent data is read only on Honeycomb and older, where it must name this package.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
				|| context.getPackageName().equals(
				intent.getData().getSchemeSpecificPart())) {

			short mob_interface = (short) pref.getInt("mob_interface", 0);

			if (!pref.getBoolean("lollipop_mob_iface_changed", false)) {
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					if (mob_interface == -5
							|| (mob_interface==1&&TrafficStats1.getIfaceRxByte("rmnet1")+TrafficStats1.getIfaceTxByte("rmnet1")>0)
							|| (mob_interface==3&&TrafficStats1.getIfaceRxByte("ccmni1")+TrafficStats1.getIfaceTxByte("ccmni1")>0)
							|| (mob_interface==2&&TrafficStats1.getIfaceRxByte("rmnet_usb1")+TrafficStats1.getIfaceTxByte("rmnet_usb1")>0)) {

						context.stopService(new Intent(context,
								SpeedMeterService.class));

						// Growth since received1, clamped at 0 when the counter restarted:
						// received1 20000 and a total of 23000 add 3000 to today1.
						float instant_diff = TrafficStats1.getMobileTotal(mob_interface)
								- pref.getFloat("received1",
								TrafficStats1.getMobileTotal(mob_interface));

						if (instant_diff < 0)
							instant_diff = 0;
						pref.edit().putFloat("today1", instant_diff + pref.getFloat("today1", 0)).
								putFloat("received1", TrafficStats1.getMobileTotal(mob_interface)).commit();
						// switch to the default mobile interface and rebase its counter
						pref.edit()
								.putInt("mob_interface", 0)
								.putFloat(
										"received1",
										TrafficStats1.getMobileRx(0)
												+ TrafficStats1.getMobileTx(0)).commit();
						pref.edit()
								.putBoolean("lollipop_mob_iface_changed", true)
								.commit();
					}
				}
			}

			// A temp_exit value of true skips the restart.
			if (!pref.getBoolean("temp_exit", false)) {


				context.startService(new Intent(context,
						SpeedMeterService.class));
			}
		}
	}

}
