/*
 * Builds RateIntervalConfigParams from PreferencesStorage by reading four long values under fixed
 * keys. Each read passes the matching companion default as the fallback to getLong. defaultParams
 * skips storage and returns the constructor defaults.
 */
package app.rating

import storage.PreferencesStorage

class RateIntervalParamsProvider(private val preferencesStorage: PreferencesStorage) {

    companion object {
        /**
         * Each key is prefixed with the class name, so it cannot clash with storage keys that lack
         * this prefix.
         */
        private const val KEY_RP_COOLDOWN_YES_H = "RateIntervalParamsProvider.KEY_RP_COOLDOWN_YES_H"
        private const val KEY_RP_COOLDOWN_NO_H = "RateIntervalParamsProvider.KEY_RP_COOLDOWN_NO_H"
        private const val KEY_RP_COOLDOWN_DISMISS_H = "RateIntervalParamsProvider.KEY_RP_COOLDOWN_DISMISS_H"
        private const val KEY_RP_MIN_SESSION = "RateIntervalParamsProvider.KEY_RP_MIN_SESSION"
    }

    fun loadParams(): RateIntervalConfigParams {
        val rpYes = preferencesStorage.getLong(
            KEY_RP_COOLDOWN_YES_H,
            RateIntervalConfigParams.DEFAULT_YES_H
        )
        val rpNo = preferencesStorage.getLong(
            KEY_RP_COOLDOWN_NO_H,
            RateIntervalConfigParams.DEFAULT_NO_H
        )
        val rpDismiss = preferencesStorage.getLong(
            KEY_RP_COOLDOWN_DISMISS_H,
            RateIntervalConfigParams.DEFAULT_DISMISS_H
        )
        val rpMinSession = preferencesStorage.getLong(
            KEY_RP_MIN_SESSION,
            RateIntervalConfigParams.DEFAULT_MIN_SESSION
        )


        // lastAppUpdateTimer has no stored key and is always DEFAULT_FORCED_UPDATE_MS, so only the
        // other four fields can differ from defaultParams.
        return RateIntervalConfigParams(
            lastAppUpdateTimer = RateIntervalConfigParams.DEFAULT_FORCED_UPDATE_MS,
            rpCooldownYesH = rpYes,
            rpCooldownNoH = rpNo,
            rpCooldownDismissH = rpDismiss,
            rpMinSession = rpMinSession
        )
    }

    /**
     * Reads nothing from preferencesStorage, so it ignores any stored overrides.
     */
    fun defaultParams(): RateIntervalConfigParams = RateIntervalConfigParams()

}
