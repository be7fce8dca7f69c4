/*
 * Events the purchase screen can send: going back, buying an offer for a locale, re-checking
 * failed transactions, and opening the legal pages.
 */
package app.home

sealed class PurchaseEvent {
    data object BackRequested : PurchaseEvent()
    data class PurchaseButtonClick(val offerId: String, val locale: String) : PurchaseEvent()
    data object VerifyFailedTransactionsIfNeeded : PurchaseEvent()
    data object PrivacyPolicyClick : PurchaseEvent()
    data object TermsOfUseClick : PurchaseEvent()
}
