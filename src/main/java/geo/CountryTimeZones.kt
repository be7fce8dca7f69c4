package geo

import android.icu.util.TimeZone

/**
 * Countries the app treats specially, recognised by the device's time zone (the zone's region as
 * ICU knows it). The Gulf countries get their own API host.
 */
enum class CountryTimeZones(val isGulf: Boolean = false) {
    RU,
    BY,
    OM(isGulf = true),
    AE(isGulf = true),
    SA(isGulf = true),
    QA(isGulf = true),
    KW(isGulf = true),
    BH(isGulf = true),
    US,
    BR,
    CA,
    MX,
    JP,
    KR,
    NL,
    DE;

    fun isRussiaOrOman(): Boolean = this == RU || this == OM

    companion object {
        /** The country of a time-zone id such as "Europe/Moscow"; null for any other country or id. */
        fun findByTimeZone(timeZone: String): CountryTimeZones? {
            val region = runCatching { TimeZone.getRegion(timeZone) }.getOrNull() ?: return null
            return entries.firstOrNull { it.name == region }
        }
    }
}
