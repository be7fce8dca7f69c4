/*
 * Lists the two interstitial ad keys, with entries as Kotlin EnumEntries.
 */
package ads.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdKey {
    BASIC_INTERSTITAL_KEY,
    ADS_INTERSTITIAL_KEY;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
