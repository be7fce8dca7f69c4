package app.splash

/**
 * Purchase-side settings the splash reads before the app-open ad.
 */
interface PurchaseRepository {
    /** How long the app-open ad may take to load, in milliseconds. */
    fun openAdTimeout(): Long
}
