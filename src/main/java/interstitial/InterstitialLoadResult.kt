/*
 * Sealed root of interstitial load outcomes, so a when over it can be exhaustive.
 */
package interstitial

sealed class InterstitialLoadResult
