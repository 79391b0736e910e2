package com.yandex.mobile.ads;

/** Stand-in for the Yandex Mobile Ads SDK's banner sizes: the constants the app picks from. */
public final class AdSize {

    public static final AdSize BANNER_320x50 = new AdSize(320, 50);
    public static final AdSize BANNER_300x300 = new AdSize(300, 300);
    public static final AdSize BANNER_400x240 = new AdSize(400, 240);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
