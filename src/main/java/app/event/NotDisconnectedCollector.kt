package app.event

import account.Account
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards an account only while the current view state is not disconnected.
 */
internal class NotDisconnectedCollector(
    private val collector: FlowCollector<Account>,
    private val viewModel: HomeViewModel
) : FlowCollector<Account> {
    override suspend fun emit(value: Account) {
        // The condition ignores the account itself; any account emitted while Disconnected is
        // dropped.
        if (viewModel.viewState.value.state.connectionState != ConnectionState.Disconnected) {
            collector.emit(value)
        }
    }
}
