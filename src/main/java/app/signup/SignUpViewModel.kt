/*
 * Drives a sign-up screen: it keeps the entered email and sheet flags in SignUpState, turns UI
 * events into state updates or navigation, and runs at most one sign-up job at a time on the IO
 * dispatcher. A submit validates the email, disconnects the VPN if needed, may run the Telegraph
 * domain setup, resolves a country ISO code, calls the sign-up gateway, and then syncs the
 * account, switches the VPN protocol and updates the stored global config. Failures become
 * string-resource errors or a redirect to sign-in. Closing the success sheet navigates by the
 * destination read from the saved state handle.
 */
package app.signup

import ads.loader.AuthGateway
import androidx.lifecycle.SavedStateHandle
import app.config2.RemoteConfig
import app.logging.Crashlytics as AppLogger
import app.navigation.AuthSuccessDestination
import app.navigation.NavigationRoutes
import app.navigation2.EmailValidator
import app.network.api.EmailExistException
import app.network.api.InvalidDataException
import app.network.api.NetworkException
import app.webdata.AccountFeature
import com.brivofen.globalconfig.url.BaseUrls
import com.brivofen.viewmodel.NavigationCommand
import com.vpnplanet.free.uikit.R
import geo.CountryTimeZones
import geolocation.GeolocationFeature
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import app.messaging.api.MessagingFeature
import model2.AppStatus
import model2.VpnAction
import telegraph.TelegraphFeature
import viewmodel2.StateViewModel
import viewstate.ResourceException
import viewstate.AboutStateHolder as ViewState
import vpnfeatures.VpnConfigFeature
import vpnfeatures.VpnFeature
import vpnfeatures.VpnGlobalConfigFeature
import vpnfeatures.VpnProtocolFeature

/**
 * Starts in the content state with an empty SignUpState; every later change goes through updateUi,
 * showContent or postError from StateViewModel.
 */
