/*
 * Passes every subscription operation straight through to SubscriptionRepository and adds no
 * logic, state or error handling of its own, so return values and failures are the repository's.
 */
package app.subscription

class SubscriptionUseCase(
    private val subscriptionRepository: SubscriptionRepository,
) {
    suspend fun addSubscription(
        url: String,
        caption: String,
        protocol: String,
        payload: String,
    ) = subscriptionRepository.addSubscription(url, caption, protocol, payload)

    suspend fun updateSubscription(
        id: String,
        url: String,
        caption: String,
        protocol: String,
    ) = subscriptionRepository.updateSubscription(id, url, caption, protocol)

    /**
     * Unlike the other members, this throws away whatever the repository call returns and yields
     * Unit.
     */
    suspend fun removeSubscription(id: String) {
        subscriptionRepository.removeSubscription(id)
    }

    suspend fun refreshSubscriptions() = subscriptionRepository.refreshSubscriptions()

    suspend fun setAutoRenew(
        id: String,
        enabled: Boolean,
    ) = subscriptionRepository.setAutoRenew(id, enabled)

    suspend fun getSubscriptions() = subscriptionRepository.getSubscriptions()

    /**
     * Offers come from the same repository call as getSubscriptions, so both return identical
     * results.
     */
    suspend fun fetchOffers() = getSubscriptions()

    suspend fun getFailedTransactions() = subscriptionRepository.getFailedTransactions()
}
