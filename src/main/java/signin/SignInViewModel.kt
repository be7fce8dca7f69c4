/*
 * Drives the sign-in screen: handleEvent edits the form state, fills it from the password manager,
 * signs in and navigates. A sign-in runs off the main thread in this order: the auth call, an
 * account sync, an offer to save the typed credential to the password manager, then navigation to
 * the destination saved in the navigation arguments. A failed auth call only raises isError, and
 * the next edit of either field clears it.
 */
package signin

import ads.loader.AuthGateway
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import app.navigation.AuthSuccessDestination
import app.webdata.AccountFeature
import com.brivofen.viewmodel.NavigationCommand
import credentials.CredentialResult
import credentials.CredentialStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import viewmodel2.StateViewModel
import viewstate.AboutStateHolder as ViewState

class SignInViewModel(
    savedStateHandle: SavedStateHandle,
    private val authInteractor: AuthGateway,
    private val credentialStore: CredentialStore,
    private val accountFeature: AccountFeature,
) : StateViewModel<SignInState, SignInEvent>(ViewState.Content(SignInState())) {

    /**
     * Where to go after a successful sign-in; null counts as Home.
     */
    private val successSignInDirection: AuthSuccessDestination? =
        savedStateHandle["success_signin_direction"]

    /**
     * True until the screen has asked the password manager once.
     */
    private var ready = true

    /**
     * ready is only read and written through these two calls, and handleEvent never checks it.
     */
    fun getReady(): Boolean = ready

    fun setReady(value: Boolean) {
        ready = value
    }

    override fun handleEvent(event: SignInEvent) {
        when (event) {
            is SignInEvent.FlagChanged -> updateUi { copy(isFlagged = event.isFlagged) }
            is SignInEvent.EmailChanged -> updateUi { copy(email = event.email, isError = false) }
            is SignInEvent.PasswordChanged -> updateUi { copy(password = event.password, isError = false) }
            is SignInEvent.Ready -> fillSavedCredential(event.context)
            is SignInEvent.SignIn -> signIn(event.context)
            // The reset screen receives the trimmed email as a navigation result under
            // sign_in_to_restore_email_key.
            SignInEvent.RestorePassword -> navigate(
                NavigationCommand.NavigateWithResult(
                    "reset_password_screen_route",
                    "sign_in_to_restore_email_key" to uiState.value.user.email.trim()
                )
            )
            SignInEvent.Back -> navigate(NavigationCommand.Back)
        }
    }

    /**
     * Runs on Main, and any result other than Success leaves the typed fields untouched.
     */
    private fun fillSavedCredential(context: Context) {
        launchOnDispatcher(Dispatchers.Main) {
            credentialStore.initialize(context)
            val result = credentialStore.getCredential(context)
            if (result is CredentialResult.Success) {
                updateUi { copy(email = result.username, password = result.password, isError = false) }
            }
        }
    }

    private fun signIn(context: Context) {
        val state = uiState.value.user
        // A blank email or password returns here with no loading, no error and no call.
        if (state.email.isBlank() || state.password.isBlank()) return
        val email = state.email.trim()
        showLoading()
        launchOnDispatcher(Dispatchers.IO) {
            // state was captured before the launch, so edits made while loading do not reach this
            // call.
            runCatching { authInteractor.signIn(email, state.password) }
                .onSuccess {
                    // The token is stored by now; the account behind it is fetched before leaving.
                    runCatching { accountFeature.syncAccount() }
                    // showContent replaces the loading shown above, and it runs even when the
                    // account sync threw.
                    showContent { copy(isError = false) }
                    // The password manager offers to keep what was typed; its answer does not
                    // change where the screen goes next.
                    withContext(Dispatchers.Main) {
                        runCatching { credentialStore.createCredential(email, state.password, context) }
                    }
                    // Navigation waits until both the sync and the credential prompt have
                    // finished.
                    navigateAfterSignIn()
                }
                .onFailure {
                    // Only an exception from signIn lands here, and the form keeps its values.
                    showContent { copy(isError = true) }
                }
        }
    }

    private fun navigateAfterSignIn() {
        // Subscription opens the subscription route, Back pops once, and Home or a missing
        // argument pops to home.
        when (successSignInDirection) {
            AuthSuccessDestination.Back -> navigate(NavigationCommand.Back)
            AuthSuccessDestination.Subscription -> navigate(NavigationCommand.NavigateToRoute("subscription_screen_route"))
            AuthSuccessDestination.Home, null -> navigate(NavigationCommand.PopToHome)
        }
    }
}
