/*
 * Maps the last stored time-zone string from preferences to a `CountryTimeZones` entry, returning
 * whatever the lookup gives.
 */
package app.config2

import storage.PreferencesStorage
import geo.CountryTimeZones

class TimeZoneRepository(
    private val preferencesStorage: PreferencesStorage
) {

    fun getTimeZone(): CountryTimeZones? {
        val lastTimeZone = preferencesStorage.getString(
            PREFERENCES_LAST_KNOWN_TIME_ZONE
        )

        return CountryTimeZones.findByTimeZone(lastTimeZone)
    }

    companion object {
        /**
         * This key names a different class, so the stored value comes from whoever writes under
         * this exact string. Changing it breaks that link.
         */
        private const val PREFERENCES_LAST_KNOWN_TIME_ZONE =
            "GeolocationRepositoryImpl.PREFERENCES_LAST_KNOWN_TIME_ZONE"
    }
}
