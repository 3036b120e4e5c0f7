/*
 * Stand-in for the AdMob SDK (Google Mobile Ads), which this project cannot fetch: the reward a
 * watched video earns. The project reads nothing from it.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
