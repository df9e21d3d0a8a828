// Stand-in for Google Mobile Ads' reward (see MobileAds).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
