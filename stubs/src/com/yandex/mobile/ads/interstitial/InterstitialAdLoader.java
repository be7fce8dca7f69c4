// Stand-in for Yandex Mobile Ads SDK: com.yandex.mobile.ads.interstitial.InterstitialAdLoader.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;

public final class InterstitialAdLoader {
    private InterstitialAdLoadListener listener;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Never fails: the SDK fetches an ad and may report onAdFailedToLoad instead.
     */
    public void loadAd(AdRequestConfiguration configuration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAdLoadListener current = listener;
            if (current != null) {
                current.onAdLoaded(new InterstitialAd(configuration.getAdUnitId()));
            }
        });
    }
}
