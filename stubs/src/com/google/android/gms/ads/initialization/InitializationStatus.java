// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.initialization.InitializationStatus.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
