/*
 * Holds the rate interval settings, and every field defaults to a companion constant, so calling
 * the constructor with no arguments yields the complete default set.
 */
package app.rating

data class RateIntervalConfigParams(
    val lastAppUpdateTimer: Long = DEFAULT_FORCED_UPDATE_MS,
    val rpCooldownYesH: Long = DEFAULT_YES_H,
    val rpCooldownNoH: Long = DEFAULT_NO_H,
    val rpCooldownDismissH: Long = DEFAULT_DISMISS_H,
    val rpMinSession: Long = DEFAULT_MIN_SESSION
) {

    companion object {
        const val DEFAULT_FORCED_UPDATE_MS = 86_400_000L
        const val DEFAULT_YES_H = 10_080L
        const val DEFAULT_NO_H = 4_320L
        const val DEFAULT_DISMISS_H = 4_320L
        const val DEFAULT_MIN_SESSION = 2L
    }
}
