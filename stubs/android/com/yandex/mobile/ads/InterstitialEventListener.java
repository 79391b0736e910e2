package com.yandex.mobile.ads;

/** Stand-in for the Yandex Mobile Ads SDK's interstitial listener: the methods the app implements. */
public interface InterstitialEventListener {

    void onInterstitialLoaded();

    void onInterstitialFailedToLoad(AdRequestError error);

    void onInterstitialShown();

    void onInterstitialDismissed();

    void onAdLeftApplication();

    void onAdOpened();

    void onAdClosed();
}
