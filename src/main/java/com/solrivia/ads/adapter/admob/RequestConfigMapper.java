/*
 * Translates the Google Mobile Ads RequestConfiguration into PrivacyParams, carrying the
 * child-directed and under-age-of-consent tags as tri-state Booleans and deriving a COPPA flag
 * from the first. fromCurrentConfiguration reads the process-wide configuration held by MobileAds,
 * so its result follows whatever the app last set there.
 */
package com.solrivia.ads.adapter.admob;

import app.params.PrivacyParams;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

abstract class RequestConfigMapper {
    static PrivacyParams fromRequestConfiguration(final RequestConfiguration rc) {
        // TRUE maps to true, FALSE to false, and any other tag value, such as unspecified, maps to
        // null, keeping "not set" distinct from false.
        final Boolean childDirected;
        if (rc.getTagForChildDirectedTreatment() == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE) {
            childDirected = true;
        } else if (rc.getTagForChildDirectedTreatment() == RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE) {
            childDirected = false;
        } else {
            childDirected = null;
        }

        final Boolean underAgeOfConsent;
        if (rc.getTagForUnderAgeOfConsent() == RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE) {
            underAgeOfConsent = true;
        } else if (rc.getTagForUnderAgeOfConsent() == RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE) {
            underAgeOfConsent = false;
        } else {
            underAgeOfConsent = null;
        }

        // Null counts as not child-directed, so coppa is true only when the tag is explicitly
        // TRUE.
        final boolean coppa = Boolean.TRUE.equals(childDirected);

        return new PrivacyParams(
            coppa,
            underAgeOfConsent,
            childDirected,
            null,
            null,
            null,
            null,
            null
        );
    }

    static PrivacyParams fromCurrentConfiguration() {
        return fromRequestConfiguration(MobileAds.getRequestConfiguration());
    }
}
