/*
 * Marks AppState.adActivityVisible true while the activity exists and, when started with the
 * boolean extra "showfb" set, creates and loads a Facebook interstitial whose events go to a
 * FacebookAdListener built on this activity. onDestroy clears the flag and destroys the stored ad,
 * and resume and pause are forwarded to MobclickAgent.
 */
package com.obririo.hander;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.ad.helper.AppState;
import app.ad.helper.FacebookAdListener;
import app.ad.helper.logging.AnalyticsLogger;

import com.facebook.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

public class BingActivity extends Activity {

    public InterstitialAd interstitialAd;

    public Context context;

    // Accessors used by the ad listener
    public static Context contextOf(BingActivity activity) {
        return activity.context;
    }

    /**
     * Returns the field as stored; it is null until showFacebookAd has run.
     */
    public static InterstitialAd interstitialAdOf(BingActivity activity) {
        return activity.interstitialAd;
    }

    public final void showFacebookAd() {
        AnalyticsLogger.log("try to show facebook");
        // Each call stores a new ad in the field; onDestroy destroys whichever ad is stored at
        // that time.
        interstitialAd = new InterstitialAd(this, "FACEBOOK_PLACEMENT_ID");
        interstitialAd.setAdListener(new FacebookAdListener(BingActivity.this));
        interstitialAd.loadAd();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.adActivityVisible = true;


        // The activity itself, exposed to the listener through contextOf.
        context = this;

        boolean showBing = getIntent().getBooleanExtra("showbing", false);
        boolean showFb = getIntent().getBooleanExtra("showfb", false);


        if (showFb)
            showFacebookAd();
    }

    @Override
    public void onDestroy() {
        AppState.adActivityVisible = false;
        // The field stays null when "showfb" was false, so this check keeps destroy off a missing
        // ad.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
