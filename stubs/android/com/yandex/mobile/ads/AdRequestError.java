package com.yandex.mobile.ads;

/** Stand-in for the Yandex Mobile Ads SDK's load error; the stand-in ads always load, so none is made. */
public class AdRequestError {
}
