// Stand-in for Yandex Mobile Ads SDK: com.yandex.mobile.ads.common.AdRequest.
package com.yandex.mobile.ads.common;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
