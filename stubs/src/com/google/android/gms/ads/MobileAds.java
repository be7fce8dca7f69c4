// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.MobileAds (members the app calls).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static final RequestConfiguration requestConfiguration = new RequestConfiguration();

    private MobileAds() {
    }

    /** Completes on the main looper, as the real SDK reports it. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    /** There is no inspector here: the listener hears an error right away. */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
            listener.onAdInspectorClosed(new AdInspectorError(0, "Ad inspector is not available", "stand-in")));
    }
}
