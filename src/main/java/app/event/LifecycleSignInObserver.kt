package app.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Runs [SignInRepeatBlock] each time the lifecycle is at least STARTED.
 */
internal class LifecycleSignInObserver(
    private val lifecycle: Lifecycle,
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // Suspends until the lifecycle is destroyed; the block is cancelled below STARTED and
        // restarted on return.
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED, SignInRepeatBlock(viewModel))
    }
}
