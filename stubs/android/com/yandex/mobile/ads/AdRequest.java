package com.yandex.mobile.ads;

/** Stand-in for the Yandex Mobile Ads SDK's ad request: carries nothing, the stand-in ads need no targeting. */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
