package app.subscription

import app.api.OrderApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import network.client.entity.PaymentRequest
import payment.PurchaseError
import payment.SubscriptionData
import payment.TransactionData
import pricing.toPlan

/**
 * The app's purchase service. Offers come from the backend (GET offers); a purchase places an
 * order there (POST orders), which stays unpaid until it is paid on the order page. A placed order
 * and a failed one are each held until the view model says it has handled them.
 */
class SubscriptionsService(
    private val orderApi: OrderApi,
) {
    private val offers = MutableStateFlow<List<SubscriptionData?>>(emptyList())
    private val pendingPurchase = MutableStateFlow<TransactionData?>(null)
    private val pendingError = MutableStateFlow<PurchaseError?>(null)

    val productsFlow: Flow<List<SubscriptionData?>> get() = offers

    val purchaseSuccessFlow: Flow<TransactionData> get() = pendingPurchase.filterNotNull()

    val purchaseErrorFlow: Flow<PurchaseError> get() = pendingError.filterNotNull()

    fun offers(): Flow<List<SubscriptionData?>> = productsFlow

    fun purchaseUpdates(): Flow<TransactionData?> = purchaseSuccessFlow

    fun subscriptionStatuses(): Flow<PurchaseError?> = purchaseErrorFlow

    /**
     * Offers without a USD price map to null and are kept as null entries.
     */
    suspend fun requestOffers() {
        offers.value = orderApi.fetchOffers().map { it.toPlan() }
    }

    suspend fun refreshSubscriptions() = requestOffers()

    /**
     * Looks the id up among the offers already loaded; before the first load nothing is found.
     */
    fun findSubscription(offerId: String): SubscriptionData? =
        offers.value.firstOrNull { it?.id == offerId }

    fun findProduct(productId: String): SubscriptionData? = findSubscription(productId)

    /**
     * Places an order for a loaded offer. The order's id stands as the transaction token; the
     * order is unpaid until the backend reports it paid.
     */
    suspend fun purchase(offerId: String) {
        val offer = findSubscription(offerId) ?: return
        try {
            val order = orderApi.fetchOrders(offer.id, offer.isRecurring)
            pendingPurchase.value =
                TransactionData(
                    productId = offer.id,
                    userId = null,
                    token = order.id.toString(),
                    gateway = order.paymentType,
                    currency = order.requestedCurrency ?: offer.currency,
                    recurring = offer.isRecurring,
                    isTrial = PaymentRequest.cachedValue,
                )
        } catch (e: Exception) {
            pendingError.value = PurchaseError(e.message, e)
        }
    }

    fun clearPurchaseSuccess() {
        pendingPurchase.value = null
    }

    fun onPurchaseHandled() = clearPurchaseSuccess()

    fun clearPurchaseError() {
        pendingError.value = null
    }

    fun onSubscriptionStatusHandled() = clearPurchaseError()

    /**
     * On sign-out: what was pending belongs to the previous account, and the offers are loaded
     * again for the next one. A failed load is reported like a failed purchase.
     */
    suspend fun syncSubscriptions() {
        clearPurchaseSuccess()
        clearPurchaseError()
        try {
            requestOffers()
        } catch (e: Exception) {
            pendingError.value = PurchaseError(e.message, e)
        }
    }
}
