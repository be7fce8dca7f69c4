package app.splash

/**
 * Sealed, so a when expression over ScreenEvent must cover every subclass or add an else branch.
 * Object events carry no data.
 */
sealed class ScreenEvent {
    object AnimationStartFinished : ScreenEvent()
    object StartAppUpdate : ScreenEvent()
    object ContinueToAuthorization : ScreenEvent()
    object ContinueWithoutAuthorization : ScreenEvent()
    object OnPrivacyPolicyClick : ScreenEvent()
    object OnTermsOfUseClick : ScreenEvent()
    object Close : ScreenEvent()
    data class UpdateIsOnTv(val isOnTv: Boolean) : ScreenEvent()
    object OnContinueWithAds : ScreenEvent()
    /**
     * Event triggered when a purchase button is clicked.
     * Contains the id and locale of the selected purchase option.
     */
    data class OnPurchaseButtonClick(val id: String, val locale: String) : ScreenEvent()

    /**
     * Event triggered to open a URL
     */
    data class OpenUrl(val url: String?) : ScreenEvent()

    /**
     * Event triggered to verify failed transactions if needed
     */
    object VerifyFailedTransactionsIfNeeded : ScreenEvent()
}
