package app.subscription

import app.api.OrderApi
import app.subscription2.SubscriptionPaymentRepository
import payment.PaymentUrlData
import payment.SubscriptionData
import payment.TransactionData
import pricing.toPlan
import pricing.toPriceInfo
import pricing.toTariff

/**
 * Purchases through the backend: offers (GET offers), orders (POST orders), the confirmation of a
 * paid transaction (POST postback) and the transactions still waiting for it.
 */
class SubscriptionRepository(
    private val orderApi: OrderApi,
    private val paymentRepository: SubscriptionPaymentRepository,
) {
    /**
     * Offers without a USD price map to null and are kept as null entries.
     */
    suspend fun getSubscriptions(): List<SubscriptionData?> = orderApi.fetchOffers().map { it.toPlan() }

    suspend fun refreshSubscriptions() = getSubscriptions()

    /**
     * Places an order for the offer and returns the backend's order id.
     */
    suspend fun setAutoRenew(
        offerId: String,
        recurring: Boolean,
    ): Long = orderApi.fetchOrders(offerId, recurring).id

    /**
     * The website's order page for the offer and the page it returns to once paid.
     */
    fun addSubscription(
        offerId: String,
        locale: String,
        isoCode: String,
        email: String,
    ): PaymentUrlData = paymentRepository.createPaymentUrls(offerId, locale, isoCode, email).toPriceInfo()

    /**
     * Confirms a transaction to the backend; false when the backend did not take it.
     */
    suspend fun updateSubscription(
        gateway: String,
        orderId: String,
        productId: String,
        token: String,
    ): Boolean =
        try {
            orderApi.sendPostback(gateway, orderId, productId, token)
            true
        } catch (e: Exception) {
            false
        }

    fun getFailedTransactions(): List<TransactionData> = paymentRepository.getProducts().map { it.toTariff() }

    fun removeSubscription(productId: String) = paymentRepository.removeProduct(productId)
}
