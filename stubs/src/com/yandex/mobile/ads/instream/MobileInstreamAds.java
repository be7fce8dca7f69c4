// Stand-in for Yandex Mobile Ads SDK: com.yandex.mobile.ads.instream.MobileInstreamAds.
package com.yandex.mobile.ads.instream;

public final class MobileInstreamAds {
    private static volatile boolean adGroupPreloading;

    private MobileInstreamAds() {
    }

    public static void setAdGroupPreloading(boolean enabled) {
        adGroupPreloading = enabled;
    }
}
