package com.pelvetia.internetchecker;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 Respond to ACTION_SCREEN_ON, ACTION_SCREEN_OFF and ACTION_USER_PRESENT events.
 Speed updates and the RSSI receiver are paused while the screen is off.
 When hiding on the lock screen is enabled, the notification priority is lowered
 while the device is locked and raised again once it is unlocked.
 **/
public class ScreenBroadcast extends BroadcastReceiver {

    /**
     * Cleared on screen off and set on screen on, so the RSSI receiver is only unregistered when
     * it is known to be registered.
     */
    public static boolean receiverRegistered = true;
    /**
     * Wall-clock time of the last ACTION_USER_PRESENT; zero until the first unlock.
     */
    public static long lastUnlockTime = 0;

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            // The device is unlocked with the default lock screen.  Show the notification.
            SpeedMeterService.notifBuilder.setPriority(Notification.PRIORITY_HIGH);
            SpeedMeterService.notifLevel = 56;
            SpeedMeterService.service.startForeground(1, SpeedMeterService.notifBuilder.build());

            SpeedMeterService.screenOn = true;
            // A screen-off arriving within 400 ms of this time keeps the notification at high
            // priority.
            lastUnlockTime = System.currentTimeMillis();

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // The screen is off
            if (SpeedMeterService.isLollipopDevice && SpeedMeterService.hideLockscreenNotif) {
                // Hide the notification, unless the device was unlocked just now.
                if (System.currentTimeMillis() - lastUnlockTime > 400) {
                    SpeedMeterService.notifBuilder.setPriority(Notification.PRIORITY_MIN);
                    SpeedMeterService.notifLevel = 56;
                    SpeedMeterService.service.startForeground(1, SpeedMeterService.notifBuilder.build());
                }
                SpeedMeterService.screenOn = false;
            }

            // Skipping this when already unregistered avoids a second unregisterReceiver call,
            // which throws IllegalArgumentException.
            if (receiverRegistered) {
                SpeedMeterService.updateHandler.removeMessages(1);
                try {
                    context.unregisterReceiver(SpeedMeterService.rssiReceiver);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // Set false even when the block above was skipped, so repeated screen-off events stay
            // no-ops.
            receiverRegistered = false;

        } else {
            // The screen has turned on, but the device may still be locked.

            // Check to see if the default lock screen is active.
            if (SpeedMeterService.isLollipopDevice && SpeedMeterService.hideLockscreenNotif) {
                KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                // With the screen on but still locked, the priority stays low until
                // ACTION_USER_PRESENT arrives.
                if( !myKM.isKeyguardLocked() ) {
                    // Device is unlocked, show the notification.
                    SpeedMeterService.notifBuilder.setPriority(Notification.PRIORITY_HIGH);
                    SpeedMeterService.notifLevel = 56;
                    SpeedMeterService.service.startForeground(1, SpeedMeterService.notifBuilder.build());
                }
            }

            // Display updates resumed.
            receiverRegistered = true;
            // Removing first keeps a single pending message 1, so screen-on events do not start
            // parallel update loops.
            SpeedMeterService.updateHandler.removeMessages(1);
            SpeedMeterService.updateHandler.sendEmptyMessage(1);
            SpeedMeterService.notifLevel = 56;
            // Registered on every screen-on; the screen-off branch is what keeps registrations
            // paired.
            context.registerReceiver(SpeedMeterService.rssiReceiver, SpeedMeterService.rssiFilter);
        }
    }
}
