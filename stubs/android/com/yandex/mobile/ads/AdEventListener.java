package com.yandex.mobile.ads;

/** Stand-in for the Yandex Mobile Ads SDK's banner listener. */
public interface AdEventListener {

    void onAdLoaded();

    /** Implements every method with nothing, so callers override only what they need. */
    abstract class SimpleAdEventListener implements AdEventListener {
        @Override
        public void onAdLoaded() {
        }
    }
}
