/*
 * Debug screen that lists the interfaces found in /sys/class/net and records each one's received
 * plus sent traffic in KB. Two more entries are appended: the device-wide total and the mobile
 * total from TrafficStats. The results go into static lists that the refresh handler can read.
 * Refreshing starts on resume and stops on pause, and a button sends feedback using the "net"
 * preferences.
 */
package com.pelvetia.internetchecker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.widget.Button;

import app.speedmeter.ui.NetworkStatsHandler;
import app.speedmeter.ui.FeedbackClickListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InterfaceDebug extends Activity{
	
	public Handler refreshHandler = new NetworkStatsHandler(this);
	/**
	 * The lists are index-aligned. Slot i belongs to interfaceNames.get(i), slot n (the interface
	 * count) holds the device total, and slot n+1 holds the mobile total.
	 */
	public static List<String> interfaceNames = new ArrayList<String>();
	public static List<Long> placeholderList = new ArrayList<Long>();

	public static List<Long> trafficKb = new ArrayList<Long>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.interface_debugging);
		
		// The lists are recreated on each onCreate, so entries do not pile up when the activity is
		// recreated.
		interfaceNames = new ArrayList<String>();
		placeholderList = new ArrayList<Long>();
		trafficKb = new ArrayList<Long>();	
		File root = new File("/sys/class/net/");
		String[] interfaces = root.list();
	         
		
		int i = 0;
		if (interfaces != null) {
			
			for (String interf : interfaces) {
				interfaceNames.add(interf);
				placeholderList.add(0L);
				trafficKb.add(0L);
			}
		}
			
		// Five spare slots keep the two writes past the interface count in bounds. For example,
		// with 3 interfaces there are 8 slots: the total goes at 3 and mobile at 4.
		for(int j =0;j<5;j++){
			placeholderList.add(0L);
			trafficKb.add(0L);
		}
				
		
		for( i=0; i<interfaceNames.size(); i++){
			File rx_file = new File("/sys/class/net/"+interfaceNames.get(i)+"/statistics/rx_bytes");
			File tx_file = new File("/sys/class/net/"+interfaceNames.get(i)+"/statistics/tx_bytes");
			try (FileReader rx_reader = new FileReader(rx_file);
					FileReader tx_reader = new FileReader(tx_file);
					BufferedReader rx_br=new BufferedReader(rx_reader);
					BufferedReader tx_br=new BufferedReader(tx_reader)) {
				// Integer division gives whole KB. For example, 3000 + 2000 bytes becomes 4. An
				// interface whose files cannot be opened keeps 0.
				trafficKb.set(i, (Long.parseLong(rx_br.readLine())+Long.parseLong(tx_br.readLine()))/1024);
				
			} catch (FileNotFoundException e) {
	
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
		//Add Total traffic to the collection
		trafficKb.set(i, (TrafficStats.getTotalRxBytes()+TrafficStats.getTotalTxBytes())/1024);
		
		//Add mobile traffic to the collection
		trafficKb.set(++i, (TrafficStats.getMobileRxBytes()+TrafficStats.getMobileTxBytes())/1024);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes pending message 0 so the handler stops refreshing while the screen is hidden.
		// onResume starts it again by sending message 0.
		refreshHandler.removeMessages(0);		

	}
	
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = getSharedPreferences("net", Context.MODE_PRIVATE);
		refreshHandler.sendEmptyMessage(0);
		Button send_button = (Button) findViewById(R.id.button_sendinfo);
		send_button.setOnClickListener(new FeedbackClickListener(this, prefs));		
		
	}
	
}
