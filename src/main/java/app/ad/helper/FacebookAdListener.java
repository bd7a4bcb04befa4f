package app.ad.helper;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.obririo.hander.BingActivity;

import android.app.Activity;

import app.ad.helper.logging.AnalyticsLogger;

/**
 * The ad screen's interstitial listener: shows the ad once it has loaded, and closes the screen
 * when the ad is dismissed or fails.
 */
public class FacebookAdListener implements InterstitialAdListener {
    public final BingActivity activity;

    public FacebookAdListener(BingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        AnalyticsLogger.log("facebook ad loaded");
        BingActivity.interstitialAdOf(activity).show();
    }

    @Override
    public void onInterstitialDisplayed(InterstitialAd ad) {
        AnalyticsLogger.log("facebook ad displayed");
    }

    @Override
    public void onInterstitialDismissed(InterstitialAd ad) {
        AnalyticsLogger.log("facebook ad dismissed");
        ((Activity) BingActivity.contextOf(activity)).finish();
    }

    @Override
    public void onError(InterstitialAd ad, String error) {
        AnalyticsLogger.log("facebook ad error: " + error);
        ((Activity) BingActivity.contextOf(activity)).finish();
    }
}
