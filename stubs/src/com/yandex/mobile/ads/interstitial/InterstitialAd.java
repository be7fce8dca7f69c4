// Stand-in for Yandex Mobile Ads SDK: com.yandex.mobile.ads.interstitial.InterstitialAd.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdInfo;

/** A blank ad: show reports it shown, its impression, then dismissed, on the main looper. */
public final class InterstitialAd {
    private final AdInfo info;
    private InterstitialAdEventListener listener;

    InterstitialAd(String adUnitId) {
        info = new AdInfo(adUnitId);
    }

    public AdInfo getInfo() {
        return info;
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            InterstitialAdEventListener current = listener;
            if (current != null) {
                current.onAdShown();
                current.onAdImpression(null);
                current.onAdDismissed();
            }
        });
    }
}
