/*
 * Builds the mediation adapter description from a fixed adapter version, a fixed network name and
 * the network SDK version returned by amf.a().
 */
package com.yandex.mobile.ads.mediation.base;

public final class AdMobAdapterInfoFactory {

    private final amf sdkInfo = new amf();

    public static MediatedAdapterInfo getAdapterInfo() {
        return new MediatedAdapterInfo.Builder()
                .setAdapterVersion("1.14.0")
                .setNetworkName("admob")
                .setNetworkSdkVersion(amf.a())
                .build();
    }

}
