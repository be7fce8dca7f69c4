// Stand-in for Yandex Mobile Ads SDK: com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener.
package com.yandex.mobile.ads.appopenad;

import com.yandex.mobile.ads.common.AdRequestError;

public interface AppOpenAdLoadListener {
    void onAdLoaded(AppOpenAd appOpenAd);

    void onAdFailedToLoad(AdRequestError error);
}
