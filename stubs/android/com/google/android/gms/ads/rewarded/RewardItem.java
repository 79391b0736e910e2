package com.google.android.gms.ads.rewarded;

/** Stand-in for the Google Mobile Ads SDK's reward: handed to onUserEarnedReward, carries nothing. */
public final class RewardItem {

    RewardItem() {
    }
}
