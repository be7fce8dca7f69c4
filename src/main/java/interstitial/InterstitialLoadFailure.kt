/*
 * One outcome of an interstitial load, carrying the failure message.
 */
package interstitial

data class InterstitialLoadFailure(val message: String) : InterstitialLoadResult()