class SignUpViewModel(
    savedStateHandle: SavedStateHandle,
    private val telegraphFeature: TelegraphFeature,
    private val globalConfig: RemoteConfig,
    private val authInteractor: AuthGateway,
    private val accountFeature: AccountFeature,
    private val vpnFeature: VpnFeature,
    private val vpnProtocolFeature: VpnProtocolFeature,
    private val geolocationFeature: GeolocationFeature,
    private val messagingFeature: MessagingFeature,
    private val vpnGlobalConfigFeature: VpnGlobalConfigFeature,
    private val vpnConfigFeature: VpnConfigFeature,
) : StateViewModel<SignUpState, SignUpEvent>(ViewState.Content(SignUpState())) {

    /**
     * Read once at construction; a missing key gives null, which navigateAfterSignIn treats like
     * Home and finishes the screen.
     */
    private val successSignInDirection: AuthSuccessDestination? =
        savedStateHandle["success_signin_direction"]

    /**
     * Holds the running sign-up coroutine so that submitSignUp can ignore repeated taps while it
     * is still active.
     */
    private var signUpJob: Job? = null

    /**
     * Editing the email also drops the error highlight, so the field looks normal again as soon as
     * the user types.
     */
    private fun SignUpState.onEmailChanged(value: String) = copy(
        email = value,
        highlightInputField = false
    )

    private fun SignUpState.showSuccessSheet(email: String) = copy(
        email = email,
        signUpSuccessSheetVisibility = true
    )

    private fun SignUpState.updateIsOnTv(isOnTv: Boolean) = copy(
        isOnTv = isOnTv
    )

    /**
     * Every step message goes both to the debug log and to the non-fatal record, so each sign-up
     * attempt leaves a trail of steps.
     */
    private fun logMessage(message: String) {
        AppLogger.logDebug("SignUpViewModel", message)
        AppLogger.recordNonFatal(message)
    }

    private fun SignUpState.clearInputHighlight() = copy(
        highlightInputField = false
    )

    private fun SignUpState.showInputHighlight() = copy(
        highlightInputField = true
    )

    /**
     * Checks run top to bottom and the first match wins; e is nullable, and null falls through to
     * the redirect branch.
     */
    private fun handleSignUpError(e: Throwable?) {
        when {
            e is CancellationException -> postError(ResourceException(R.string.sign_up_timeout_error_message))

            e?.cause is CancellationException -> postError(
                ResourceException(R.string.sign_up_timeout_error_message)
            )

            e?.cause is UnknownHostException -> postError(ResourceException(R.string.sign_up_network_error_message))

            e is TimeoutCancellationException -> postError(ResourceException(R.string.sign_up_timeout_error_message))

            // Example: a NetworkException caused by EmailExistException fails this test and every
            // later one, so it reaches the redirect to sign-in. One caused by InvalidDataException
            // skips this branch and gets the bad-format message.
            e is NetworkException && e.cause !is EmailExistException && e.cause !is InvalidDataException -> {
                postError(ResourceException(R.string.sign_up_timeout_error_message))
            }

            e?.cause is InvalidDataException -> postError(ResourceException(R.string.bad_email_format_error_message))

            else -> {
                // The account most likely exists already, so the user continues on sign-in.
                navigateToSignIn()
                // Returning here skips showInputHighlight, so the redirect never leaves the field
                // highlighted.
                return
            }
        }
        // Runs for every branch except the redirect, marking the input as the source of the error.
        updateUi { showInputHighlight() }
    }

    override fun handleEvent(event: SignUpEvent) {
        when (event) {
            is SignUpEvent.OnEmailTextChanged -> {
                setEmail(event.email)
            }

            SignUpEvent.OnSignUpClick -> {
                submitSignUp()
            }

            SignUpEvent.OnSignUpSuccessSheetClose -> {
                navigateAfterSignIn()
            }

            SignUpEvent.Back -> navigate(NavigationCommand.Back)

            SignUpEvent.OnSignInOpen -> {
                // The trimmed email goes along only as an extra, and the route itself carries no
                // email.
                val emailValue = uiState.value.data.email.trim()
                navigate(
                    NavigationCommand.NavigateWithExtras(
                        NavigationRoutes.signInScreenRoute(AuthSuccessDestination.Home),
                        "home_to_sign_in_email_key" to emailValue
                    )
                )
            }

            is SignUpEvent.UpdateIsOnTv -> updateUi { updateIsOnTv(event.isOnTv) }

            SignUpEvent.CloseSheet -> updateUi { hideSuccessSheet() }
        }
    }

    /**
     * Called when the success sheet is closed; null and Home both finish the screen, while Back
     * pops it and Subscription opens the subscription route.
     */
    private fun navigateAfterSignIn() {
        val destination = successSignInDirection
        when (destination) {
            null -> {
                navigate(NavigationCommand.Finish)
            }

            AuthSuccessDestination.Back -> {
                navigate(NavigationCommand.Back)
            }

            AuthSuccessDestination.Subscription -> {
                navigate(NavigationCommand.NavigateToRoute("subscription_screen_route"))
            }

            AuthSuccessDestination.Home -> {
                navigate(NavigationCommand.Finish)
            }
        }
    }

    private fun setEmail(email: String) {
        updateUi { onEmailChanged(email) }
    }

    /**
     * Unlike the OnSignInOpen handler, this puts the trimmed email both in the route and in the
     * arguments.
     */
    private fun navigateToSignIn()  {
        val emailValue = uiState.value.data.email.trim()
        navigate(
            NavigationCommand.NavigateWithArgs(
                NavigationRoutes.signInScreenRoute(AuthSuccessDestination.Home, emailValue),
                "home_to_sign_in_email_key" to emailValue.trim()
            )
        )
    }

    private fun SignUpState.hideSuccessSheet() = copy(
        signUpSuccessSheetVisibility = false
    )

    /**
     * Runs only when the time-zone check passes and the remote flag is exactly true; any failure
     * is logged and swallowed, so sign-up always continues afterward.
     */
    private suspend fun setupTelegraph(countryTimeZones: CountryTimeZones?) {
        logMessage("🌐 [Telegraph] ▶️ Starting telegraph setup")

        if (countryTimeZones == null ||
            !countryTimeZones.isRussiaOrOman()
        ) {
            logMessage("🌐 [Telegraph] ⛔ Skipping setup — user is not in RU or OM timezone")
            return
        }

        val result = runCatching {
            if (globalConfig.isUseTelegraphRequest != true) {
                logMessage("🌐 [Telegraph] ⚙️ Telegraph links disabled in config — skipping setup")
                // runCatching is inline, so this return leaves setupTelegraph itself, not just the
                // lambda.
                return
            }

            // The 10 s limit covers fetching the domains and the joinAll wait below; if it
            // expires, the TimeoutCancellationException is caught by runCatching and logged as a
            // failed setup.
            withTimeout(10_000L) {
                logMessage("🌐 [Telegraph] ⏳ Fetching telegraph domains (timeout = 10s)...")

                val domains = telegraphFeature.fetchDomains()

                logMessage(
                    "🌐 [Telegraph] ✅ Domains received:\n" +
                            "   • API  = ${domains.domainApi}\n" +
                            "   • GAPI = ${domains.domainGapi}\n" +
                            "   • CDN  = ${domains.domainCdn}"
                )

                // Each domain is verified in its own coroutine on IO, so the three checks run in
                // parallel, and each writes its result straight into globalConfig.
                val apiDeferred = launchOnDispatcher(
                    dispatcher = Dispatchers.IO
                ) {
                    logMessage("🌐 [Telegraph] 🔍 Verifying API domain (timeout = 3000ms)...")
                    // A failed verification is reported the same way as a timeout.
                    val result = withTimeoutOrNull(3000L) {
                        runCatching {
                            val resolvedApiUrl = telegraphFeature.verifyApiDomain(domains.domainApi)
                            if (resolvedApiUrl != null) {
                                globalConfig.url = resolvedApiUrl
                                logMessage("🌐 [Telegraph] ✅ API verified: $resolvedApiUrl")
                            } else {
                                // A null verification result puts the API URL back to the base
                                // URL, while GAPI and CDN keep their current values in that case.
                                globalConfig.url = BaseUrls.getBaseUrl()
                                logMessage("🌐 [Telegraph] ❌ API verification failed or returned null")
                            }
                        }.getOrNull()
                    }
                    if (result == null) {
                        logMessage("🌐 [Telegraph] ⏱ API verification timed out")
                    }
                }
                val gapiDeferred = launchOnDispatcher(
                    dispatcher = Dispatchers.IO
                ) {
                    logMessage("🌐 [Telegraph] 🔍 Verifying GAPI domain (timeout = 3000ms)...")

                    // As with the API check, an exception thrown here also yields null and is
                    // logged as a timeout.
                    val result = withTimeoutOrNull(3000L) {
                        runCatching {
                            val resolved = telegraphFeature.verifyGapiDomain(domains.domainGapi)
                            if (resolved != null) {
                                globalConfig.gapiUrl = resolved
                                logMessage("🌐 [Telegraph] ✅ GAPI verified: $resolved")
                            } else {
                                logMessage("🌐 [Telegraph] ❌ GAPI verification failed or returned null")
                            }
                        }.getOrNull()
                    }
                    if (result == null) {
                        logMessage("🌐 [Telegraph] ⏱ GAPI verification timed out")
                    }
                }

                val cdnDeferred = launchOnDispatcher(
                    dispatcher = Dispatchers.IO
                ) {
                    // This check has no timeout of its own; only the outer 10 s limit bounds the
                    // wait for it.
                    logMessage("🌐 [Telegraph] 🔍 Verifying CDN domain...")
                    runCatching {
                        val resolved = telegraphFeature.verifyCdnDomain(domains.domainCdn)
                        if (resolved != null) {
                            globalConfig.cdnUrl = resolved
                            logMessage("🌐 [Telegraph] ✅ CDN verified: $resolved")
                        } else {
                            logMessage("🌐 [Telegraph] ❌ CDN verification failed or returned null")
                        }
                    }
                }

                // Waiting here ensures the final log and the later sign-up call see whatever URLs
                // the checks wrote.
                joinAll(
                    apiDeferred,
                    gapiDeferred,
                    cdnDeferred
                )

                logMessage(
                    "🌐 [Telegraph] 🎉 Setup complete:\n" +
                            "   • API  = ${globalConfig.url}\n" +
                            "   • GAPI = ${globalConfig.gapiUrl}\n" +
                            "   • CDN  = ${globalConfig.cdnUrl}"
                )
            }
        }

        result.onFailure { throwable ->
            logMessage("🌐 [Telegraph] ❌ Setup failed: ${throwable.message}")
            throwable.printStackTrace()
        }
    }

    private fun submitSignUp() {
        // A second tap while the job is active does nothing, so at most one sign-up request is in
        // flight.
        if (signUpJob?.isActive == true) return
        updateUi { clearInputHighlight() }

        val email = uiState.value.data.email.trim()
        logMessage("📝 Signup flow started")

        // Validation runs on the main path before any coroutine starts, so a bad email never
        // touches the VPN, network or geolocation.
        if (!EmailValidator.isValid(email)) {
            logMessage("❌ Invalid email format")
            updateUi { showInputHighlight() }
            postError(ResourceException(R.string.bad_email_format_error_message))
            return
        }

        signUpJob = launchOnDispatcher(
            dispatcher = Dispatchers.IO
        ) {
            logMessage("🔄 Updating UI to loading")
            clearError()

            // first() takes the current VPN status once rather than observing it.
            val vpnStatus = vpnFeature.state.first()
            logMessage("🛡 VPN status: $vpnStatus")

            if (vpnStatus !is AppStatus.Disconnected) {
                logMessage("🔌 Disconnecting VPN before signup")
                runCatching {
                    // Status is polled once a second, so about eight checks fit in the 8 s budget;
                    // on timeout the flow stops after logging and posting an error.
                    kotlinx.coroutines.withTimeout(8_000) {
                        vpnFeature.performAction(VpnAction.Disconnect)
                        // Polls until the VPN reports that it is disconnected.
                        var status = vpnFeature.state.first()
                        while (status !is AppStatus.Disconnected) {
                            kotlinx.coroutines.delay(1_000)
                            status = vpnFeature.state.first()
                        }
                    }
                }
                    .onFailure {
                        logMessage("❌ VPN disconnect failed: ${it.message}")
                        it.printStackTrace()
                        postError(ResourceException(R.string.sign_up_timeout_error_message))
                        return@launchOnDispatcher
                    }
                logMessage("✅ VPN disconnected")
            }

            val timeZone = geolocationFeature.countryTimeZones()
            logMessage("🕓 Timezone: $timeZone")

            setupTelegraph(timeZone)

            // The stored geolocation is read before the fetch so that it can serve as the fallback
            // below.
            val lastGeolocation = geolocationFeature.observeGeolocation().first()
            val lastIsoCode = lastGeolocation?.isoCode
            logMessage("Last isoCode from database = $lastIsoCode")
            // The stored code is used when fetching the geolocation fails or yields no code.
            val isoCode = runCatching {
                logMessage("🌍 Fetching geolocation with timeout = 8000ms")
                // A fetch that succeeds but yields no code also falls back to the
                // stored code.
                withTimeout(8_000) { geolocationFeature.fetchGeolocation()?.isoCode }
            }.onFailure {
                logMessage("⚠️ Failed to fetch geolocation: ${it.message}")
                logMessage("Try to receive last geolocation")
            }.getOrNull() ?: lastIsoCode

            // Aborts after logging and posting an error to the UI.
            if (isoCode == null) {
                logMessage("❌ No ISO country code found, aborting signup")
                postError(ResourceException(R.string.sign_up_network_error_message))
                return@launchOnDispatcher
            }

            logMessage("🌐 ISO country code: $isoCode")

            val signUpResult = runCatching {
                logMessage("📤 Calling authInteractor.signUp")
                // A separate 8 s limit applies to the sign-up call; a timeout here reaches
                // handleSignUpError like any other failure.
                withTimeout(8_000) { authInteractor.signUp(email, isoCode) }
            }

            signUpResult.onFailure {
                logMessage("❌ Signup failed: ${it.message}")
                handleSignUpError(it)
                return@launchOnDispatcher
            }

            // The TV flag is read from the current state at this point, so messaging data is
            // cleared and refreshed only off TV.
            val isOnTv = uiState.value.data.isOnTv
            if (!isOnTv) {
                logMessage("✅ Signup success, refreshing messaging")
                messagingFeature.removeAllData()
                messagingFeature.refreshFromStart(null)
            }

            // The sign-up call has already succeeded at this point, so a failure in this block
            // posts the raw exception rather than redirecting or highlighting the field.
            runCatching {
                logMessage("👤 Fetching account and setting protocol")
                accountFeature.syncAccount()
                val account = accountFeature.getAccount().first()
                // The premium flag is passed on as withAdConfig; the protocol switch runs in its
                // own coroutine and is not awaited here.
                publishVpnState(account != null && account.hasActivePremium())

                val currentConfig = vpnGlobalConfigFeature.observeGlobalConfig().first()
                // The stored config is changed only when one already exists; it takes whatever API
                // URL globalConfig holds after setupTelegraph, and the geolocation is copied with
                // isProtected cleared.
                if (currentConfig != null) {
                    val currentGeo = geolocationFeature.observeGeolocation().first()

                    vpnGlobalConfigFeature.updateGlobalConfig(
                        currentConfig.copy(
                            url = globalConfig.url,
                            geolocation = currentGeo?.copy(isProtected = false)
                        )
                    )
                }
                logMessage("🌐 Global config updated with geo info")
            }
                .onSuccess {
                    logMessage("🎉 Sign-up completed successfully, showing success sheet")
                    // The trimmed email is written back into the state together with the visible
                    // success sheet.
                    showContent { showSuccessSheet(email) }
                }
                .onFailure { exception ->
                    logMessage("❌ Failed to fetch/update account config: ${exception.message}")
                    postError(exception)
                }
        }
    }

    /**
     * Gathers time zones, the VPN config and the stored ISO code, then lets resolveVpnMode pick
     * the protocol; if no VPN config exists yet, it returns without switching.
     */
    private fun publishVpnState(withAdConfig: Boolean) {
        launchOnDispatcher(Dispatchers.IO) {
            val countryTimeZones = geolocationFeature.countryTimeZones()
            val vpnConfig = vpnConfigFeature.config.first() ?: return@launchOnDispatcher
            val currentGeoLocation = geolocationFeature.observeGeolocation().first()
            val mode = resolveVpnMode(
                countryTimeZones,
                vpnConfig,
                withAdConfig,
                currentGeoLocation?.isoCode
            )
            vpnProtocolFeature.switchProtocol(mode)
        }
    }

    companion object
}
