package com.obririo.hander;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The keep-alive daemon's receiver in the ":internet1" process: the daemon's broadcast only has to
 * reach it for the process to run, so it takes the broadcast and does nothing more.
 */
public class Receiver1 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
