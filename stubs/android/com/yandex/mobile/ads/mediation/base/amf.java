package com.yandex.mobile.ads.mediation.base;

import com.google.android.gms.ads.MobileAds;

/** Stand-in for the Yandex AdMob adapter's SDK-info helper: a() gives the (stand-in) Google Mobile Ads SDK version. */
public final class amf {

    public static String a() {
        return MobileAds.VERSION;
    }
}
