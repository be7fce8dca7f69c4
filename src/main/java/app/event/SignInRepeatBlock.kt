/*
 * LifecycleSignInObserver runs this block each time the lifecycle reaches STARTED, and it is
 * cancelled when the lifecycle falls below that state.
 */
package app.event

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

/**
 * Collects sign-in intents off the main thread; errors go to [HomeViewModel.setError].
 */
internal class SignInRepeatBlock(
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // flowOn puts only the upstream work on IO. catch covers upstream errors but not errors
        // thrown by the collector.
        viewModel.signInController.signInStateFlow
            .flowOn(Dispatchers.IO)
            .catch(SignInErrorHandler(viewModel))
            .collect(SignInIntentCollector(viewModel))
    }
}
