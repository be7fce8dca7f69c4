// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.interstitial.InterstitialAd.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.BlankFullScreenAd;

public class InterstitialAd extends BlankFullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // The ad unit and request go unused here; the SDK loads an ad with them.
        deliver(callback, new InterstitialAd());
    }

    public void show(Activity activity) {
        showBlank(activity, null);
    }
}
