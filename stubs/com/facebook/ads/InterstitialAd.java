/*
 * Stand-in for the interstitial ad of Facebook's Audience Network SDK (no served build here):
 * nothing is fetched or drawn; loading reports the ad loaded to the listener, showing a loaded ad
 * reports it displayed.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        if (listener != null)
            listener.onAdLoaded(this);
    }

    public void show() {
        if (loaded && listener != null)
            listener.onInterstitialDisplayed(this);
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
