/*
 * Defines a closed set of screen events, each either a payload-free singleton or a data class
 * carrying ids. Because the hierarchy is sealed, a `when` over ScreenEvent can be exhaustive
 * without an else branch.
 */
package app.settings

internal sealed class ScreenEvent {
    data object KillSwitchSwitched : ScreenEvent()
    data object AutoconnectSwitched : ScreenEvent()
    data object ExceptionsSwitched : ScreenEvent()
    data object OpenProtocolSheetRequested : ScreenEvent()
    data object CloseSheetRequested : ScreenEvent()
    data object BackRequested : ScreenEvent()
    /**
     * Singletons compare equal to themselves, while these data classes compare by their id
     * strings.
     */
    data class LocationSelected(val id: String) : ScreenEvent()
    data class ProtocolSelected(val id: String) : ScreenEvent()
    data object OpenExceptedApplications : ScreenEvent()
    data object VerifyFailedTransactionsIfNeeded : ScreenEvent()
    /**
     * The protocol id is nullable, so this event can be sent without any protocol chosen.
     */
    data class OnShowSelectProtocol(val protocolId: String?) : ScreenEvent()

    data object OnGetPremium : ScreenEvent()
    data object OnExtraTimeClose : ScreenEvent()
    data object OnExtraTimeSkip : ScreenEvent()
    data object OnExtraTimeProceed : ScreenEvent()
    data object OnTermsOfUseClick : ScreenEvent()
    data object OnPrivacyPolicyClick : ScreenEvent()
    data object OnPremiumBenefitsSheetSelectPlanClick : ScreenEvent()
    data object OnPremiumBenefitsSheetClose : ScreenEvent()

    /**
     * Carries both the id and a locale string together in one event.
     */
    data class OnPurchaseButtonClick(val id: String, val locale: String) : ScreenEvent()
}
