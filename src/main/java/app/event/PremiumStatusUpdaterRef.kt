/*
 * Adapts the view model into a suspending callback. Each invoke, including one with a null
 * account, suspends until updateUserPremiumStatus finishes.
 */
package app.event

import account.Account

/**
 * Reference to the suspending [HomeViewModel.updateUserPremiumStatus].
 */
internal class PremiumStatusUpdaterRef(
    private val receiver: HomeViewModel
) : suspend (Account?) -> Unit {

    suspend fun delegatePremiumUpdate(account: Account?) {
        receiver.updateUserPremiumStatus(account)
    }

    override suspend operator fun invoke(p1: Account?) {
        delegatePremiumUpdate(p1)
    }
}
