// Stand-in for Yandex Mobile Ads SDK: com.yandex.mobile.ads.common.MobileAds.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MobileAds {
    private static volatile boolean userConsent;
    private static volatile boolean locationConsent;
    private static volatile boolean ageRestrictedUser;

    private MobileAds() {
    }

    /** Completes on the main looper, as the real SDK reports it. */
    public static void initialize(Context context, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }

    public static void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static void setLocationConsent(boolean consent) {
        locationConsent = consent;
    }

    public static void setAgeRestrictedUser(boolean restricted) {
        ageRestrictedUser = restricted;
    }

    /** There is no debug panel here. */
    public static void showDebugPanel(Context context) {
    }
}
