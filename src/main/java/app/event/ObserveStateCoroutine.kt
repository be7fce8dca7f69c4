/*
 * Coroutine body meant to be launched in a scope. The scope argument is not read, and all work
 * happens in observeConnectionState.
 */
package app.event

import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that runs [HomeViewModel.observeConnectionState].
 */
internal class ObserveStateCoroutine(
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        viewModel.observeConnectionState()
    }
}
