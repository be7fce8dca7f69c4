package app.event

import account.Account

/**
 * Reference to [HomeViewModel.provideAccount], adapted to a suspending function type.
 */
internal class AccountProviderRef(
    private val receiver: HomeViewModel
) : suspend (Account?) -> Unit {

    fun delegateAccount(account: Account?) {
        receiver.provideAccount(account)
    }

    /**
     * provideAccount is called as a plain function, so invoke never suspends; null passes through.
     */
    override suspend operator fun invoke(p1: Account?) {
        delegateAccount(p1)
    }
}
