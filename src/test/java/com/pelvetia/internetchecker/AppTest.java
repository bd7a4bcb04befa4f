package com.pelvetia.internetchecker;

import static com.pelvetia.internetchecker.Fixtures.*;
import static org.junit.Assert.*;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import app.ad.helper.AppState;
import app.ad.helper.FacebookAdListener;

import com.obririo.hander.BingActivity;

import keepalive.daemon.core.client.DaemonConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() {
        freshProcess();
    }

    @Test
    public void applicationStartsWithItsDaemonConfig() {
        assertTrue(app() instanceof ISMApplication);
        assertSame(app(), ISMApplication.getAppContext());
        DaemonConfig config = ((ISMApplication) app()).createDaemonConfig();
        assertEquals("com.pelvetia.internetchecker:internet1", config.persistentConfig.processName);
        assertEquals(SpeedMeterService.class.getName(), config.persistentConfig.serviceName);
        assertEquals("com.obririo.hander.Service2", config.daemonConfig.serviceName);
        assertEquals("cootek.bbase.daemon.core.BBaseJobService", config.jobConfig.serviceName);
    }

    @Test
    public void serviceStartsStickyAndStopsCleanly() {
        ServiceController<SpeedMeterService> controller = Robolectric.buildService(SpeedMeterService.class).create();
        SpeedMeterService service = controller.get();
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
        assertNull(service.onBind(new Intent()));
        assertTrue(net().getBoolean("ServiceRunning", false));
        passSeconds(1);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, notifications.getActiveNotifications().length);

        controller.destroy();
        assertFalse(net().getBoolean("ServiceRunning", true));
        assertEquals(0, notifications.getActiveNotifications().length);
        assertFalse(SpeedMeterService.updateHandler.hasMessages(1));
    }

    @Test
    public void adScreenShowsTheLoadedInterstitialAndClosesWhenDismissed() {
        ShadowLog.clear();
        ActivityController<BingActivity> controller = Robolectric.buildActivity(BingActivity.class,
                new Intent(app(), BingActivity.class).putExtra("showfb", true)).setup();
        BingActivity activity = controller.get();
        assertTrue(AppState.adActivityVisible);
        assertTrue(ShadowLog.getLogsForTag("AnalyticsLogger").stream().anyMatch(l -> l.msg.equals("facebook ad displayed")));

        new FacebookAdListener(activity).onInterstitialDismissed(BingActivity.interstitialAdOf(activity));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(AppState.adActivityVisible);

        activity = Robolectric.buildActivity(BingActivity.class, new Intent(app(), BingActivity.class)).setup().get();
        assertNull("no ad without showfb", BingActivity.interstitialAdOf(activity));
        new FacebookAdListener(activity).onError(null, "no fill");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoResizeTextViewShrinksLongTextDownToSixPixels() {
        AutoResizeTextView view = new AutoResizeTextView(app());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setMaxTextSize(20);
        view.setText("short");
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        assertEquals("a text that fits keeps its size", 20f, view.getTextSize(), 0);

        view.setText("a text far too long to fit into a view that is this narrow");
        view.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), 0);
        assertEquals("never below 6 px", 6f, view.getTextSize(), 0);
    }
}
