/*
 * Runs the splash screen. On each start it checks that the policy was accepted. It then launches
 * two coroutines side by side: one runs the init sequence (account sync, messaging token,
 * geolocation, start-up pop-up, server config) and ends by navigating to home or to the proxy
 * route, and the other loads an app-open ad. Two collectors tied to the lifecycle feed purchase
 * results and subscription statuses into the screen state. UI events from handleEvent either
 * change that state or navigate. The isOnTv flag and the stored subscriptionId are shared by the
 * init steps, the event handler and the purchase callbacks.
 */
package app.splash

import ads.AdsRouter
import android.content.Intent
import android.net.Uri
import app.config2.RemoteConfig
import app.navigation.AuthSuccessDestination
import app.navigation.NavigationRoutes
import app.feedback4.FeedbackReasonRepository
import app.logging.Crashlytics as AppLogger
import app.messaging.api.MessagingFeature
import app.subscription.SubscriptionsService
import app.webdata.AccountFeature
import com.brivofen.globalconfig.utils.Encryptor
import com.brivofen.viewmodel.NavigationCommand
import geo.CountryTimeZones
import geolocation.GeolocationFeature
import data.entity.AppException
import navigation.SplashNavigationEvent
import model2.Geolocation
import model2.ProductFlavor
import model2.VpnGlobalConfig
import payment.PurchaseError
import payment.TransactionData
import vpnfeatures.VpnGlobalConfigFeature
import model2.VpnSettings
import viewmodel2.StateViewModel
import viewstate.AboutStateHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import app.popup2.PolicyGate
import app.popup2.PopupUseCase
import popup.Popup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import io.ktor.http.URLBuilder
import io.ktor.http.appendPathSegments

/**
 * Screen state is read from uiState.value.data as a ScreenState and changed only through updateUi
 * copies, so every step and callback below sees the latest copy at the moment it reads it.
 */
