package app.home

/**
 * Closed set of purchase-screen events, so a `when` over them can be exhaustive.
 */
sealed class PurchaseEvent {
    data object BackRequested : PurchaseEvent()
    data class OnPurchaseButtonClick(val id: String, val locale: String) : PurchaseEvent()
    data object VerifyFailedTransactionsIfNeeded : PurchaseEvent()
    data object OnPrivacyPolicyClick : PurchaseEvent()
    data object OnTermsOfUseClick : PurchaseEvent()
}
