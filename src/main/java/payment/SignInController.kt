package payment

import auth.AuthFeature
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

/** A request to open the sign-in screen at [route]. */
data class SignInIntent(val route: String)

/** What sign-in left: whether the app holds a session token. */
data class SignInResult(val isSignedIn: Boolean)

/**
 * Sign-in as home follows it: the pending request to open the sign-in screen, and the session the auth feature
 * records after each sign-in or sign-out.
 */
class SignInController(authFeature: AuthFeature) {
    private val intents = MutableStateFlow<SignInIntent?>(null)

    val signInStateFlow: Flow<SignInIntent?> = intents

    val signInResultFlow: Flow<SignInResult?> = authFeature.observeAccountState().map { SignInResult(!it?.token.isNullOrEmpty()) }

    fun requestSignIn(intent: SignInIntent) { intents.value = intent }

    fun onSignInIntentHandled() { intents.value = null }

    /** The result is the auth feature's own state: nothing is held here to clear. */
    fun onSignInResultHandled() = Unit
}
