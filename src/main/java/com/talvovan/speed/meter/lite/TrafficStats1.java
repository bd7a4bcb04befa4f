package com.talvovan.speed.meter.lite;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

import com.pelvetia.internetchecker.ISMApplication;

/**
 * Wraps Android TrafficStats and native per-interface counters; the sdkver argument selects the
 * source.
 */
public class TrafficStats1 {
   
    static {
        // If the native library fails to load, only a log line is written, and any later call to a
        // native method will throw.
        try {
            System.loadLibrary("traffic_interface1");
        } catch (UnsatisfiedLinkError e) {
        	Log.d("internetspeed", "UnsatisfiedLinkError");
            Log.d("internetspeed", e.getMessage());
        }

    }

    /**
     * Cached once per process from the "custom_mob_iface" preference, so later changes to that
     * preference are not picked up until restart.
     */
    public static String mobileIface = null;

    public static native long getTotalRxByte(int sdkver);

    public static native long getTotalTxByte(int sdkver);

    public static native long getMobileRxByte(int sdkver);

    public static native long getMobileTxByte(int sdkver);

    public static native long getIfaceRxByte(String interface_name);

    public static native long getIfaceTxByte(String interface_name);

    @SuppressWarnings("deprecation")
    public static long getTotalRx(int sdkver) {
    	// The values -5 and 0 select the platform TrafficStats counters instead of the native
    	// ones.
    	if (sdkver == -5 || sdkver == 0) {
    		return TrafficStats.getTotalRxBytes();
    	}
    	return getTotalRxByte(sdkver);
    }
    
    @SuppressWarnings("deprecation")
	public static long getTotalTx(int sdkver) {
    	if (sdkver == -5 || sdkver == 0) {
    		return TrafficStats.getTotalTxBytes();
    	}
        return getTotalTxByte(sdkver);
    }
    
    @SuppressWarnings("deprecation")
	public static long getMobileRx(int sdkver) {
    	if (sdkver == -5 || sdkver == 0) {
    		return TrafficStats.getMobileRxBytes();
		}
    	// The value -10 reads the user-chosen interface by name; the default "n" is used when no
    	// name is stored.
    	if (sdkver == -10) {
    		if (mobileIface == null) {
    			mobileIface = ISMApplication.getAppContext().getSharedPreferences("net",
						Context.MODE_PRIVATE).getString("custom_mob_iface", "n"); 
			}
    		return getIfaceRxByte(mobileIface);
    	}
        return getMobileRxByte(sdkver);
    }

    @SuppressWarnings("deprecation")
	public static long getMobileTx(int sdkver) {
    	if (sdkver == -5 || sdkver == 0) {
    		return TrafficStats.getMobileTxBytes();
		}
    	if (sdkver == -10) {
    		if (mobileIface == null) {
    			mobileIface = ISMApplication.getAppContext().getSharedPreferences("net",
						Context.MODE_PRIVATE).getString("custom_mob_iface", "n"); 
			}
    		return getIfaceTxByte(mobileIface);
    	}
        return getMobileTxByte(sdkver);
    }
    
    /**
     * Returns received plus sent bytes for mobile, using the same sdkver rules as getMobileRx and
     * getMobileTx.
     */
    public static long getMobileTotal(int sdkver) {
    	long[] mobile = {0,0};
    	if (sdkver == -5 || sdkver == 0) {
    		mobile[0] = TrafficStats.getMobileRxBytes();
    		mobile[1] = TrafficStats.getMobileTxBytes();
		}
    	else if (sdkver == -10) {
    		if (mobileIface == null) {
    			mobileIface = ISMApplication.getAppContext().getSharedPreferences("net",
						Context.MODE_PRIVATE).getString("custom_mob_iface", "n"); 
			}
    		mobile[0] = getIfaceRxByte(mobileIface);
    		mobile[1] = getIfaceTxByte(mobileIface);
    	}
    	else {
    		mobile[0] = getMobileRxByte(sdkver);
    		mobile[1] = getMobileTxByte(sdkver);
    	}
    	                           
        return mobile[0]+mobile[1];
    }
}
