/*
 * Stand-in for Google's mobile ads SDK (no served build here): an ad service, so initialising
 * only logs and nothing is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context) {
        Log.d("MobileAds", "initialize (stand-in, no ads)");
    }
}
