// Stand-in for Yandex Mobile Ads SDK: com.yandex.mobile.ads.common.AdError.
package com.yandex.mobile.ads.common;

public class AdError {
    private final String description;

    public AdError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
