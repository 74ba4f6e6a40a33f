// Stand-in for the Google Mobile Ads SDK (play-services-ads): the reward of the stand-in's blank ads.
package com.google.android.gms.ads.rewarded;

public final class BlankReward implements RewardItem {
    public static final BlankReward INSTANCE = new BlankReward();
    private BlankReward() {}
    public int getAmount() { return 1; }
    public String getType() { return ""; }
}
