// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.mediation.Adapter.
package com.google.android.gms.ads.mediation;

import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.VersionInfo;

import java.util.List;

/**
 * Only banner, interstitial and rewarded loads get the SDK's failing default here; the SDK's
 * Adapter also has defaults for native and rewarded-interstitial loads.
 */
public abstract class Adapter {
    public abstract VersionInfo getSDKVersionInfo();

    public abstract VersionInfo getVersionInfo();

    public abstract void initialize(Context context, InitializationCompleteCallback callback, List<MediationConfiguration> configurations);

    public void loadBannerAd(MediationBannerAdConfiguration configuration,
                             MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        callback.onFailure(new AdError(7, getClass().getSimpleName() + " does not support banner ads.", "com.google.android.gms.ads"));
    }

    public void loadInterstitialAd(MediationInterstitialAdConfiguration configuration,
                                   MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback> callback) {
        callback.onFailure(new AdError(7, getClass().getSimpleName() + " does not support interstitial ads.", "com.google.android.gms.ads"));
    }

    public void loadRewardedAd(MediationRewardedAdConfiguration configuration,
                               MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback) {
        callback.onFailure(new AdError(7, getClass().getSimpleName() + " does not support rewarded ads.", "com.google.android.gms.ads"));
    }
}
