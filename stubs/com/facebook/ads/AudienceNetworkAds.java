/*
 * Stand-in for Facebook's Audience Network SDK (no served build here): an ad service, so
 * initialising only logs and nothing is fetched.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
        Log.d("AudienceNetworkAds", "initialize (stand-in, no ads)");
    }
}
