// Stand-in for Yandex Mobile Ads SDK: com.yandex.mobile.ads.banner.BannerAdView.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdInfo;
import com.yandex.mobile.ads.common.AdRequest;

/** Loads a blank banner: loaded, then its impression, on the main looper. */
public final class BannerAdView extends FrameLayout {
    private BannerAdSize adSize;
    private String adUnitId;
    private BannerAdEventListener listener;
    private AdInfo info;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public AdInfo getInfo() {
        return info;
    }

    /** A destroyed banner reports nothing more. */
    public void destroy() {
        listener = null;
    }

    public void loadAd(AdRequest request) {
        // The request and ad size are ignored and each load succeeds, calling onAdLoaded then
        // onImpression at once; the SDK can call onAdFailedToLoad.
        new Handler(Looper.getMainLooper()).post(() -> {
            info = new AdInfo(adUnitId);
            BannerAdEventListener current = listener;
            if (current != null) {
                current.onAdLoaded();
                current.onImpression(null);
            }
        });
    }
}
