/*
 * Stand-in for the interstitial listener type of Facebook's Audience Network SDK (no served build
 * here): the events an interstitial reports.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onAdLoaded(InterstitialAd ad);

    void onInterstitialDisplayed(InterstitialAd ad);

    void onInterstitialDismissed(InterstitialAd ad);

    void onError(InterstitialAd ad, String error);
}
