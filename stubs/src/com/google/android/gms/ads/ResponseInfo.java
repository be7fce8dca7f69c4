// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.ResponseInfo (a blank ad has no adapter).
package com.google.android.gms.ads;

public final class ResponseInfo {
    public String getMediationAdapterClassName() {
        return null;
    }
}
