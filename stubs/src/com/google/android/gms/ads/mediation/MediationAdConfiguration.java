// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.mediation.MediationAdConfiguration.
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

/**
 * Holds only the context and server parameters; the SDK's configuration also carries the bid
 * response, mediation extras and test-request flag.
 */
public class MediationAdConfiguration {
    private final Context context;
    private final Bundle serverParameters;

    public MediationAdConfiguration(Context context, Bundle serverParameters) {
        this.context = context;
        this.serverParameters = serverParameters;
    }

    public Context getContext() {
        return context;
    }

    public Bundle getServerParameters() {
        return serverParameters;
    }
}
