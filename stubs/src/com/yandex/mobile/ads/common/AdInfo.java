// Stand-in for Yandex Mobile Ads SDK: com.yandex.mobile.ads.common.AdInfo.
package com.yandex.mobile.ads.common;

public final class AdInfo {
    private final String adUnitId;

    public AdInfo(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** A blank ad carries no network data. */
    public String getData() {
        return null;
    }

    @Override
    public String toString() {
        return "AdInfo(adUnitId=" + adUnitId + ")";
    }
}
