/*
 * Reads byte counters either from android.net.TrafficStats or from a native library, chosen by the
 * interface number. 0 and -5 select the platform's own counters. For the mobile methods, -10
 * selects a custom interface name taken once from the "net" preferences. Any other number goes to
 * the native functions. If the library fails to load, the error is only logged, and later native
 * calls then throw UnsatisfiedLinkError.
 */
package com.talvovan.speed.meter.lite;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

import com.pelvetia.internetchecker.ISMApplication;

/**
 * Wraps Android TrafficStats and native per-interface counters; the interface number selects the
 * source.
 */
public class TrafficStats1 {
   
    static {
        try {
            System.loadLibrary("traffic_interface1");
        } catch (UnsatisfiedLinkError e) {
        	Log.d("internetspeed", "UnsatisfiedLinkError");
            Log.d("internetspeed", e.getMessage());
        }

    }

    /**
     * Filled lazily on the first -10 request and kept for the life of the process. A later change
     * to "custom_mob_iface" is not seen until the process restarts. The default name is "n".
     */
    public static String mobileIface = null;

    public static native long getTotalRxByte(int interfaceNumber);

    public static native long getTotalTxByte(int interfaceNumber);

    public static native long getMobileRxByte(int interfaceNumber);

    public static native long getMobileTxByte(int interfaceNumber);

    public static native long getIfaceRxByte(String interface_name);

    public static native long getIfaceTxByte(String interface_name);

    @SuppressWarnings("deprecation")
    public static long getTotalRx(int interfaceNumber) {
    	// 0 and -5 are treated the same, both reading device-wide counters.
    	if (interfaceNumber == -5 || interfaceNumber == 0) {
    		return TrafficStats.getTotalRxBytes();
    	}
    	return getTotalRxByte(interfaceNumber);
    }
    
    @SuppressWarnings("deprecation")
	public static long getTotalTx(int interfaceNumber) {
    	if (interfaceNumber == -5 || interfaceNumber == 0) {
    		return TrafficStats.getTotalTxBytes();
    	}
        return getTotalTxByte(interfaceNumber);
    }
    
    @SuppressWarnings("deprecation")
	public static long getMobileRx(int interfaceNumber) {
    	if (interfaceNumber == -5 || interfaceNumber == 0) {
    		return TrafficStats.getMobileRxBytes();
		}
    	if (interfaceNumber == -10) {
    		if (mobileIface == null) {
    			// Needs ISMApplication.onCreate to have run already; otherwise getAppContext
    			// throws a NullPointerException.
    			mobileIface = ISMApplication.getAppContext().getSharedPreferences("net",
						Context.MODE_PRIVATE).getString("custom_mob_iface", "n"); 
			}
    		return getIfaceRxByte(mobileIface);
    	}
        return getMobileRxByte(interfaceNumber);
    }

    @SuppressWarnings("deprecation")
	public static long getMobileTx(int interfaceNumber) {
    	if (interfaceNumber == -5 || interfaceNumber == 0) {
    		return TrafficStats.getMobileTxBytes();
		}
    	if (interfaceNumber == -10) {
    		if (mobileIface == null) {
    			mobileIface = ISMApplication.getAppContext().getSharedPreferences("net",
						Context.MODE_PRIVATE).getString("custom_mob_iface", "n"); 
			}
    		return getIfaceTxByte(mobileIface);
    	}
        return getMobileTxByte(interfaceNumber);
    }
    
    /**
     * Returns received plus sent bytes for mobile, using the same interfaceNumber rules as getMobileRx and
     * getMobileTx.
     */
    public static long getMobileTotal(int interfaceNumber) {
    	// Slot 0 holds received bytes and slot 1 sent bytes, filled from the same source the
    	// matching Rx and Tx methods would use.
    	long[] mobile = {0,0};
    	if (interfaceNumber == -5 || interfaceNumber == 0) {
    		mobile[0] = TrafficStats.getMobileRxBytes();
    		mobile[1] = TrafficStats.getMobileTxBytes();
		}
    	else if (interfaceNumber == -10) {
    		if (mobileIface == null) {
    			mobileIface = ISMApplication.getAppContext().getSharedPreferences("net",
						Context.MODE_PRIVATE).getString("custom_mob_iface", "n"); 
			}
    		mobile[0] = getIfaceRxByte(mobileIface);
    		mobile[1] = getIfaceTxByte(mobileIface);
    	}
    	else {
    		mobile[0] = getMobileRxByte(interfaceNumber);
    		mobile[1] = getMobileTxByte(interfaceNumber);
    	}
    	                           
        // Example: 300 bytes received plus 200 bytes sent returns 500.
        return mobile[0]+mobile[1];
    }
}
