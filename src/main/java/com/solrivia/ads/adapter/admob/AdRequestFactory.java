/*
 * Builds the load request used by the banner, interstitial and rewarded ads, setting only the
 * placement id and the default age and gender.
 */
package com.solrivia.ads.adapter.admob;

import app.params.LoadParams;
import params.UserDefaults;

abstract class AdRequestFactory {
    
    static LoadParams createRequest(String placementId) {
        return new LoadParams(
            null,
            placementId,
            null,
            null,
            null,
            UserDefaults.getDefaultAge(),
            UserDefaults.getDefaultGender()
        );
    }
}
