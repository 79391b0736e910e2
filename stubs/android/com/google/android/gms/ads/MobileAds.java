package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads SDK, which can't be had here: shows no ad, lets the app's code run. */
public final class MobileAds {

    /** Version reported for this stand-in SDK (read by the Yandex mediation adapter info). */
    public static final String VERSION = "19.3.0";

    private MobileAds() {
    }

    /** Nothing to set up: the stand-in serves no ads. */
    public static void initialize(Context context, String applicationId) {
    }
}
