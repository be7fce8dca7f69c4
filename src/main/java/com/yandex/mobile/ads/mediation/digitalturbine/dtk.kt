/*
 * Passes consent settings to InneractiveAdManager. GDPR consent is sent only when it is non-null,
 * and the child audience is flagged only when isChild is true.
 */
package com.yandex.mobile.ads.mediation.digitalturbine

import com.fyber.inneractive.sdk.external.InneractiveAdManager

class dtk : d {
    override fun a(
        gdprConsent: Boolean?,
        isChild: Boolean?,
    ) {
        gdprConsent?.let {
            InneractiveAdManager.setGdprConsent(it)
        }
        if (isChild == true) {
            InneractiveAdManager.currentAudienceIsAChild();
        }
    }
}
