package ads.core;

import Kc.EnumEntries;
import Kc.EnumEntriesKt;

/**
 * Passed to showInterstitial to pick which interstitial is shown.
 */
public enum AdKey {
    BASIC_INTERSTITAL_KEY,
    ADS_INTERSTITIAL_KEY;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
