package bridge

import app.adjust2.PaymentInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import payment.SubscriptionData

/**
 * The payment bridge of an activity: payment links, cross-cancel, access grant and the events it
 * reports.
 */
interface AdjustBridge {
    val navigationFlow: Flow<NavigationEvent>

    val resultFlow: Flow<PaymentResultEvent>

    val stateFlowReadOnly: StateFlow<List<PaymentInfo>>

    val messageFlow: Flow<UserMessage>

    fun setup()

    fun onResume()

    fun onPause()

    suspend fun loadPaymentLinks()

    suspend fun sendCrossCancel(transactionId: String)

    suspend fun grantAccess()

    fun getSubscriptionData(id: String): SubscriptionData?

    interface NavigationEvent

    interface PaymentResultEvent

    interface UserMessage
}
