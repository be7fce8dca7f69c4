package app.servers.ui

import androidx.lifecycle.viewModelScope
import account.Account
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/** View model for providing server selection data and actions to view. */
class ServersViewModel(
    private val servers: ServersRepository,
    store: AccountGateway,
) : StateViewModel<ServerSelectionState>(ServerSelectionState()) {

    init {
        store.account
            .onEach(::initIsLoggedIn)
            .onEach(::initAccountInfo)
            .launchIn(viewModelScope)

        viewModelScope.launch {
            // Loading flag is raised on start and cleared after each list or on failure.
            servers.cachedServers()
                .onStart { updateState { it.copy(isLoading = true) } }
                .onEach(::initServers)
                .onEach { updateState { it.copy(isLoading = false) } }
                .catch { error ->
                    updateState { it.copy(isLoading = false) }
                    // The failure ends here, so region servers are still requested.
                    handleError(error)
                }
                .collect()
            // This runs only after the cached flow completes or fails, because collect suspends
            // until then; a cached flow that never completes would keep region servers from
            // loading.
            servers.regionServers()
                .onStart { updateState { it.copy(isLoading = true) } }
                .onEach(::initServers)
                .onEach { updateState { it.copy(isLoading = false) } }
                .catch { error ->
                    updateState { it.copy(isLoading = false) }
                    handleError(error)
                }
                .collect()
        }
    }

    private fun initIsLoggedIn(account: Account) {
        updateState { it.copy(isLoggedIn = account.isLoggedIn) }
    }

    private fun initAccountInfo(account: Account) {
        updateState { it.copy(account = account) }
    }

    private fun initServers(servers: List<Server>) {
        // Sorts with the priorities held in state when the list arrives.
        updateState { it.copy(servers = sortByPriority(servers, it.priorities)) }
    }

    /**
     * Servers whose name starts with an earlier entry of [priorities] come first,
     * servers matching none come last; ties are ordered by name.
     */
    private fun sortByPriority(servers: List<Server>, priorities: List<String>): List<Server> =
        servers.sortedWith(
            compareBy<Server> { server ->
                val index = priorities.indexOfFirst { server.name.startsWith(it) }
                // Unmatched servers get Int.MAX_VALUE so they sort after every match; with
                // priorities ["us", "de"], "us-2" gets 0, "de-1" gets 1 and "fr-1" goes last.
                if (index != -1) index else Int.MAX_VALUE
            }.thenBy { it.name }
        )

    /** Search query of each state change. */
    val searchQuery: Flow<String> = stateChanges.map { it.state.searchQuery }
}