class SplashViewModel(
    private val messagingFeature: MessagingFeature,
    private val accountFeature: AccountFeature,
    private val feedbackReasonRepository: FeedbackReasonRepository,
    private val purchaseRepository: PurchaseRepository,
    private val geolocationFeature: GeolocationFeature,
    private val router: AdsRouter,
    private val subscriptionsService: SubscriptionsService,
    private val vpnGlobalConfigFeature: VpnGlobalConfigFeature,
    private val popupUseCase: PopupUseCase,
    private val remoteConfig: RemoteConfig,
    private val policyGate: PolicyGate,
) : StateViewModel<ScreenState, ScreenEvent>(AboutStateHolder.Content(ScreenState())) {

    /**
     * With no replay, a collector receives only events sent after it subscribes; the public flow
     * below maps each event to its route and a null event to an empty string.
     */
    private val _navigationTargetStateFlow = MutableSharedFlow<SplashNavigationEvent?>()
    val navigationTargetStateFlow: Flow<String> = _navigationTargetStateFlow.map { it?.route ?: "" }

    /**
     * combine waits until both flows have emitted once, then recomputes on every emission of
     * either; e.g. items with ids a, b, a and the flag on give {a, b}, while the flag off gives an
     * empty set whatever the list holds.
     */
    fun selectedKeys(items: Flow<List<AppException>>, preferences: Flow<VpnSettings>): Flow<Set<String>> =
        combine(items, preferences) { list, prefs ->
            if (prefs.isRalleVelEnabled) {
                list.map { it.id }.toSet()
            } else {
                // Nothing is selected while the preference is off
                HashSet()
            }
        }

    /**
     * skipUserStateFetch only skips fetchUserState. Every later step still runs.
     */
    fun runAppInitCoroutine(skipUserStateFetch: Boolean) {
        viewModelScope.launch {
            if (!skipUserStateFetch) {
                fetchUserState()
            }

            logMessage("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 STEP 16 \u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
            logMessage("🔹 REFRESH MESSAGING TOKEN")
            val tokenRefreshStart = System.currentTimeMillis()
            // isOnTv is set by the UpdateIsOnTv event; until that event is handled this reads the
            // initial ScreenState value, so the event must arrive before onScreenStarted for TV
            // skipping to apply.
            val isOnTv = uiState.value.data.isOnTv
            if (!isOnTv) {
                messagingFeature.refreshFromStart(null)
            } else {
                logMessage("⛔ Skipped by reason: Not available for TV")
            }
            logMessage("✅ REFRESH MESSAGING TOKEN completed in ${System.currentTimeMillis() - tokenRefreshStart}ms")

            logMessage("\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501 STEP 17 \u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501")
            val stepName = "NAVIGATE TO HOME"
            logMessage("🔹 $stepName")
            val navigateStart = System.currentTimeMillis()
            // The caller's location, which the pop-ups, the server config and the screens read from its cache.
            runCatching { geolocationFeature.fetchGeolocation() }
            // A due pop-up holds the splash: its button opens its link, and the screen's next start goes on to home.
            popupUseCase.resolvePopupTranslation(feedbackReasonRepository.getStartAppCount() == 0, Popup.Trigger.APP_START)
                ?.let { updateUi { copy(popup = AlertPopup(it.title, it.description, it.buttonText, it.buttonUrl)) }; return@launch }
            // Reached only when no pop-up was due: the count goes from 0 to 1 after the first pass
            // that gets this far.
            feedbackReasonRepository.setStartAppCount(feedbackReasonRepository.getStartAppCount() + 1)

            // The country is not resolved on TV
            val countryCode = if (uiState.value.data.isOnTv) {
                null
            } else {
                geolocationFeature.getCountry()
            }

            // Only this country code takes the proxy home route; every other value goes through
            // applyServerConfig, which does its own navigation.
            if (countryCode == CountryTimeZones.RU) {
                navigate(NavigationCommand.ToRoute("/home_proxy_screen_route"))
            } else {
                // Each flow supplies only its first value and an empty flow gives null, so a
                // missing account counts as not premium and a missing cached location is passed on
                // as null.
                val account = accountFeature.getAccount().firstOrNull()
                val cachedLoc = geolocationFeature.observeGeolocation().firstOrNull()
                val isPremium = account?.hasActivePremium() == true
                this@SplashViewModel.applyServerConfig(cachedLoc, isPremium)
            }

            logMessage("✅ $stepName completed in ${System.currentTimeMillis() - navigateStart}ms")
            logMessage("🎉 [Init] ✅ APP INITIALIZATION COMPLETED SUCCESSFULLY")
        }
    }

    fun runOpenAdCoroutine(skipOpenAd: Boolean) {
        viewModelScope.launch {
            launch {
                if (!skipOpenAd) {
                    logMessage("🔷 [AdFlow] ⏳ Loading OpenAppAd...")
                    // The timeout handed to the router comes from purchaseRepository; when
                    // skipOpenAd is true no ad is requested at all.
                    router.loadOpenAppAd(purchaseRepository.openAdTimeout())
                    logMessage("🔷 [AdFlow] ✅ OpenAppAd loaded (if conditions passed)")
                }
            }
            router.destroy()
        }
    }

    fun runLifecycleStartCoroutine(lifecycle: Lifecycle) {
        viewModelScope.launch {
            // Collection runs only while the lifecycle is at least STARTED; it is cancelled on
            // stop and restarted on the next start. flowOn moves upstream work to IO, and catch
            // hands an upstream error to onError, which ends collection until the next start.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                subscriptionsService.purchaseUpdates()
                    .flowOn(Dispatchers.IO)
                    .catch { e -> onError(e) }
                    .collect {
                        applyPurchase(it)
                        // Called after every emission, including null ones that applyPurchase
                        // ignores.
                        subscriptionsService.onPurchaseHandled()
                    }
            }
        }
    }

    fun runLifecycleTokenCoroutine(lifecycle: Lifecycle) {
        viewModelScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // distinctUntilChanged drops a status equal to the one before it, so a repeated
                // error does not reopen the dialog within one STARTED period;
                // onSubscriptionStatusHandled runs only for statuses that pass this filter.
                subscriptionsService.subscriptionStatuses()
                    .distinctUntilChanged()
                    .flowOn(Dispatchers.IO)
                    .catch { e -> onError(e) }
                    .collect {
                        handlePurchaseError(it)
                        subscriptionsService.onSubscriptionStatusHandled()
                    }
            }
        }
    }

    /**
     * Runs on every start of the screen: the init steps, then the app-open ad. On TV the user
     * state fetch and the ad are skipped. Until the privacy policy is accepted the consent screen
     * comes first and no step runs.
     */
    fun onScreenStarted() {
        // The early return means neither coroutine is launched until the policy is accepted.
        if (!policyGate.isPolicyAccepted()) return navigate(NavigationCommand.ClearAndNavigate("policy_screen_route"))
        val isOnTv = uiState.value.data.isOnTv
        // Both calls read the same isOnTv value, so TV skips the account sync and the ad together;
        // the two coroutines then run with no ordering between them.
        runAppInitCoroutine(skipUserStateFetch = isOnTv)
        runOpenAdCoroutine(skipOpenAd = isOnTv)
    }

    /**
     * Events not listed fall to the else branch and are ignored.
     */
    override fun handleEvent(event: ScreenEvent) {
        when (event) {
            is ScreenEvent.UpdateIsOnTv -> updateUi { copy(isOnTv = event.isOnTv) }
            ScreenEvent.AnimationStartFinished -> updateUi { copy(animation = ScreenState.AnimationPhase.End) }
            ScreenEvent.Close -> navigate(NavigationCommand.Finish)
            ScreenEvent.ContinueWithoutAuthorization -> updateUi { copy(tokenExpiredVisibility = false) }
            // Both continue events dismiss the token-expired dialog; this one also opens sign-in
            // with the stored email and Home as the destination after success.
            ScreenEvent.ContinueToAuthorization -> {
                updateUi { copy(tokenExpiredVisibility = false) }
                val email = uiState.value.data.email
                navigate(NavigationCommand.Navigate(NavigationRoutes.signInScreenRoute(AuthSuccessDestination.Home, email)))
            }
            ScreenEvent.OnContinueWithAds -> updateUi { copy(premiumBenefitsSheetVisibility = false) }
            is ScreenEvent.OnPurchaseButtonClick -> purchase(event.id)
            // Closes the retry dialog and repeats the purchase for the offer last stored by
            // purchase or applyPurchase; when no id is stored, only the dialog closes.
            ScreenEvent.VerifyFailedTransactionsIfNeeded -> {
                updateUi { copy(shouldShowVerificationFailureDialog = false) }
                uiState.value.data.subscriptionId.takeIf { it.isNotEmpty() }?.let { purchase(it) }
            }
            is ScreenEvent.OpenUrl -> event.url?.let {
                navigate(NavigationCommand.External(Intent(Intent.ACTION_VIEW, Uri.parse(it))))
            }
            else -> Unit
        }
    }

    /**
     * Brings the stored account up to date with the backend.
     */
    private suspend fun fetchUserState() {
        logMessage("🔹 FETCH USER STATE")
        val t = System.currentTimeMillis()
        // Any Exception from the sync goes to onError and init carries on; the timing line is
        // logged either way.
        try {
            accountFeature.syncAccount()
        } catch (e: Exception) {
            onError(e)
        }
        logMessage("✅ FETCH USER STATE completed in ${System.currentTimeMillis() - t}ms")
    }

    /**
     * Gives the engine's global config the location and premium state, then leaves the splash for
     * home.
     */
    private suspend fun applyServerConfig(geolocation: Geolocation?, isPremium: Boolean) {
        logMessage("🔹 Geo: ${geolocation?.isoCode}, premium: $isPremium")
        // On the first start there is no row yet: it is made from the app's own settings (the
        // connection-config route joined to the base URL); fields the app has no value for stay
        // empty; the engine's services are the Planet flavour's.
        val config = vpnGlobalConfigFeature.observeGlobalConfig().firstOrNull() ?: VpnGlobalConfig(
            appName = "", url = remoteConfig.url, encryptionKey = remoteConfig.creepyConnectionConfig,
            versionName = remoteConfig.buildParams.versionName,
            configUrl = URLBuilder(remoteConfig.url).appendPathSegments(Encryptor.fetchNodeServerRoute()).buildString(), v2rayUrl = "", xrayUrl = "",
            geolocation = null, token = null, exclusions = null, isPremium = false, preset = ProductFlavor.Planet,
        )
        // copy overwrites only geolocation and isPremium, so a stored row keeps its other fields
        // while these two reflect this start; e.g. a stored row with isPremium true is written
        // back as false when the account has no active premium.
        vpnGlobalConfigFeature.updateGlobalConfig(config.copy(geolocation = geolocation, isPremium = isPremium))
        navigate(NavigationCommand.ClearAndNavigate("home_screen_route/splash_screen_route"))
    }

    /** Places an order for the chosen offer; the result comes back through the service's flows. */
    private fun purchase(offerId: String) {
        // Stored before the order is placed so that a later VerifyFailedTransactionsIfNeeded can
        // retry the same offer.
        updateUi { copy(subscriptionId = offerId) }
        viewModelScope.launch { subscriptionsService.purchase(offerId) }
    }

    /** A placed order is kept in the state and the no-ads sheet closes. */
    private fun applyPurchase(purchase: TransactionData?) {
        // Null fields fall back: a null token gives an empty orderId, a null productId keeps the
        // previous subscriptionId, and a null recurring counts as false.
        if (purchase == null) return
        updateUi {
            copy(
                orderId = purchase.token.orEmpty(),
                subscriptionId = purchase.productId ?: subscriptionId,
                isRecurring = purchase.recurring == true,
                premiumBenefitsSheetVisibility = false,
            )
        }
    }

    /** A purchase that did not go through asks whether to try it again. */
    private fun handlePurchaseError(error: PurchaseError?) {
        // A null status leaves the dialog as it is; only VerifyFailedTransactionsIfNeeded hides it
        // again.
        if (error != null) {
            updateUi { copy(shouldShowVerificationFailureDialog = true) }
        }
    }

    private fun logMessage(message: String) {
        // Every progress line goes out at debug level under the one tag SplashViewModel.
        AppLogger.logDebug("SplashViewModel", message)
    }
}
