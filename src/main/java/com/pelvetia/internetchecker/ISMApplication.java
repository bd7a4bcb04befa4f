/*
 * Application class that keeps itself in a static context. Before onCreate it starts a daemon
 * launcher configured with the service and receiver classes for two extra processes. In onCreate
 * it initialises the analytics and ads SDKs.
 */
package com.pelvetia.internetchecker;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.obririo.hander.Receiver1;
import com.obririo.hander.Receiver2;
import com.obririo.hander.Service2;
import com.facebook.ads.AudienceNetworkAds;
import com.umeng.commonsdk.UMConfigure;

import cootek.bbase.daemon.core.BBaseJobService;

import keepalive.daemon.core.client.DaemonLauncher;
import keepalive.daemon.core.client.DaemonConfig;

public class ISMApplication extends Application {

	/**
	 * Stays null until onCreate runs. Calling getAppContext before then throws a
	 * NullPointerException.
	 */
	public static Context appContext;

	public static Context getAppContext() {
		return appContext.getApplicationContext();
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		DaemonConfig daemonConfig = createDaemonConfig();
		DaemonLauncher daemonMain = new DaemonLauncher(daemonConfig);
		// This runs in attachBaseContext, before onCreate, so appContext is still null at this
		// point. Android creates the Application once per process, so this step repeats in each of
		// the app's processes.
		daemonMain.attach(base);
	}

	public DaemonConfig createDaemonConfig() {
		// From API 24 on, a third entry pairs the :internet1 process with the job service class.
		// Older versions get only the two service and receiver pairs.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new DaemonConfig(
				new DaemonConfig.DaemonProcessConfig("com.pelvetia.internetchecker:internet1",
						SpeedMeterService.class.getCanonicalName(),
						Receiver1.class.getCanonicalName()),
				new DaemonConfig.DaemonProcessConfig("com.pelvetia.internetchecker:internet2",
						Service2.class.getCanonicalName(),
						Receiver2.class.getCanonicalName()),
				new DaemonConfig.DaemonProcessConfig("com.pelvetia.internetchecker:internet1",
						BBaseJobService.class.getCanonicalName()), null) : new DaemonConfig(
				new DaemonConfig.DaemonProcessConfig("com.pelvetia.internetchecker:internet1",
						SpeedMeterService.class.getCanonicalName(),
						Receiver1.class.getCanonicalName()),
				new DaemonConfig.DaemonProcessConfig("com.pelvetia.internetchecker:internet2",
						Service2.class.getCanonicalName(),
						Receiver2.class.getCanonicalName()), null);
	}

	@Override
	public void onCreate() {
		// It is assigned before super.onCreate, so anything reached through getAppContext during
		// startup sees a non-null context.
		appContext = this;
		super.onCreate();
		UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
		AudienceNetworkAds.initialize(this);

	}
	
}
