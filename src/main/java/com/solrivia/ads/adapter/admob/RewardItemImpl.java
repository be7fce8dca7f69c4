/*
 * Reward handed to the rewarded-ad callback when the user earns it; it always reports an amount of
 * 1 and a constant type.
 */
package com.solrivia.ads.adapter.admob;

import com.google.android.gms.ads.rewarded.RewardItem;

class RewardItemImpl implements RewardItem {
    final SolriviaRewardedAd ad;

    RewardItemImpl(final SolriviaRewardedAd ad) {
        this.ad = ad;
    }

    @Override
    public String getType() {
        return "";
    }

    @Override
    public int getAmount() {
        return 1;
    }
}
