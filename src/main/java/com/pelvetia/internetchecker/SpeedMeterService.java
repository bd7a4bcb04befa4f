/*
 * Measures network traffic for an ongoing speed notification, holding nearly all of its state in
 * public static fields that ScreenBroadcast also reads and writes. onCreate must run first. It
 * loads preferences and the locale, builds the notification builder and text labels, registers the
 * screen and RSSI receivers, and queues message 1 on updateHandler. onStartCommand asks for a
 * daily rollover when the stored date is stale, then refreshStats banks Wi-Fi usage into
 * preferences and rebases the byte counters for whichever network is active. onDestroy banks Wi-Fi
 * usage once more, unregisters both receivers and cancels the notification.
 */
package com.pelvetia.internetchecker;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.widget.RemoteViews;

import app.core.state.AppState;
import app.core.state.registry.StateRegistry;
import app.speedmeter.ui.SpeedUpdateHandler;

import com.compat.service.BaseCompatService;
import com.talvovan.speed.meter.lite.TrafficStats1;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SpeedMeterService extends BaseCompatService {


	/**
	 * Set in onCreate: 0 on Lollipop and later, otherwise the creation time.
	 */
	public static long startTime;
	public static String megabyteLabel, gigabyteLabel, terabyteLabel;
	public static int notifLayout;
	public static RemoteViews notifViews, remoteViews;
	public static CharSequence speedText = "";
	/**
	 * Set to the running instance in onCreate; ScreenBroadcast calls startForeground through it.
	 */
	public static Service service;

	public static NotificationManager notificationManager;
	public static PendingIntent pendingIntent;
	/**
	 * Fixed at class load; together with hideLockscreenNotif it gates the lock-screen steps here
	 * and in ScreenBroadcast.
	 */
	public static boolean isLollipopDevice = isLollipop();
	public AppState notifier;

	public static BroadcastReceiver screenReceiver;
	/**
	 * Seeded from the keyguard state in onCreate when lock-screen hiding is active, then kept by
	 * ScreenBroadcast.
	 */
	public static boolean screenOn = true;


	public static CharSequence speedTextCache = "";
	/**
	 * Sample buffers: nine entries each for the mobile interface probe, five each for the wifi one.
	 */
	public static final long[] mobileRxSamples = new long[9],
			mobileTxSamples = new long[9],
			wifiRxSamples = new long[5],
			wifiTxSamples = new long[5];

	public static DecimalFormat integerFormat = new DecimalFormat("##"),
			oneDecimalFormat = new DecimalFormat("#0.#"),
			twoDecimalFormat = new DecimalFormat("#0.##");


	public static CharSequence mobileUsageText = null;
	public static int screenOnCount;
	public static int repeatCount;
	public static int blankLoopCount;
	public static int pauseCount = 0;

	public static boolean hideLockscreenNotif;
	public static float notifLevel;
	/**
	 * Message 1 drives updates; callers remove pending copies before sending, so a single message
	 * 1 is queued.
	 */
	public static Handler updateHandler = new SpeedUpdateHandler();

	public static boolean mobileConnected = false, wifiConnected = false,
			otherConnected = false,
			showUpAndDown = false; // show up and down speed in notification

	public static int tickCount = 0;
	// traffic counters per interface; index 41 holds the interface count
	public static long[] ifaceBytes = new long[42];

	public static SharedPreferences prefs;
	public static int notifIcon;
	public static Notification.Builder notifBuilder;
	/**
	 * Set by refreshStats: today's saved Wi-Fi bytes on Wi-Fi, or the mobile baseline minus today1
	 * otherwise.
	 */
	public static float usageOffset, mobileUsage = 0;
	public static CharSequence wifiUsageText = null, wifiSignalText = "", wifiSsid = null;
	public static long rxBytes = 0, txBytes = 0;
	public static float totalBytes = 0, previousTotalBytes = 0;
	/**
	 * Added to today2 when Wi-Fi usage is banked without a positive counter difference, and
	 * cleared after every banking step.
	 */
	public static long pendingBytes = 0;
	public static short wifiInterface = 0, mobileInterface = 0;
	public static int trafficLimit;
	public static long lastUpdateTime;
	public static float lastSpeed;
	public static long lastTotalBytes;
	public static long lastRxBytes, lastTxBytes;
	public static int totalSpeed, downloadSpeed, uploadSpeed, iconLevel;
	public static float mobileUsageKb, mobileUsageMb;
	public static boolean wifiStateKnown;
	public static float thisMonthMobile;
	public static StringBuilder textBuilder = new StringBuilder();
    public static BroadcastReceiver rssiReceiver;
    public static IntentFilter rssiFilter;
    public static boolean useBits = false;
    public static int rssiIcon;
    public static boolean hasTelephony = true;
    public static String notifWifiText, notifMobileText, notifSpeedText, notifUpText, notifDownText, notifWarningText,
            notifUsedText, bitsPerSecLabel, bytesPerSecLabel, kilobitsPerSecLabel, kilobytesPerSecLabel, megabitsPerSecLabel, megabytesPerSecLabel;

    /**
     * Takes a value already divided by 1024, so the labels step up one unit: 2048000 gives
     * 2048000/1048576 = 1.95 with gigabyteLabel, and from 1048576000 on terabyteLabel.
     */
    public final static CharSequence formatBytes(float bytes) {
        // Each branch divides by one more factor of 1024, so 512000 gives 500 with megabyteLabel.
        if (bytes < 1024000f)
            return oneDecimalFormat.format(bytes / 1024) + megabyteLabel;
        else if (bytes < 1048576000f)
            return twoDecimalFormat.format(bytes / (1024 * 1024)) + gigabyteLabel;
        else
            return twoDecimalFormat.format(bytes / (1024 * 1024 * 1024)) + terabyteLabel;
    }

    /**
     * Int division truncates the kilo range, so 1536 gives 1 with the kilo label. From 1048576 the
     * value keeps up to two decimals, so 1572864 gives 1.5.
     */
    public final static CharSequence formatRate(int bytesPerSecond) {
        // useBits decides which of the two label sets is appended.
        if (!useBits) {
            if (bytesPerSecond < 1024)
                return bytesPerSecond + bytesPerSecLabel;
            else if (bytesPerSecond < 1024 * 1024)
                return bytesPerSecond / 1024 + kilobytesPerSecLabel;
            else
                return twoDecimalFormat.format(bytesPerSecond / (1024 * 1024f)) + megabytesPerSecLabel;
        } else {
            if (bytesPerSecond < 1024)
                return bytesPerSecond + bitsPerSecLabel;
            else if (bytesPerSecond < 1024 * 1024)
                return bytesPerSecond / 1024 + kilobitsPerSecLabel;
            else
                return twoDecimalFormat.format(bytesPerSecond / (1024 * 1024f)) + megabitsPerSecLabel;
        }
    }

    /**
     * Rebuilds the baseline for the per-tick speed calculation. It banks Wi-Fi bytes counted since
     * the last save, reclassifies the active network, prepares the usage and signal texts for that
     * network, and loads rxBytes, txBytes and totalBytes from the matching counters. Interface
     * choices are reread from preferences on every call, so a changed mob_interface or
     * wifi_interface takes effect here.
     */
    public static void refreshStats(Context context) {
        notifLevel = 56;
        tickCount = 0;

        SharedPreferences myPref = context.getSharedPreferences("net", Context.MODE_PRIVATE);
        mobileInterface = (short) myPref.getInt("mob_interface", 0);
        wifiInterface = (short) myPref.getInt("wifi_interface", 0);

        // save wifi usage before switching
        if (myPref.getBoolean("wificonnected", wifiConnected)) {
            // Reached when the stored wificonnected flag says Wi-Fi was up, falling back to the
            // current wifiConnected when the key is absent.
            float totalWifiData = TrafficStats1.getTotalRx(wifiInterface)
                    + TrafficStats1.getTotalTx(wifiInterface);
            // received2 is the interface total at the last save; if it was never stored, the
            // current total is the default and the difference is 0. Example: total 9000, received2
            // 6000 and today2 1000 give today2 4000 and received2 9000.
            float wifiDiff = totalWifiData
                    - myPref.getFloat("received2", totalWifiData);
            // A non-positive difference, as from a counter that went backwards, or wifiInterface
            // -5, adds only pendingBytes. Both branches rebase received2 to the current total, so
            // the same bytes are not banked twice.
            if (wifiDiff > 0 && wifiInterface != -5)
                myPref.edit().putFloat("today2",
                        wifiDiff + myPref.getFloat("today2", 0))
                        .putFloat("received2", totalWifiData).commit();
            else
                myPref.edit().putFloat("today2",
                        myPref.getFloat("today2", 0) + pendingBytes)
                        .putFloat("received2", totalWifiData).commit();

            // Cleared after both branches so it is never added to today2 a second time.
            pendingBytes = 0;
        }

        ConnectivityManager classicConnectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network every flag is cleared and the Wi-Fi texts are emptied, so the
        // final else branch below handles it.
        NetworkInfo activeNetwork = classicConnectivity.getActiveNetworkInfo();

        if (activeNetwork != null) {
            int type = activeNetwork.getType();
            // Every type other than mobile and Wi-Fi counts as other.
            mobileConnected = (type == ConnectivityManager.TYPE_MOBILE);
            wifiConnected = (type == ConnectivityManager.TYPE_WIFI);
            otherConnected = (!mobileConnected && !wifiConnected);

        } else {
            mobileConnected = wifiConnected = otherConnected = false;
            wifiSignalText = "";
            wifiSsid = "";
        }

        if (wifiConnected) {
            // Today's mobile total is today1 plus the growth of the mobile counter since
            // received1: today1 5000, received1 20000 and a current total of 23000 give 8000. A
            // missing received1 defaults to the current total, which adds nothing.
            mobileUsage = myPref.getFloat("today1", 0)
                    - myPref.getFloat("received1",
                    TrafficStats1.getMobileTotal(mobileInterface))
                    + TrafficStats1.getMobileTotal(mobileInterface);

            // A negative result, as when the counter restarted below received1, falls back to
            // today1 alone.
            if (mobileUsage < 0)
                mobileUsage = myPref.getFloat("today1", 0);
            mobileUsageText = formatBytes((mobileUsage) / 1024f);

            // setup wifi case
            usageOffset = myPref.getFloat("today2", 0);

            // On Wi-Fi the speed baseline comes from the configured Wi-Fi interface's receive and
            // send totals.
            rxBytes = TrafficStats1.getTotalRx(wifiInterface);
            txBytes = TrafficStats1.getTotalTx(wifiInterface);
            totalBytes = (rxBytes + txBytes);

            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            // signal strength as a percentage of the range above -100 dBm
            int percent = (wifiManager.getConnectionInfo().getRssi() + 100) * 100 / 45;
            // -100 dBm maps to 0% and -55 dBm to 100%; -78 gives 22*100/45 = 48. Stronger readings
            // are capped at 100%, and below -100 the text stays empty.
            if (percent > 100)
                wifiSignalText = "100%";
            else if (percent < 0)
                wifiSignalText = "";
            else
                wifiSignalText = percent + "%";

            // A null or empty SSID becomes two spaces, so the length check below always has a
            // string.
            wifiSsid = wifiManager.getConnectionInfo().getSSID();
            if ((wifiSsid == null) || (wifiSsid.equals("")))
                wifiSsid = "  ";

            // Allowed SSID length: 14 characters, 8 when up and down speeds are shown, plus 5
            // before Lollipop.
            int limit = 14;
            if (showUpAndDown)
                limit = 8;
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                limit += 5;

            // shorten a long SSID, dropping its surrounding quotes
            if (wifiSsid.length() > limit) {
                // Example with limit 14: a quoted 17-character SSID loses both quotes, leaving 15,
                // then keeps its first 11 characters and appends two dots, 13 in all.
                if (wifiSsid.toString().charAt(0) == '"')
                    wifiSsid = wifiSsid.subSequence(1, wifiSsid.length() - 1);
                wifiSsid = wifiSsid.subSequence(0, limit - 3) + "..";
            }
        } else if (mobileConnected) {
            // A mobile connection proves telephony support even when onCreate found none.
            hasTelephony = true;
            // setup mobile case
            thisMonthMobile = myPref.getFloat("thismonthmob", 0);
            // Wi-Fi usage shown while on mobile is the saved today2 plus bytes not yet banked.
            wifiUsageText = formatBytes((myPref
                    .getFloat("today2", 0) + pendingBytes) / 1024f);
            // Baseline minus today's bytes: received1 20000 and today1 5000 give 15000, and a live
            // total of 23000 minus 15000 equals today1 plus growth, 8000.
            usageOffset = myPref
                    .getFloat("received1", TrafficStats1.getMobileTotal(mobileInterface))
                    - myPref.getFloat("today1", 0);

            // On Lollipop and later with interface 0, the live counter replaces the stored
            // baseline.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                    && mobileInterface == 0) {
                usageOffset = TrafficStats1.getMobileTotal(mobileInterface)
                        - myPref.getFloat("today1", 0);
            }

            // On mobile the speed baseline uses the configured mobile interface's receive and send
            // counters.
            rxBytes = TrafficStats1.getMobileRx(mobileInterface);
            txBytes = TrafficStats1.getMobileTx(mobileInterface);

            totalBytes = (rxBytes + txBytes);

            // the counters fell below the saved baseline, so reset the baseline
            if ((totalBytes - myPref.getFloat("received1",
                    TrafficStats1.getMobileTotal(mobileInterface))) < 0) {
                // The new received1 is written first and usageOffset is recomputed from it, so the
                // stale baseline is not kept.
                myPref.edit()
                        .putFloat("received1",
                                TrafficStats1.getMobileTotal(mobileInterface)).commit();
                usageOffset = myPref
                        .getFloat("received1", TrafficStats1.getMobileTotal(mobileInterface))
                        - myPref.getFloat("today1", 0);
            }
            wifiSignalText = "";
            wifiSsid = "";
        } else {
            // neither mobile nor wifi: use the device totals
            usageOffset = myPref
                    .getFloat("received1", TrafficStats1.getMobileTotal(mobileInterface))
                    - myPref.getFloat("today1", 0);
            // Same today1-plus-growth calculation and negative fallback as in the Wi-Fi case.
            mobileUsage = myPref.getFloat("today1", 0)
                    - myPref.getFloat("received1",
                    TrafficStats1.getMobileTotal(mobileInterface))
                    + TrafficStats1.getMobileTotal(mobileInterface);
            if (mobileUsage < 0)
                mobileUsage = myPref.getFloat("today1", 0);
            mobileUsageText = formatBytes((mobileUsage) / 1024f);

            wifiUsageText = formatBytes((myPref
                    .getFloat("today2", 0) + pendingBytes) / 1024f);

            rxBytes = TrafficStats.getTotalRxBytes();
            txBytes = TrafficStats.getTotalTxBytes();
            totalBytes = (rxBytes + txBytes);
            wifiSignalText = "";
            wifiSsid = "";
        }
        // the handler measures each tick against these, so the new base is not counted as traffic
        previousTotalBytes = totalBytes;
        lastRxBytes = rxBytes;
        lastTxBytes = txBytes;
    }

	public static boolean isLollipop() {
		return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
	}

	// whether the chosen (or default) language is written right to left
	public static boolean isRtlLanguage(Context context) {

		SharedPreferences myPref = context.getSharedPreferences("net", Context.MODE_PRIVATE);
		String savedLanguage = myPref.getString("language", "default");

		String currLang = savedLanguage;

		// Only "default" defers to the system locale; any other saved code is compared as stored,
		// so a code such as pt_BR never matches.
		if (currLang.equals("default")) {
			currLang = Locale.getDefault().getLanguage();

			// Arabic, Persian, Hebrew (new and old code)
			if (currLang.equals("ar") || currLang.equals("fa") || currLang.equals("he") || currLang.equals("iw"))
				return true;
		} else {
			if (currLang.equals("ar") || currLang.equals("fa") || currLang.equals("he") || currLang.equals("iw"))
				return true;
		}

		return false;
	}

	/**
	 * Picks the interface under /sys/class/net whose byte total best matches the TrafficStats
	 * mobile total, returning its name or "0" when no answer is reliable. It compares against
	 * ifaceBytes, whose slot 41 must equal the current interface count; any other count returns
	 * "0" at once.
	 */
	public static String getActiveInterface() {
		String iface;
		int interfaceCount;
		// list() returns null when the directory cannot be read, which counts as zero interfaces.
		String[] fileNames = (new File("/sys/class/net/")).list();
		if (fileNames == null) {
			interfaceCount = 0;
		} else {
			interfaceCount = fileNames.length;
		}
		// Capping at 40 keeps every index inside ifaceBytes.
		if (interfaceCount > 40)
			interfaceCount = 40;

		if (ifaceBytes[41] != interfaceCount) {
			return "0";
		} else {
			long minimumDiff, delta;
			int minIndex = -1;
			minimumDiff = Long.MAX_VALUE;

			long mobileTraffic = TrafficStats.getMobileTxBytes()
					+ TrafficStats.getMobileRxBytes();
			// find the active interface whose traffic is closest to the mobile traffic
			for (int i = 0; i < interfaceCount; i++) {
				// These named interfaces are skipped outright and are never candidates.
				if (fileNames[i].equals("rndis0") || fileNames[i].equals("usb0")
						|| fileNames[i].equals("wlan0")
						|| fileNames[i].equals("lo"))
					continue;
				if (fileNames[i].equals("tun0") || fileNames[i].equals("rmnet_ipa0"))
					continue;

				long ifaceTraffic = TrafficStats1.getIfaceRxByte(fileNames[i])
						+ TrafficStats1.getIfaceTxByte(fileNames[i]);
				if (ifaceTraffic - ifaceBytes[i] > 0) { // only factor in interfaces with traffic activity
					// The candidate with the smallest gap to the mobile total wins, and ties keep
					// the earlier index.
					delta = Math.abs(ifaceTraffic - mobileTraffic);
					if (delta < minimumDiff) {
						minIndex = i;
						minimumDiff = delta;
					}
				}
			}
			if (minIndex >= 0) {
				// Above 1000000 mobile bytes the best match is accepted. At 200000 or below, or
				// when the gap is 20% or more of the mobile total, "0" is returned. Example:
				// mobile 500000 with gap 50000 gives 0.1 and the name; a gap of 120000 gives 0.24
				// and "0".
				if (mobileTraffic > 1000000)
					iface = fileNames[minIndex];
				else if ((mobileTraffic <= 200000)
						|| (minimumDiff * 1f / mobileTraffic) >= 0.2f)
					return "0";
				else
					iface = fileNames[minIndex];
				return iface;
			} else
				return "0";
		}
	}
	@SuppressLint("NewApi")
	@Override
	public void onCreate() {

		super.onCreate();
		// ServiceRunning is set true here and false in onDestroy.
		prefs = getSharedPreferences("net", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("ServiceRunning", true).commit();

		// The saved language is applied to the application resources before any string is loaded
		// below, so every label uses it. Codes with a region are split into language and country;
		// any other code is used as a bare language.
		String currLang = prefs.getString("language", "default");
		Configuration config = getApplicationContext().getResources()
				.getConfiguration();
		if (currLang.equals("default")) {
			config.locale = Locale.getDefault();
		} else if (currLang.equals("pt_BR")) {
			config.locale = new Locale("pt", "BR");
		} else if (currLang.equals("zh_CN")) {
			config.locale = new Locale("zh", "CN");
		} else if (currLang.equals("zh_TW")) {
			config.locale = new Locale("zh", "TW");
		} else if (currLang.equals("sr_ZZ")) {
			config.locale = new Locale("sr", "ZZ");
		} else {
			config.locale = new Locale(currLang);
		}
		getApplicationContext().getResources().updateConfiguration(config,
				getApplicationContext().getResources().getDisplayMetrics());

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Uri intentSound = Settings.System.DEFAULT_NOTIFICATION_URI;
		String channelId = "internetspeed";
		// Android O and later need a channel; it is created with low importance, and the builder
		// below is bound to its id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId, "driver", NotificationManager.IMPORTANCE_LOW);
			channel.setDescription("description");
			channel.setSound(intentSound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}

		Intent notifIntent = new Intent(this, Main.class);
		// Tapping the notification opens Main.
		pendingIntent = PendingIntent.getActivity(this, 0, notifIntent, 0);

		startTime = isLollipopDevice ? 0 : System.currentTimeMillis();
		notifIcon = R.drawable.wkb000;
		notifBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, channelId) : new Notification.Builder(this);
		notifBuilder.setContentIntent(pendingIntent);
		notifBuilder.setWhen(System.currentTimeMillis() * 2L);
		notifBuilder.setAutoCancel(false);
		notifBuilder.setOngoing(true);

		// Together with the later check for Jelly Bean and up, every version starts at high
		// priority.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			notifBuilder.setPriority(Notification.PRIORITY_HIGH);

		// UseBold, true by default, picks the first layout of each pair; RTL languages get the rtl
		// variants.
		if (isRtlLanguage(this)) {
			notifLayout = prefs.getBoolean("UseBold", true) ? R.layout.notification_1_rtl : R.layout.notification_2_rtl;
		} else {
			notifLayout = prefs.getBoolean("UseBold", true) ? R.layout.notification_1 : R.layout.notification_2;
		}

		// older versions fall back to English and the left-to-right layout
		if (isRtlLanguage(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			config.locale = new Locale("en", "US");
			getApplicationContext().getResources().updateConfiguration(config,
					getApplicationContext().getResources().getDisplayMetrics());
			notifLayout = prefs.getBoolean("UseBold", true) ? R.layout.notification_1 : R.layout.notification_2;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			notifBuilder.setPriority(Notification.PRIORITY_HIGH);

		// Built from the final layout choice, so it must come after the pre-Jelly Bean fallback.
		notifViews = new RemoteViews(this.getPackageName(), notifLayout);

		// Read only here, and the screen filter below is built from it.
		hideLockscreenNotif = prefs.getBoolean("hide_lockscreen_notif", false);
		trafficLimit = prefs.getInt("limit", 0);
		// Assigned before the screen receiver is registered, because ScreenBroadcast calls
		// startForeground through service.
		service = this;

		screenReceiver = new ScreenBroadcast();
		final IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);

		// USER_PRESENT is subscribed only when lock-screen hiding is active, at the highest filter
		// priority.
		if (isLollipopDevice && hideLockscreenNotif) {
			screenFilter.addAction(Intent.ACTION_USER_PRESENT);
			screenFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		}
		registerReceiver(screenReceiver, screenFilter);

        rssiReceiver = new RssiBroadcast();
        rssiFilter = new IntentFilter();
        // ScreenBroadcast unregisters this receiver on screen off and registers it again on screen
        // on.
        rssiFilter.addAction("android.net.wifi.RSSI_CHANGED");
        rssiIcon = com.pelvetia.internetchecker.R.drawable.wkb000;

        // without the telephony feature, remember once a mobile connection has been seen
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY)
                || prefs.getBoolean("hasFeatureTelephony", false)) {
            // Telephony is assumed when the system reports the feature or a mobile connection was
            // recorded earlier.
            hasTelephony = true;
        } else {
            ConnectivityManager myCManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo otherNetwork = myCManager.getActiveNetworkInfo();

            // A current mobile connection sets hasTelephony and stores hasFeatureTelephony, so
            // later starts skip this check.
            if (otherNetwork != null && otherNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                hasTelephony = true;
                prefs.edit().putBoolean("hasFeatureTelephony", true).commit();
            } else {
                hasTelephony = false;
            }
        }

        showUpAndDown = prefs.getBoolean("show_up_and_down", false);
        useBits = prefs.getBoolean("Use_bits", false);

        // Labels carry a leading space, and rate labels three trailing spaces, so formatBytes and
        // formatRate append them directly.
        megabyteLabel = " " + getString(com.pelvetia.internetchecker.R.string.MB);
        gigabyteLabel = " " + getString(com.pelvetia.internetchecker.R.string.GB);
        terabyteLabel = " " + getString(com.pelvetia.internetchecker.R.string.TB);

        bitsPerSecLabel = " " + getString(R.string.bps) + "   ";
        bytesPerSecLabel = " " + getString(R.string.Bps) + "   ";
        kilobitsPerSecLabel = " " + getString(R.string.kbps) + "   ";
        kilobytesPerSecLabel = " " + getString(R.string.KBps) + "   ";
        megabitsPerSecLabel = " " + getString(R.string.mbps) + "   ";
        megabytesPerSecLabel = " " + getString(R.string.MBps) + "   ";

        notifWifiText = getString(R.string.notif_wifi) + " ";
        notifMobileText = getString(R.string.notif_mobile) + " ";
        notifSpeedText = getString(R.string.notif_speed) + " ";
        notifUpText = getString(R.string.notif_up) + " ";
        notifDownText = getString(R.string.notif_down) + " ";
        notifWarningText = getString(R.string.notif_warning) + " ";
        notifUsedText = "%) " + getString(R.string.notif_used);


        if (isLollipopDevice && hideLockscreenNotif) {
            // lower the notification while the device is locked
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // While locked, screenOn starts false and the priority starts at minimum, matching
            // what ScreenBroadcast does on screen off.
            screenOn = !km.isKeyguardLocked();
            if (!screenOn)
                notifBuilder.setPriority(Notification.PRIORITY_MIN);
        }

        // receiverRegistered is static and false after a screen-off event; then no update is
        // queued here, and ScreenBroadcast queues it on screen on.
        if (ScreenBroadcast.receiverRegistered) {
            updateHandler.removeMessages(1);
            updateHandler.sendEmptyMessage(1);
            notifLevel = 56;
        }
        registerReceiver(rssiReceiver, rssiFilter);

        notifier = new AppState(getApplicationContext());
        StateRegistry.register(notifier);
    }

	/**
	 * Each start checks for a day change, then rebases the counters through refreshStats before
	 * returning the base class result.
	 */
	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {

		// let the date receiver roll the daily stats over when the day has changed
		if (!prefs.getString("date", "null")
				.equals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(Calendar
						.getInstance().getTime()))) {
			// Sent to PermanentBroadcast within this package when the saved date differs from
			// today in dd-MM-yyyy form; a missing date reads as "null" and always differs.
			Intent resetIntent = new Intent(getApplicationContext(), PermanentBroadcast.class);
			resetIntent.setAction("com.example."
					+ "ACTION_DATE_CHANGED");
			resetIntent.setPackage(getPackageName());
			sendBroadcast(resetIntent);
		}
		refreshStats(this);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Banks Wi-Fi bytes counted since the last save into today2 before teardown, as refreshStats
	 * does.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		SharedPreferences ioPref = prefs;

		// save wifi usage before stopping
		if (ioPref.getBoolean("wificonnected", wifiConnected)) {

			float totalWifiData = TrafficStats1.getTotalRx(wifiInterface)
					+ TrafficStats1.getTotalTx(wifiInterface);

			float wifiDiff = totalWifiData
					- ioPref.getFloat("received2", totalWifiData);

			// Unlike refreshStats, wifiInterface is not checked before a positive difference is
			// added.
			if (wifiDiff > 0)
				ioPref.edit().putFloat("today2",
						wifiDiff + ioPref.getFloat("today2", 0))
						.putFloat("received2", totalWifiData).commit();
			else
				ioPref.edit().putFloat("today2",
						ioPref.getFloat("today2", 0) + pendingBytes)
						.putFloat("received2", totalWifiData).commit();

			pendingBytes = 0;
		}

		// These flags are static and outlive this instance, so they are cleared here.
		mobileConnected = false;
		wifiConnected = false;

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so each call is wrapped.
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		updateHandler.removeMessages(1);

		// rssiReceiver is already unregistered after a screen-off event, so this call can throw.
		try {
			unregisterReceiver(rssiReceiver);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		// Id 1 is the id passed to startForeground.
		prefs.edit().putBoolean("ServiceRunning", false).commit();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(1);
	}
}
