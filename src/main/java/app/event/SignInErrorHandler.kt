package app.event

import kotlinx.coroutines.flow.FlowCollector

/**
 * Catch block of the sign-in intent flow.
 */
internal class SignInErrorHandler(
    private val viewModel: HomeViewModel
) : suspend (FlowCollector<Nothing>, Throwable) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Nothing>, error: Throwable) {
        // After this the flow completes; collection resumes only on the next STARTED.
        viewModel.setError(error)
    }
}
