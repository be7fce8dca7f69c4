package ads.core

/**
 * Controller for the rewarded interstitial, in Kotlin so that callers and implementations use
 * suspend functions (the Java declaration took a trailing Continuation). Holds the members the app
 * calls.
 */
interface RewardedInterstitialController {
    fun isReady(): Boolean

    /** Loads the rewarded ad; true once one is ready. */
    suspend fun loadRewarded(): Boolean

    /** Shows the loaded rewarded ad and suspends until it closes; true only when it was shown. */
    suspend fun showRewarded(): Boolean
}
