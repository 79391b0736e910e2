package com.yandex.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Yandex Mobile Ads SDK's interstitial, which can't be had here: shows no ad, lets
 * the app's code run. loadAd reports onInterstitialLoaded; show, once a load was asked for, reports
 * onInterstitialShown then onInterstitialDismissed. All are posted on the main looper and go to the
 * listener set at that time (the app sets it right after show()).
 */
public final class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialEventListener listener;
    private boolean loadRequested;

    public InterstitialAd(Context context) {
    }

    public void setBlockId(String blockId) {
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loadRequested = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loadRequested) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShown();
                    listener.onInterstitialDismissed();
                }
            }
        });
    }
}
