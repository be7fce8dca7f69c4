// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.mediation.MediationBannerAd.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
