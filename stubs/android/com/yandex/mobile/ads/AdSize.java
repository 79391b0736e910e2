package com.yandex.mobile.ads;

/** Stand-in for the Yandex Mobile Ads SDK's banner sizes: the constants the app picks from. */
public final class AdSize {

    public static final AdSize BANNER_320x50 = new AdSize();
    public static final AdSize BANNER_300x300 = new AdSize();
    public static final AdSize BANNER_400x240 = new AdSize();

    private AdSize() {
    }
}
