/*
 * Holds the immutable state of the account screen: sheet and alert visibility, the account and
 * subscription data, premium flags and a TV flag, with every field defaulted so an empty instance
 * is valid.
 */
package account.ui

import subscription.LoadedBundle

data class AccountScreenState(
    val logoutSheetVisibility: Boolean = false,
    val errorFetchServersAlertVisible: Boolean = false,
    val account: AccountUiEntity? = null,
    val isPremium: Boolean = false,
    val hasSubscription: Boolean = false,
    val showManageButton: Boolean = false,
    val premiumSuffix: String = "",
    val subscription: LoadedBundle? = null,
    val premiumBenefitsSheetVisibility: Boolean = false,
    val isOnTv: Boolean = false
) {
    /**
     * Lists each field by hand under the label "State", so a newly added field is missing from
     * this text until it is added here too.
     */
    override fun toString(): String =
        "State(logoutSheetVisibility=" + logoutSheetVisibility + ", errorFetchServersAlertVisible=" + errorFetchServersAlertVisible +
            ", account=" + account + ", isPremium=" + isPremium + ", hasSubscription=" + hasSubscription +
            ", showManageButton=" + showManageButton + ", premiumSuffix=" + premiumSuffix +
            ", subscription=" + subscription + ", premiumBenefitsSheetVisibility=" + premiumBenefitsSheetVisibility +
            ", isOnTv=" + isOnTv + ")"
}
