/*
 * LifecycleSignInResultObserver runs this block each time the lifecycle reaches STARTED, and it is
 * cancelled when the lifecycle falls below that state.
 */
package app.event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn

/**
 * Collects distinct sign-in results off the main thread; errors go to [HomeViewModel.setError].
 */
internal class SignInResultRepeatBlock(
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // distinctUntilChanged skips a result equal to the previous one within a collection. The
        // upstream runs on IO, and catch does not see errors thrown by the collector.
        viewModel.signInController.signInResultFlow
            .distinctUntilChanged()
            .flowOn(Dispatchers.IO)
            .catch(SignInResultErrorHandler(viewModel))
            .collect(SignInResultCollector(viewModel))
    }
}
