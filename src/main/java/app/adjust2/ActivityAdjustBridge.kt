/*
 * Implements the AdjustBridge contract inertly: every lifecycle and payment method has an empty
 * body, and getSubscriptionData returns null for any id. The exposed flows are read-only views
 * over private sources, and nothing in this class emits into them.
 */
package app.adjust2

import app.adjust.AdjustService
import bridge.AdjustBridge
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import payment.SubscriptionData

class ActivityAdjustBridge(
    private val activity: AppCompatActivity,
    private val adjustService: AdjustService
) : AdjustBridge {

    /**
     * Unbounded replay means a collector that starts late still receives every navigation event
     * emitted so far, and the result events below follow the same rule.
     */
    private val navigationEvents = MutableSharedFlow<AdjustBridge.NavigationEvent>(replay = Int.MAX_VALUE)
    override val navigationFlow: Flow<AdjustBridge.NavigationEvent> = navigationEvents.asSharedFlow()

    private val resultEvents = MutableSharedFlow<AdjustBridge.PaymentResultEvent>(replay = Int.MAX_VALUE)
    override val resultFlow: Flow<AdjustBridge.PaymentResultEvent> = resultEvents.asSharedFlow()

    private val stateFlow = MutableStateFlow<List<PaymentInfo>>(emptyList())
    override val stateFlowReadOnly: StateFlow<List<PaymentInfo>> = stateFlow.asStateFlow()

    /**
     * An unlimited channel never suspends senders, and receiveAsFlow hands each message to only
     * one collector rather than to all of them.
     */
    private val messageChannel = Channel<AdjustBridge.UserMessage>(Channel.UNLIMITED)
    override val messageFlow: Flow<AdjustBridge.UserMessage> = messageChannel.receiveAsFlow()

    override fun setup() {}

    override fun onResume() {}

    override fun onPause() {}

    override suspend fun loadPaymentLinks() {}

    override suspend fun sendCrossCancel(transactionId: String) {}

    override suspend fun grantAccess() {}

    override fun getSubscriptionData(id: String): SubscriptionData? = null
}
