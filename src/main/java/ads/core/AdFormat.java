/*
 * Lists the four ad formats; entries exposes them as Kotlin EnumEntries.
 */
package ads.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED_INTERSTITIAL,
    OPEN_APP;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
