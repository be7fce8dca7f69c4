// Stand-in for Yandex Mobile Ads SDK: com.yandex.mobile.ads.appopenad.AppOpenAdLoader.
package com.yandex.mobile.ads.appopenad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;

public final class AppOpenAdLoader {
    private AppOpenAdLoadListener listener;

    public AppOpenAdLoader(Context context) {
    }

    public void setAdLoadListener(AppOpenAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequestConfiguration configuration) {
        // Every load succeeds here; the SDK can report onAdFailedToLoad instead.
        new Handler(Looper.getMainLooper()).post(() -> {
            AppOpenAdLoadListener current = listener;
            if (current != null) {
                current.onAdLoaded(new AppOpenAd(configuration.getAdUnitId()));
            }
        });
    }
}
