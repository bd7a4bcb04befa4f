/*
 * Shows a table of the previous 29 days' mobile and Wi-Fi usage, read from the "netdate"
 * preferences, and lets each usage cell be tapped for editing. Usage is stored as a float in MB
 * under "1"+date for mobile and "2"+date for Wi-Fi, with the date written as dd-MM-yyyy in the US
 * locale. formatSize turns each value into MB, GB or TB text for display.
 */
package com.pelvetia.internetchecker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.speedmeter.ui.MobileEditListener;
import app.speedmeter.ui.EditUsageClickListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EditorMain extends Activity {

	public DecimalFormat integerFormat = new DecimalFormat("##");
	public DecimalFormat oneDecimalFormat = new DecimalFormat("#0.#");
	public DecimalFormat twoDecimalFormat = new DecimalFormat("#0.##");

	/**
	 * Usage is in MB; for example 2048 becomes "2 GB" and 0.45 becomes "0.4 MB".
	 */
	public String formatSize(float usage) {
		if (usage < 1) {
			return oneDecimalFormat.format(usage) + " " + getResources().getString(R.string.MB);
		}
		// Values from 1 up to below 1000 MB show as whole MB. For example, 512.6 becomes "513 MB".
		if (usage < 1000) {
			return integerFormat.format(usage) + " " + getResources().getString(R.string.MB);
		}
		// From 1000 MB up to 100 × 1024 MB the value is shown in GB with two decimals. For
		// example, 1000 / 1024 ≈ 0.977, shown as "0.98 GB".
		if (usage < 100 * 1024) {
			usage /= 1024;
			return twoDecimalFormat.format(usage) + " " + getResources().getString(R.string.GB);
		}
		// From 102400 up to 1024000 MB one decimal is kept. For example, 204800 / 1024 = 200,
		// shown as "200 GB".
		if (usage < 1000 * 1024) {
			usage /= 1024;
			return oneDecimalFormat.format(usage) + " " + getResources().getString(R.string.GB);
		}
		// Values below one billion MB are divided by 1024 twice to get TB. For example, 2097152
		// becomes "2 TB".
		if (usage < 1000 * 1000 * 1000) {
			usage /= 1024;
			usage /= 1024;
			return twoDecimalFormat.format(usage) + " " + getResources().getString(R.string.TB);
		}

		return "???";

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.WhiteTheme);
		setContentView(R.layout.editor_main_activity);
		getWindow().setBackgroundDrawable(null);
		// The string "b4" followed by "222222" is too large for parseInt, so it is parsed as a
		// long and cast down to a negative int ARGB colour.
		String cc = Integer.toHexString(180) + "222222";
		int color = (int) Long.parseLong(cc, 16);

		TextView mobileHeading = (TextView) findViewById(R.id.Mobile);
		TextView wifiHeading = (TextView) findViewById(R.id.Wifi);
		TextView dateHeading = (TextView) findViewById(R.id.Date);
		dateHeading.setBackgroundColor(color);
		mobileHeading.setBackgroundColor(color);
		wifiHeading.setBackgroundColor(color);

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format1 = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

		SharedPreferences netdate = getSharedPreferences("netdate", Context.MODE_PRIVATE);
		// The calendar is moved back before formatting, so row 0 is yesterday and today is never
		// listed.
		for (int i = 0; i < 29; i++) {
			cal.add(Calendar.DATE, -1);
			String keyDate = format1.format(cal.getTime());

			// This relies on the layout's ids being consecutive, four per row starting at date0:
			// the date, mobile, Wi-Fi and a hidden fourth cell.
			TextView cell = (TextView) findViewById(R.id.date0 + 4 * i);
			cell.setBackgroundColor(color);
			cell.setText(keyDate);
			cell = (TextView) findViewById(R.id.date0 + 4 * i + 3);
			cell.setBackgroundColor(color);
			cell.setVisibility(View.GONE);
			cell = (TextView) findViewById(R.id.date0 + 4 * i + 1);
			cell.setTextColor(Color.BLACK);

			float data = netdate.getFloat("1"+keyDate, 0);
			cell.setText(formatSize(data));
			// With alpha 40 the string is "28222222", which fits in an int, so parseInt is enough
			// here.
			cell.setBackgroundColor(Integer.parseInt( Integer.toHexString(40) + "222222", 16));
			cell.setOnClickListener(new MobileEditListener(this, keyDate, netdate));

			TextView wifiCell = (TextView) findViewById(R.id.date0 + 4 * i + 2);
			data = netdate.getFloat("2"+keyDate, 0);
			wifiCell.setTextColor(Color.BLACK);
			wifiCell.setText(formatSize(data));
			wifiCell.setBackgroundColor(Integer.parseInt( Integer.toHexString(40) + "222222", 16));
			wifiCell.setOnClickListener(new EditUsageClickListener(this, keyDate, netdate));

		}

	}

	
}
