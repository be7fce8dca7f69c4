/*
 * Names the two ad networks, each carrying a lowercase string from getValue; for example, Google
 * gives "google".
 */
package ads.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AdNetwork {
    Yandex("yandex"),
    Google("google");

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    private final String value;

    AdNetwork(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
