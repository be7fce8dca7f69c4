package app.event

import kotlinx.coroutines.flow.FlowCollector
import payment.SignInResult

/**
 * Processes each sign-in result and then marks it as handled.
 */
internal class SignInResultCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<SignInResult?> {

    override suspend fun emit(value: SignInResult?) {
        viewModel.processSignInResult(result = value)
        // Marked handled only after processing returns; a throw there leaves it unhandled.
        viewModel.signInController.onSignInResultHandled()
    }
}
