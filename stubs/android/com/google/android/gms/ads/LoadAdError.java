package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's load error; the stand-in ads always load, so none is made. */
public class LoadAdError extends AdError {
}
