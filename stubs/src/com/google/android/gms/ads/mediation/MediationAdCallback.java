// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.mediation.MediationAdCallback.
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void reportAdImpression();

    void reportAdClicked();

    void onAdOpened();

    void onAdClosed();
}
