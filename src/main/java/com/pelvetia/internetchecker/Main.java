/*
 * Main screen that lists daily data usage for the 29 days before today, with 7-day, 30-day and
 * billing-period totals. onCreate loads the "net" preferences into static fields, runs one-time
 * migrations of stored counters and date keys, applies the chosen language, shows rate and
 * changelog dialogs, records first-run state and starts SpeedMeterService. onResume rebuilds the
 * table from the "netdate" preferences, where each day is stored under "1" or "2" followed by a
 * dateFormat date, and adds those values into the static sums. The static handler gets message 1
 * queued on resume and removed on pause.
 */
package com.pelvetia.internetchecker;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import app.speedmeter.ui.CancelDialogListener;
import app.speedmeter.ui.MainDismissDialogListener;
import app.speedmeter.ui.MainDismissListener;
import app.speedmeter.ui.OpenWebsiteListener;
import app.speedmeter.ui.RateAppListener;
import app.speedmeter.ui.ResetStatsListener;
import app.speedmeter.ui.StatsHandler;

import com.google.android.gms.ads.MobileAds;
import com.talvovan.speed.meter.lite.TrafficStats1;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Main extends Activity {

	/**
	 * Set true on every resume; nothing in this class sets it false.
	 */
	public static boolean resumed = true;
	/**
	 * Hex digits appended after Integer.toHexString(180) when onResume derives hexCode.
	 */
	public static CharSequence key;
	/**
	 * Parsed as a long because eight hex digits can exceed the int range; the cast keeps only the
	 * low 32 bits, so a result at or above 0x80000000 becomes negative.
	 */
	public static int hexCode;
	/**
	 * Colour for every mobile, wifi and total cell of the table; onCreate sets it to opaque black.
	 */
	public static int textColor;
	public static DecimalFormat integerFormat = new DecimalFormat("##");
	/**
	 * At most one decimal and no trailing zero, so 2.0 prints as 2 and 1.46 as 1.5.
	 */
	public static DecimalFormat oneDecimalFormat = new DecimalFormat("#0.#");
	public static DecimalFormat twoDecimalFormat = new DecimalFormat("#0.##");
	/**
	 * Its output forms both the "date" preference and the day keys in "netdate", so changing the
	 * pattern or locale leaves earlier days stored under keys that no longer match.
	 */
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd-MM-yyyy", Locale.US);

	public TextView todayView;
	public TextView dateLabel;
	public TextView mobileLabel;
	public TextView wifiLabel;
	public TextView totalLabel;
	public TextView last7DaysLabel;
	public TextView last30DaysLabel;
	public TextView thisMonthLabel;

	/**
	 * Static, so one handler is shared by every activity instance; onResume queues message 1 and
	 * onPause removes it.
	 */
	public static Handler handler = new StatsHandler();

	/**
	 * Assigned first thing in onCreate; onPause, onResume and the migrations all read it.
	 */
	public static SharedPreferences prefs;

	public DateFormat localDateFormat;
	public int defaultTextColor;
	/**
	 * Scratch reference reused for whichever cell is being filled; being static, the last cell
	 * touched stays referenced after onResume.
	 */
	public static TextView rowView;
	/**
	 * These static labels are rebound in each onCreate, so they point at the views of the most
	 * recently created activity.
	 */
	public static TextView todayMobileLabel;
	public static TextView todayWifiLabel;
	public static TextView todayTotalLabel;
	public static TextView last30MobileLabel;
	public static TextView last30WifiLabel;
	public static TextView last30TotalLabel;
	public static TextView last7MobileLabel;
	public static TextView last7WifiLabel;
	public static TextView last7TotalLabel;
	public static TextView thisMonthMobileLabel;
	public static TextView thisMonthWifiLabel;
	public static TextView thisMonthTotalLabel;
	/**
	 * Rebuilt from zero on every onResume: last30 covers the 29 stored days, last7 the six days
	 * before today, thisMonth the days from the period start up to yesterday.
	 */
	public static float last30Mobile = 0;
	public static float last30Wifi = 0;
	public static float last30Total = 0;
	public static float last7Mobile = 0;
	public static float last7Wifi = 0;
	public static float last7Total;
	public static float thisMonthMobile;
	public static float thisMonthWifi;
	public static float thisMonthTotal;
	public static float dayWifi;
	public static float dayMobile;
	public static float dayTotal;
	public static Resources resources;

	/**
	 * Per-day usage store: the "1" entry of a day is shown in the mobile column and the "2" entry
	 * in the wifi column.
	 */
	public SharedPreferences dateStatsPrefs;

	@SuppressLint({ "NewApi", "StringFormatMatches" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		prefs = getSharedPreferences("net", Context.MODE_PRIVATE);
		resources = this.getResources();
		// If the US-locale formatter does not render the fixed instant as the expected string, a
		// default-locale formatter replaces it for all later keys.
		if (!dateFormat.format(new Date(1415448221926L))
				.equals("08-11-2014")) {
			dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		}
		// One-time fold-in guarded by "intf_change": usage counted since the stored baselines is
		// added to today1 and today2, and the baselines are reset to the current counters.
		if (!prefs.getBoolean("intf_change", false)) {
			SharedPreferences.Editor editor = prefs.edit();
			short mobileIface = (short) prefs.getInt("mob_interface", 0);
			float later = TrafficStats1.getMobileTotal(mobileIface);
			// With no stored baseline the default is the current counter, so the difference is 0
			// and nothing is added.
			float earlier = prefs.getFloat("received1",
					TrafficStats1.getMobileTotal(mobileIface));
			float dif = later - earlier;
			// Negative differences are clamped to 0: a counter now at 100 against a baseline of
			// 500 has restarted, so the gap is not subtracted from today1.
			editor.putFloat("today1",
						((dif < 0) ? 0 : dif) + prefs.getFloat("today1", 0));
			editor.putFloat("received1", TrafficStats1.getMobileTotal(mobileIface))
					.commit();
			// The wifi figures are only touched when the stored wifi flag is true, falling back to
			// SpeedMeterService.wifiConnected when the flag is missing.
			if (prefs.getBoolean("wificonnected",
					SpeedMeterService.wifiConnected)) {
				// Wifi usage is measured as received plus transmitted bytes over all interfaces.
				float later2 = TrafficStats.getTotalRxBytes()
						+ TrafficStats.getTotalTxBytes();
				float earlier1 = prefs.getFloat("received2", TrafficStats
						.getTotalRxBytes() + TrafficStats.getTotalTxBytes());
				float usage1 = later2 - earlier1;
				editor.putFloat(
						"today2",
						((usage1 < 0) ? 0 : usage1)
								+ prefs.getFloat("today2", 0)).putFloat(
						"received2",
						TrafficStats.getTotalRxBytes()
								+ TrafficStats.getTotalTxBytes()).commit();
			}
			// Set after both commits so the fold-in never runs again on later launches.
			prefs.edit().putBoolean("intf_change", true).commit();
		}
		// One-time re-keying of "netdate": when default-locale and US dates differ, non-zero
		// values stored under default-locale keys are copied to the matching US keys.
		if (!prefs.getBoolean("arabic_date_correted", false)) {
			Calendar calendar = Calendar.getInstance();
			dateStatsPrefs = getSharedPreferences("netdate", Context.MODE_PRIVATE);
			SimpleDateFormat inverse = new SimpleDateFormat("dd-MM-yyyy");
			SharedPreferences.Editor editor = dateStatsPrefs.edit();
			SimpleDateFormat correct = new SimpleDateFormat("dd-MM-yyyy",
					Locale.US);
			if (!inverse.format(calendar.getTime()).equals(
					correct.format(calendar.getTime()))) {
				// Each pass steps back one day first, so yesterday and the 31 days before it are
				// covered; old keys are left in place.
				for (int i = 0; i < 32; i++) {
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					String wrong = inverse.format(calendar.getTime());
					String right = correct.format(calendar.getTime());
					if (dateStatsPrefs.getFloat("1" + wrong, 0) != 0)
						editor.putFloat("1" + right,
								dateStatsPrefs.getFloat("1" + wrong, 0));
					if (dateStatsPrefs.getFloat("2" + wrong, 0) != 0)
						editor.putFloat("2" + right,
								dateStatsPrefs.getFloat("2" + wrong, 0));
				}
				editor.commit();
				// The stored "date" is rewritten in US format only when one exists.
				if (!prefs.getString("date", "null").equals("null")) {
					prefs.edit()
							.putString("date",
									correct.format(Calendar.getInstance()
											.getTime())).commit();
				}
			}
			prefs.edit().putBoolean("arabic_date_correted", true).commit();
		}
		// "default" keeps the device locale, the listed codes get language and country, and any
		// other value is used as a bare language code.
		String lang = prefs.getString("language", "default");
		Configuration config = this.getResources().getConfiguration();
		Locale locale;
		if (lang.equals("default")) {
			locale = Locale.getDefault();
			config.locale = locale;
		} else if (lang.equals("pt_BR")) {
			locale = new Locale("pt", "BR");
			config.locale = locale;
		} else if (lang.equals("zh_CN")) {
			locale = new Locale("zh", "CN");
			config.locale = locale;
		} else if (lang.equals("zh_TW")) {
			locale = new Locale("zh", "TW");
			config.locale = locale;
		} else if (lang.equals("sr_ZZ")) {
			locale = new Locale("sr", "ZZ");
			config.locale = locale;
		} else
			config.locale = new Locale(lang);
		// Applied before the getString calls below, so the rate and changelog dialogs and the
		// layout use the chosen language.
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());
		// Counts launches; the rate prompt appears only on exactly the 25th and 105th onCreate.
		int openCount = prefs.getInt("open_count", 0);
		openCount = openCount + 1;
		prefs.edit().putInt("open_count", openCount).commit();
		if ((openCount == 25) || (openCount == 105)) {
			AlertDialog.Builder bd = new AlertDialog.Builder(this);
			bd.setMessage(getString(R.string.rate_app_body))
					.setTitle(getString(R.string.rate_app_title))
					.setPositiveButton(getString(R.string.rate_app_now),
							new RateAppListener(Main.this))
					.setNegativeButton(getString(R.string.rate_app_later),
							new MainDismissListener(Main.this))
					.setCancelable(true);
			bd.create().show(); // showing dialog when necessary
		}

		super.onCreate(savedInstanceState);
		key = "222222";
		textColor = Color.parseColor("#000000");
		defaultTextColor = Color.WHITE;
		// A missing stored code reads as 0, so a fresh install also sees the changelog unless its
		// versionCode is 0.
		int startVersion = prefs.getInt("versioncode", 0);
		boolean firstRun = prefs.getBoolean("firstRun", true);
		try {
			if (startVersion != getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View view = getLayoutInflater().inflate(
						R.layout.changelog_dialog, null);
				TextView changelog = (TextView) view
						.findViewById(R.id.changelog);
				// On a version change, a custom mobile interface of "rmnet_ipa0" resets
				// mob_interface to 0.
				if (prefs.getString("custom_mob_iface", "").equals(
						"rmnet_ipa0")) {
					prefs.edit().putInt("mob_interface", 0).commit();
				}
				// A failure while formatting the changelog text is only logged; the dialog is
				// still shown.
				try {
					changelog.setText(Html
							.fromHtml(String
									.format(getString(R.string.changelog_content),
											getString(R.string.version)
													+ " "
													+ getPackageManager()
															.getPackageInfo(
																	getPackageName(),
																	0).versionName,
											getString(R.string.changelog_line2),
											getString(R.string.changelog_line1),
											String.format(
													getString(R.string.changelog_line3),
													"Greek, Ukrainian"))));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				((TextView) view.findViewById(R.id.link))
						.setOnClickListener(new OpenWebsiteListener(Main.this));
				builder.setView(view)
						.setTitle(getString(R.string.changelog_title))
						.setPositiveButton("OK",
								new MainDismissDialogListener(Main.this));
				builder.create().show();
				// Storing the installed code keeps the changelog hidden until the version changes
				// again.
				prefs.edit()
						.putInt("versioncode",
								getPackageManager().getPackageInfo(
										getPackageName(), 0).versionCode)
						.commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// First-run block records the wifi state, whether Bluetooth, Ethernet or WiMAX is the
		// active network, and the install time, then clears firstRun so it runs once.
		if (firstRun) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				prefs.edit().putBoolean("UseBold", false).commit();
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// No wifi NetworkInfo is stored as disconnected.
			if (mWifi != null) {
				prefs.edit().putBoolean("wificonnected", mWifi.isConnected())
						.commit();
			} else
				prefs.edit().putBoolean("wificonnected", false).commit();
			NetworkInfo active = connManager.getActiveNetworkInfo();
			if (active != null
					&& ((active.getType() == ConnectivityManager.TYPE_BLUETOOTH)
							|| ((active.getType()) == ConnectivityManager.TYPE_ETHERNET)
							|| ((active.getType()) == ConnectivityManager.TYPE_WIMAX)))
				prefs.edit().putBoolean("something_else_connected", true)
						.commit();
			else
				prefs.edit().putBoolean("something_else_connected", false)
						.commit();
			prefs.edit().putLong("install_millis", System.currentTimeMillis())
					.commit();
			prefs.edit().putBoolean("firstRun", false).commit();
			PermanentBroadcast.scheduleMidnightAlarm(this);
		}
		setTheme(R.style.WhiteTheme);
		if (SpeedMeterService.isLollipopDevice) {
			ActionBar actionbar = getActionBar();
			actionbar.setTitle("  Internet Speed Detection Lite");
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.action_background, null));
			actionbar.setDisplayShowHomeEnabled(false);
		}
		// Built from the language chosen above, so the date column follows the app language rather
		// than dateFormat.
		localDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM,
				config.locale);
		this.setContentView(R.layout.main);
		this.getWindow().setBackgroundDrawable(null);
		// Undoes the menu exit, which disabled MainBroadcast and set temp_exit; the receiver is
		// re-enabled and the flag cleared on the next launch.
		if (prefs.getBoolean("temp_exit", false)) {
			getPackageManager().setComponentEnabledSetting(
					new ComponentName(this, MainBroadcast.class),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
					PackageManager.DONT_KILL_APP);
			prefs.edit().putBoolean("temp_exit", false).commit();
		}
		// The label lookups below must follow setContentView, or findViewById would return null.
		startService(new Intent(this, SpeedMeterService.class));
		todayTotalLabel = (TextView) this.findViewById(R.id.textView002);
		todayWifiLabel = (TextView) this.findViewById(R.id.textView003);
		todayMobileLabel = (TextView) this.findViewById(R.id.textView004);
		last30MobileLabel = (TextView) this.findViewById(R.id.Last30_1);
		last30WifiLabel = (TextView) this.findViewById(R.id.Last30_2);
		last30TotalLabel = (TextView) this.findViewById(R.id.Last30_3);
		last7MobileLabel = (TextView) this.findViewById(R.id.Last7_1);
		last7WifiLabel = (TextView) this.findViewById(R.id.Last7_2);
		last7TotalLabel = (TextView) this.findViewById(R.id.Last7_3);
		thisMonthMobileLabel = (TextView) this.findViewById(R.id.thismonth1);
		thisMonthWifiLabel = (TextView) this.findViewById(R.id.thismonth2);
		thisMonthTotalLabel = (TextView) this.findViewById(R.id.thismonth3);
		dateLabel = (TextView) this.findViewById(R.id.Date);
		mobileLabel = (TextView) this.findViewById(R.id.Mobile);
		wifiLabel = (TextView) this.findViewById(R.id.Wifi);
		totalLabel = (TextView) this.findViewById(R.id.Total);
		last7DaysLabel = (TextView) this.findViewById(R.id.Last7_days);
		last30DaysLabel = (TextView) this.findViewById(R.id.Last_30_days);
		thisMonthLabel = (TextView) this.findViewById(R.id.Thismonth);
		todayView = (TextView) this.findViewById(R.id.today);
		MobileAds.initialize(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Exit stops the service, disables MainBroadcast and sets temp_exit for onCreate to undo;
		// this check is not chained with the ones below, so the item still reaches super.
		if (item.getItemId() == R.id.exit) {
			stopService(new Intent(this, SpeedMeterService.class));
			getPackageManager().setComponentEnabledSetting(
					new ComponentName(this, MainBroadcast.class),
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
			prefs.edit().putBoolean("temp_exit", true).commit();
			this.finish();
		}
		if (item.getItemId() == R.id.Settings) {
			Intent preferencesIntent = new Intent(this, Preferences.class);
			startActivity(preferencesIntent);
		} else if (item.getItemId() == R.id.resetStats) {
			// Both checkboxes of the dialog are passed to ResetStatsListener together with this
			// activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = getLayoutInflater().inflate(
					R.layout.reset_stat_dialog, null);
			builder.setView(view)
					.setPositiveButton(
							resources.getString(R.string.Yes),
							new ResetStatsListener(Main.this,
									(CheckBox) view.findViewById(R.id.reset_mob),
									(CheckBox) view.findViewById(R.id.reset_wifi)))
					.setNegativeButton(resources.getString(R.string.Cancel), new CancelDialogListener(Main.this));
			builder.create().show();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Clears MainInForeground and drops any queued message 1 so the handler is not driven
		// while the screen is hidden.
		Main.prefs.edit().putBoolean("MainInForeground", false).commit();
		handler.removeMessages(1);
	}

	/**
	 * Scales the value by 1024 per step, labelling it with the MB, GB or TB strings; resources
	 * must already be set by onCreate. Example: 1536 is at least 1000 but below 102400, so it
	 * prints 1536 / 1024 = 1.5 with the GB label.
	 */
	public static String formatBytes(float noOfBytes) {
		// Below 1 one decimal is kept (0.46 prints 0.5); from 1000 the next unit is used, so 1000
		// prints 0.98 GB; values from 1024000 are divided twice (2097152 gives 2 TB); from
		// 1000000000 the text is "???".
		if (noOfBytes < 1F)
			return oneDecimalFormat.format(noOfBytes) + " "
					+ resources.getString(R.string.MB);
		else if (noOfBytes < 1000)
			return integerFormat.format(noOfBytes) + " "
					+ resources.getString(R.string.MB);
		else if (noOfBytes < 100 * 1024)
			return twoDecimalFormat.format(noOfBytes / 1024) + " "
					+ resources.getString(R.string.GB);
		else if (noOfBytes < 1000 * 1024)
			return oneDecimalFormat.format(noOfBytes / 1024) + " "
					+ resources.getString(R.string.GB);
		else if (noOfBytes >= 1000000000F)
			return "???";
		else
			return twoDecimalFormat.format(noOfBytes / 1024 / 1024) + " "
					+ resources.getString(R.string.TB);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		resumed = true;
		Main.prefs.edit().putBoolean("MainInForeground", true).commit();
		// A missing or stale "date" triggers the date-change broadcast; setPackage limits delivery
		// to this app.
		if (!Main.prefs.getString("date", "null").equals(
				Main.dateFormat.format(Calendar.getInstance().getTime()))) {
			Intent i = new Intent(getApplicationContext(),
					PermanentBroadcast.class);
			i.setAction("com.example.ACTION_DATE_CHANGED");
			i.setPackage(this.getPackageName());
			this.sendBroadcast(i);
		}
		dateStatsPrefs = getSharedPreferences("netdate", Context.MODE_PRIVATE);
		// The sums are static, so they are zeroed here or they would keep growing across resumes.
		Main.last30Mobile = 0;
		Main.last30Wifi = 0;
		Main.last30Total = 0;
		Main.last7Mobile = 0;
		Main.last7Wifi = 0;
		Main.last7Total = 0;
		Main.thisMonthMobile = 0;
		Main.thisMonthWifi = 0;
		Main.thisMonthTotal = 0;
		Calendar currentDate = Calendar.getInstance();
		Calendar monthStartDate = Calendar.getInstance();
		// If today is before the start day, the period began last month; if last month lacks that
		// day, it starts on the 1st of this month. Example: start day 31 on 5 March with a 28-day
		// February gives 1 March.
		int monthStartDay = prefs.getInt("startingDay", 1);
		int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);
		if (currentDay < monthStartDay) {
			monthStartDate.add(Calendar.MONTH, -1);
			if (monthStartDay > monthStartDate
					.getActualMaximum(Calendar.DAY_OF_MONTH)) {
				monthStartDate.add(Calendar.MONTH, 1);
				monthStartDay = 1;
			}
		}
		// monthStartDate keeps the current time of day, so the subtraction below yields whole
		// days.
		monthStartDate.set(Calendar.DAY_OF_MONTH, monthStartDay);
		TableLayout table = (TableLayout) this.findViewById(R.id.table);
		// Whole days from period start to now; the 1500 ms slack keeps a start exactly at this
		// moment from rounding down, and the daylight saving offsets cancel a clock change.
		int totalDaysInPeriod = (int) (((currentDate.getTimeInMillis() + 1500L - monthStartDate
				.getTimeInMillis() + currentDate.get(Calendar.DST_OFFSET) - monthStartDate
				.get(Calendar.DST_OFFSET))) / (1000 * 60 * 60 * 24));
		// Days in the 29-day window whose combined total is above zero, saved with last30all after
		// the loop.
		int nonZeroDays = 0;
		// each table row holds four consecutive cells: date, mobile, wifi, total
		for (int i = 0; i < 29; i++) {
			// Stepping back before reading makes i = 0 yesterday, so today never has a row here.
			currentDate.add(Calendar.DAY_OF_MONTH, -1);
			String date = dateFormat.format(currentDate.getTime());
			// The cell is found as the first row's id plus 4 * i, which only works while the
			// generated ids keep that layout order.
			this.rowView = ((TextView) table.findViewById(R.id.mobile0 + 4
					* i));
			float value = dateStatsPrefs.getFloat("1" + date, 0);
			rowView.setText(formatBytes(value));
			
			rowView.setTextColor(textColor);
			Main.last30Mobile = Main.last30Mobile + value;
			// True for i = 0 to 5, so the 7-day sums take the six days before today.
			if (6 - i > 0) {
				Main.last7Mobile = Main.last7Mobile + value;
			}
			// totalDaysInPeriod drops by one per day: with a start on the 1st and today the 10th,
			// nine days (9th back to 1st) enter thisMonth; a start of today adds none.
			if (totalDaysInPeriod > 0) {
				Main.thisMonthMobile = Main.thisMonthMobile + value;
			}
			value = dateStatsPrefs.getFloat("2" + date, 0);
			this.rowView = ((TextView) table.findViewById(R.id.wifi0 + 4
					* i));
			rowView.setText(formatBytes(value));
			
			rowView.setTextColor(textColor);
			Main.last30Wifi = Main.last30Wifi + value;
			if (6 - i > 0)
				Main.last7Wifi = Main.last7Wifi + value;
			if (totalDaysInPeriod > 0)
				Main.thisMonthWifi = Main.thisMonthWifi + value;
			// The total is read again from both keys instead of reusing the two values above.
			value = dateStatsPrefs.getFloat("2" + date, 0)
					+ dateStatsPrefs.getFloat("1" + date, 0);
			this.rowView = ((TextView) table.findViewById(R.id.total0 + 4
					* i));
			rowView.setText(formatBytes(value));
			rowView.setTextColor(textColor);
			if (value > 0)
				nonZeroDays++;
			Main.last30Total = Main.last30Total + value;
			if ((6 - i) > 0) {
				Main.last7Total = Main.last7Total + value;
			}
			if (totalDaysInPeriod > 0) {
				Main.thisMonthTotal = Main.thisMonthTotal + value;
			}
			totalDaysInPeriod--;
		}
		prefs.edit().putFloat("last30all", last30Total)
				.putInt("number_of_days", nonZeroDays).commit();
		// Moving forward 29 days undoes the 29 backward steps, so the second loop labels the same
		// days.
		currentDate.add(Calendar.DAY_OF_MONTH, 29);
		String temp = Integer.toHexString(180) + key;
		hexCode = (int) Long.parseLong(temp, 16);
		Calendar sampleDate = Calendar.getInstance();
		// Fixed sample date whose formatted width sizes the date column.
		sampleDate.setTimeInMillis(1385580250304L);
		float density = getResources().getDisplayMetrics().density;
		float width = getWindowManager().getDefaultDisplay().getWidth()
				/ density;
		float textSize;
		// Width is in density-independent pixels; below 600 the smaller 14.5 size is used.
		if (width < 600)
			textSize = 14.5F;
		else
			textSize = 18F;
		this.rowView = ((TextView) this.findViewById(R.id.textView005));
		// The sample view gets textSize first so measureText below measures at that size.
		rowView.setTextSize(textSize);
		// Below 480 dp the size is scaled so the sample date fits 29.5% of the width minus 16 dp,
		// and only ever shrinks. Example: 720 px at density 2 gives 212.4 - 32 = 180.4 px; a date
		// measuring 200 px at 14.5 becomes 14.5 * 180.4 / 200 ≈ 13.1.
		if (width < 480) {
			float availablePx = getWindowManager().getDefaultDisplay().getWidth() * 0.295F;
			availablePx = availablePx - (16 * density);
			float text_size = (availablePx * textSize)
					/ rowView.getPaint().measureText(
							localDateFormat.format(sampleDate.getTime()));
			if (text_size <= textSize)
				textSize = text_size;
		}
		// Second pass fills the date column with localDateFormat, walking the same 29 days from
		// yesterday back.
		for (int i = 0; i < 29; i++) {
			currentDate.add(Calendar.DAY_OF_MONTH, -1);
			String date_day_month = localDateFormat.format(currentDate.getTime());
			this.rowView = ((TextView) table.findViewById(R.id.date0 + 4
					* i));
			rowView.setTextSize(textSize);
			rowView.setText(date_day_month);
			rowView.setTextColor(defaultTextColor);
			// A heading for today longer than nine characters gets 10 dp of left padding.
			if (todayView.getText().length() > 9)
				todayView.setPadding((int) (density * 10), 0, 0, 0);
			dateLabel.setTextColor(defaultTextColor);
			mobileLabel.setTextColor(defaultTextColor);
			wifiLabel.setTextColor(defaultTextColor);
			totalLabel.setTextColor(defaultTextColor);
			todayView.setTextColor(defaultTextColor);
			last7DaysLabel.setTextColor(defaultTextColor);
			last30DaysLabel.setTextColor(defaultTextColor);
			thisMonthLabel.setTextColor(defaultTextColor);
		}

		// Clears any queued message 1 before queuing a fresh one, so repeated resumes leave a
		// single pending message.
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);

	}

}
