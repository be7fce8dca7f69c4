package app.event

import account.Account
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on accounts only while the view model's connection state is not
 * [ConnectionState.Disconnected].
 */
internal class NotDisconnectedFlow(
    private val flow: Flow<Account>,
    private val viewModel: HomeViewModel
) : Flow<Account> {
    override suspend fun collect(collector: FlowCollector<Account>) {
        // The view model goes along so the check reads live state at each emit.
        flow.collect(NotDisconnectedCollector(collector, viewModel))
    }
}
