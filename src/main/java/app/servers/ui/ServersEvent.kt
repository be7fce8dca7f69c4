/*
 * Lists each user action the servers screen can send. Actions without data are data objects, and
 * actions that carry values are data classes.
 */
package app.servers.ui

sealed class ServersEvent {
    data class UpdateQuery(val value: String) : ServersEvent()

    data object Back : ServersEvent()

    data object VerifyFailedTransactionsIfNeeded : ServersEvent()

    data object UnlockAllServersClick : ServersEvent()

    data object OnTermsOfUseClick : ServersEvent()

    data object OnPrivacyPolicyClick : ServersEvent()

    /**
     * Names the server by its id, the same value as ServerItem.id.
     */
    data class OnFavouriteClick(val id: Int) : ServersEvent()

    /**
     * Carries the whole item rather than only its id.
     */
    data class OnServerClick(val item: ServerItem) : ServersEvent()

    data object OnExtraTimeClose : ServersEvent()

    data object OnExtraTimeProceed : ServersEvent()

    data object OnExtraTimeSkip : ServersEvent()

    data object OnPremiumBenefitsSheetClose : ServersEvent()

    data object OnPremiumBenefitsFreeClick : ServersEvent()

    /**
     * Carries a purchase id together with a locale string.
     */
    data class OnPurchaseButtonClick(val id: String, val locale: String) : ServersEvent()

    data object OnPremiumBenefitsSheetSelectPlanClick : ServersEvent()

    data object AccountClick : ServersEvent()

    data object HelpClick : ServersEvent()
}
