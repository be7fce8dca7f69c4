/*
 * Runs the password-reset screen. handleEvent sends UI events to email edits, back navigation or a
 * reset request. requestReset trims and checks the email. It then works on the IO dispatcher: it
 * disconnects the VPN if it is connected, reads the geolocation ISO code, and calls the auth
 * gateway under an 8 s timeout. Every outcome lands in the single State through the copy helpers:
 * failures post an error resource through handleFailure, and success shows the confirmation sheet.
 */
package app.auth.resetpassword

import ads.loader.AuthGateway
import geolocation.GeolocationFeature
import vpnfeatures.VpnFeature
import app.navigation2.EmailValidator
import app.network.api.NetworkApi
import app.network.api.NetworkException
import com.brivofen.viewmodel.NavigationCommand
import com.vpnplanet.free.uikit.R
import viewstate.AboutStateHolder
import viewstate.ResourceException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import model2.AppStatus
import model2.VpnAction
import viewmodel2.StateViewModel
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

class PasswordResetViewModel(
    private val authInteractor: AuthGateway,
    private val geolocationFeature: GeolocationFeature,
    private val vpnFeature: VpnFeature
) : StateViewModel<State, ResetPasswordEvent>(AboutStateHolder.Content(State())) {

    /**
     * Clears any error highlight before storing the new text, so typing after a failed request
     * removes the highlight.
     */
    private fun updateEmail(email: String) {
        updateStateVariant { clearInputHighlight(it) }
        updateStateVariant { setEmailState(email, it) }
    }

    private fun navigateBack() = navigate(NavigationCommand.Back)

    /**
     * Looks at the throwable's cause first. Only when the cause is none of the listed types is the
     * throwable itself read as a NetworkException. Example: a NetworkException whose code is in
     * clientErrorCodes and whose message contains "The selected email is invalid" gives
     * R.string.T. The same code with any other message gives R.string.a3. A code outside the list,
     * or a non-NetworkException, gives R.string.g3. The input highlight is set only in this else
     * branch.
     */
    private fun handleFailure(e: Throwable?) {
        when (e?.cause) {
            is CancellationException -> postError(ResourceException(R.string.g3))
            is TimeoutCancellationException -> postError(ResourceException(R.string.g3))
            is UnknownHostException -> postError(ResourceException(R.string.s2))
            else -> {
                val clientErrorCodes = NetworkApi.clientErrorCodes()
                val error = e as? NetworkException
                val code = error?.code
                // Only a NetworkException whose code is in clientErrorCodes gets an email-specific
                // message; anything else gets the generic one.
                if (code != null && code in clientErrorCodes) {
                    postError(
                        ResourceException(
                            if (error?.message?.contains("The selected email is invalid") == true) R.string.T
                            else R.string.a3
                        )
                    )
                } else {
                    postError(ResourceException(R.string.g3))
                }
                updateStateVariant { showInputHighlight(it) }
            }
        }
    }

    private fun requestReset() {
        updateStateVariant { resetInputState(it) }
        val email = state.value.data.email.trim()

        // An invalid email returns before any coroutine starts, so no VPN or network work happens.
        if (!EmailValidator.isValid(email)) {
            updateStateVariant { showInputHighlightOnly(it) }
            postError(ResourceException(R.string.a3))
            return
        }

        launchOnDispatcher(Dispatchers.IO) {
            // Removes the error from a previous attempt before the new one starts.
            clearError()

            // Unless the VPN is already disconnected, it is disconnected and the status is polled
            // for up to 8 s. A failure or timeout there ends the request with no
            // error shown.
            if (vpnFeature.state.first() !is AppStatus.Disconnected) {
                runCatching {
                    withTimeout(8_000L) {
                        vpnFeature.performAction(VpnAction.Disconnect)
                        // Polls the status once a second until it reports Disconnected
                        while (vpnFeature.state.first() !is AppStatus.Disconnected) {
                            delay(1000L)
                        }
                    }
                }.onFailure {
                    it.printStackTrace()
                    return@launchOnDispatcher
                }
            }

            // If the first geolocation value is null or has no isoCode, the request ends without
            // showing any error.
            val isoCode =
                geolocationFeature.observeGeolocation().first()?.isoCode ?: return@launchOnDispatcher

            val result = runCatching {
                // Example: a gateway call that needs 9 s is cancelled at 8 s. runCatching captures
                // the timeout, and handleFailure receives it.
                withTimeout(8_000L) { authInteractor.resetPassword(email, isoCode) }
            }.onFailure { handleFailure(it) }

            // The success sheet is shown only when the reset request completes within 8 s.
            if (result.isSuccess) {
                updateContent { showResetSuccessSheet(it) }
            }
        }
    }

    /**
     * These are pure State copies. clearInputHighlight and resetInputState give the same result,
     * as do showInputHighlight and showInputHighlightOnly.
     */
    private fun clearInputHighlight(current: State) = current.copy(highlightInputField = false)
    private fun setEmailState(email: String, current: State) = current.copy(email = email)
    private fun showInputHighlight(current: State) = current.copy(highlightInputField = true)
    private fun resetInputState(current: State) = current.copy(highlightInputField = false)
    private fun showInputHighlightOnly(current: State) = current.copy(highlightInputField = true)
    private fun showResetSuccessSheet(current: State) =
        current.copy(resetSuccessSheetVisibility = true)

    /**
     * BackClick and LoginClick both end in NavigationCommand.Back. ResendClick repeats the full
     * validation and request path.
     */
    override fun handleEvent(event: ResetPasswordEvent) {
        when (event) {
            is ResetPasswordEvent.EmailChanged -> updateEmail(event.email)
            ResetPasswordEvent.BackClick -> navigate(NavigationCommand.Back)
            ResetPasswordEvent.ResendClick -> requestReset()
            ResetPasswordEvent.LoginClick -> navigateBack()
        }
    }
}
