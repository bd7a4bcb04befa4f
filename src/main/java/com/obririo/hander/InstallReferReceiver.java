/*
 * Handles the install referrer broadcast: URL-decodes the "referrer" extra, splits it into
 * key/value pairs and, from utm_source and utm_medium, saves "is_from_gp" through ReferrerStore
 * for google-play/organic or "is_from_facebook" when both are "(not set)". Any other pair is only
 * logged. Exceptions, including one from a null action, are caught and printed.
 */
package com.obririo.hander;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ad.helper.logging.AnalyticsLogger;
import app.ad.helper.storage.ReferrerStore;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class InstallReferReceiver extends BroadcastReceiver {

    /**
     * Splits on "&" and then "="; pieces that don't give exactly two parts, such as "a", "a=" or
     * "a=b=c", are dropped, and a repeated key keeps its last value. Example:
     * "utm_source=google-play&utm_medium=organic" gives two entries.
     */
    public final Map<String, String> parseReferrer(String refer) {
        Map<String, String> r = new HashMap<String, String>();
        String[] params = refer.split("&");
        for (String param : params) {
            String[] split = param.split("=");
            if (split.length == 2)
                r.put(split[0], split[1]);
        }
        return r;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                if (intent.hasExtra("referrer")) {
                    String referrer = intent.getStringExtra("referrer");
                    // Decoding runs before splitting, so an encoded "&" or "=" inside a value
                    // becomes a separator, and "+" becomes a space.
                    referrer = URLDecoder.decode(referrer, "UTF-8");
                    Map<String, String> referrerMap = parseReferrer(referrer);
                    // Both keys must be present; otherwise nothing is logged or saved.
                    if (referrerMap.containsKey("utm_source") && referrerMap.containsKey("utm_medium")) {
                        // Case is ignored, so "Google-Play" and "ORGANIC" also match.
                        if (referrerMap.get("utm_source").equalsIgnoreCase("google-play") && referrerMap.get("utm_medium").equalsIgnoreCase("organic")) {
                            AnalyticsLogger.log("frome gp");
                            ReferrerStore.saveBoolean(context, "is_from_gp", true);
                        } else if (referrerMap.get("utm_source").equalsIgnoreCase("(not set)") && referrerMap.get("utm_medium").equalsIgnoreCase("(not set)")) {
                            AnalyticsLogger.log("frome facebook");
                            ReferrerStore.saveBoolean(context, "is_from_facebook", true);

                        } else {
                            AnalyticsLogger.log("frome other else");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
