// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.mediation.MediationConfiguration.
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

/**
 * Carries no ad format, unlike the SDK's class, whose constructor also takes the AdFormat that
 * getFormat returns.
 */
public class MediationConfiguration {
    private final Bundle serverParameters;

    public MediationConfiguration(Bundle serverParameters) {
        this.serverParameters = serverParameters;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
