package app.event

import kotlinx.coroutines.flow.FlowCollector
import payment.SignInIntent

/**
 * Processes each sign-in intent and then marks it as handled.
 */
internal class SignInIntentCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<SignInIntent?> {

    override suspend fun emit(value: SignInIntent?) {
        viewModel.processSignInIntent(intent = value)
        // Marked handled only after processing returns; a throw there leaves it unhandled.
        viewModel.signInController.onSignInIntentHandled()
    }
}
