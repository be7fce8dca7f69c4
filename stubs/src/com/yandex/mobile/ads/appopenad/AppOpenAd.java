// Stand-in for Yandex Mobile Ads SDK: com.yandex.mobile.ads.appopenad.AppOpenAd.
package com.yandex.mobile.ads.appopenad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdInfo;

/** A blank ad: show reports it shown, its impression, then dismissed, on the main looper. */
public final class AppOpenAd {
    private final AdInfo info;
    private AppOpenAdEventListener listener;

    AppOpenAd(String adUnitId) {
        info = new AdInfo(adUnitId);
    }

    public AdInfo getInfo() {
        return info;
    }

    public void setAdEventListener(AppOpenAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AppOpenAdEventListener current = listener;
            if (current != null) {
                current.onAdShown();
                current.onAdImpression(null);
                current.onAdDismissed();
            }
        });
    }
}
