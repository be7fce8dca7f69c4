// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.mediation.MediationInterstitialAd.
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationInterstitialAd {
    void showAd(Context context);
}
