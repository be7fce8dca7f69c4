/*
 * Drives the account menu screen: it keeps an AccountScreenState that mirrors the latest account
 * from accountFeature, and turns each MenuEvent arriving in handleEvent into a state change, an
 * analytics event, a navigation command or a background job. Most jobs run through
 * launchOnDispatcher on IO and end in navigate, so screen changes leave as NavigationCommand
 * values. Logout takes two steps: SupportEvent shows the logout sheet for an account with a valid
 * email, and LogoutConfirmEvent then runs logoutSequence, which signs out, resets VPN config and
 * settings, clears stored data and dismisses the screen.
 */
package account.ui

import account.Account
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import app.config2.RemoteConfig
import settings.SettingsFeature
import app.feedbackapi.FeedbackView
import app.logging.Crashlytics as AnalyticsLogger
import app.logging.FileLogger
import app.messaging.api.MessagingFeature
import app.navigation.AppUrls
import app.navigation.AuthSuccessDestination
import app.navigation.NavigationRoutes
import app.share.ShareFeature
import viewstate.AboutStateHolder
import app.subscription.SubscriptionsService
import viewmodel2.StateViewModel
import vpnfeatures.VpnProtocolFeature
import app.vpn.SetNearestPublicServerUseCase
import vpnfeatures.VpnConfigFeature
import vpnfeatures.VpnFeature
import vpnfeatures.VpnGlobalConfigFeature
import app.webdata.AccountFeature
import app.webdata.WebDataCleaner
import ads.loader.AuthGateway
import com.brivofen.globalconfig.build.FlavorBuildType
import com.brivofen.viewmodel.NavigationCommand
import geolocation.GeolocationFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import model2.AppStatus

/**
 * The initial state is already Loaded with an empty AccountScreenState, so the screen can render
 * before any account arrives; provideAccount fills the account in later.
 */
class MenuViewModel(
    private val appContext: Context,
    private val globalConfig: RemoteConfig,
    private val feedbackFeature: FeedbackView,
    private val accountFeature: AccountFeature,
    private val shareFeature: ShareFeature,
    private val vpnFeature: VpnFeature,
    private val setNearestPublicServerUseCase: SetNearestPublicServerUseCase,
    private val vpnGlobalConfigFeature: VpnGlobalConfigFeature,
    private val vpnProtocolFeature: VpnProtocolFeature,
    private val geolocationFeature: GeolocationFeature,
    private val vpnConfigFeature: VpnConfigFeature,
    private val authInteractor: AuthGateway,
    private val messagingFeature: MessagingFeature,
    private val settingsFeature: SettingsFeature,
    private val subscriptionsService: SubscriptionsService,
    private val clearCookieUseCase: WebDataCleaner
) : StateViewModel<AccountScreenState, MenuEvent>(AboutStateHolder.Loaded(AccountScreenState())) {

    /**
     * Only toggles logoutSheetVisibility; checkAccountAndNavigate uses it to show the logout
     * sheet, and hideLogoutSheet closes it.
     */
    private fun AccountScreenState.showLogoutSheet() = copy(logoutSheetVisibility = true)
    private fun AccountScreenState.hideLogoutSheet() = copy(logoutSheetVisibility = false)
    /**
     * isOnTv is copied from LogoutResultEvent.value, and logoutSequence reads it to decide whether
     * messaging data is wiped.
     */
    private fun AccountScreenState.setIsOnTv(event: MenuEvent.LogoutResultEvent) = copy(isOnTv = event.value)
    /**
     * isPremium comes from hasActivePremium, while hasSubscription is true whenever
     * subscriptionOfferAccessMonth is non-null, whatever its value.
     */
    private fun AccountScreenState.setAccount(account: Account) = copy(
        account = AccountUiEntity(
            id = account.id,
            backendId = account.backendId,
            email = account.email,
            daysLeft = account.daysLeft,
            type = account.type,
            endsAt = account.endsAt,
            subscriptionOfferAccessMonth = account.subscriptionOfferAccessMonth,
            subscriptionGatewayKey = account.subscriptionGatewayKey
        ),
        isPremium = account.hasActivePremium(),
        hasSubscription = account.subscriptionOfferAccessMonth != null
    )

    /**
     * Collects accounts for the life of viewModelScope: distinctUntilChanged skips an account
     * equal to the previous one, flowOn runs the upstream on IO, and catch posts any upstream
     * failure as an error, after which this collection ends for good.
     */
    init {
        accountFeature.getAccount()
            .distinctUntilChanged()
            .onEach(::provideAccount)
            .catch { postError(it) }
            .flowOn(Dispatchers.IO)
            .launchIn(viewModelScope)
    }

    /**
     * A null account leaves the last shown account in place instead of clearing it.
     */
    private fun provideAccount(account: Account?) {
        account ?: return
        updateStateVariant {
            it.setAccount(account)
        }
    }

    /**
     * An account with a valid email gets the confirm sheet; a missing account, or one flagged
     * isEmailInvalid, goes straight home.
     */
    private fun checkAccountAndNavigate() {
        val acc = state.value.content.account

        if (acc != null && !acc.isEmailInvalid) {
            updateStateVariant { current ->
                current.showLogoutSheet()
            }
        } else {
            navigateHome()
        }
    }

    private suspend fun clearBrowserData() {

        withContext(Dispatchers.Main) {
            clearCookieUseCase.clearBrowserData()
        }
    }


    private fun hideLogoutSheet() = updateStateVariant { current ->
        current.hideLogoutSheet()
    }

    private suspend fun logoutAccount() = accountFeature.logout()

    private suspend fun selectNearestServerIfIdle() {
        // Already Connected means nothing to do. Connecting is left alone so the server is not
        // changed under a starting connection; any other status selects the nearest public server.
        val status = vpnFeature.state.first()

        if (status is AppStatus.Connected) return
        if (vpnFeature.state.first() !is AppStatus.Connecting) setNearestPublicServerUseCase.execute()
    }

    // Resets the global VPN config to what the given account (or no account) is entitled to.
    private suspend fun resetGlobalConfig(account: Account?) {
        // Only the first emitted config is used; a null config skips the update, but the protocol
        // refresh and the autoReconnect reset below still run.
        val config = vpnGlobalConfigFeature.observeGlobalConfig().first()

        config?.also {
            // With a null account, isPremium is false, exclusions become an empty set and token is
            // null; with an account, exclusions and token are kept and isPremium follows
            // hasActivePremium.
            val isPremium = account != null && account.hasActivePremium()
            val excludeList = account?.let { config.exclusions } ?: HashSet()
            val token = account?.let { config.token }
            val updatedConfig = config.copy(token = token, exclusions = excludeList, isPremium = isPremium)
            vpnGlobalConfigFeature.updateGlobalConfig(updatedConfig)
        }

        // refreshVpnSettings launches its own coroutine, so this call returns before the protocol
        // switch is done.
        refreshVpnSettings(false)
        val settings = settingsFeature.observeStoredSettings().first()
        if (settings != null) {
            val updatedSettings = settings.copy(autoReconnect = false)
            settingsFeature.saveSettings(updatedSettings)
        }
    }

    /**
     * The nearest public server is picked before the Home route is sent, both on the same IO
     * coroutine.
     */
    private fun navigateHome() = launchOnDispatcher(Dispatchers.IO) {
        selectNearestServerIfIdle()

        navigate(NavigationCommand.Route(NavigationRoutes.destinationRoute(AuthSuccessDestination.Home)))
    }

    private fun openRating() {
        // Store flavors each get their own rating command; any other flavor opens the account URL
        // built for the current country.
        when (globalConfig.buildParams.flavorBuildType) {
            FlavorBuildType.PLAY_MARKET -> navigate(NavigationCommand.RateOnPlayMarket)
            FlavorBuildType.AMAZON -> navigate(NavigationCommand.RateOnAmazon)
            FlavorBuildType.HUAWEI -> navigate(NavigationCommand.RateOnHuawei)
            else -> openConfigLink()
        }
    }

    private fun openConfigLink() = launchOnDispatcher(Dispatchers.IO) {
        // Without a known country ISO code, nothing is opened.
        val iso = geolocationFeature.observeGeolocation().first()?.isoCode ?: return@launchOnDispatcher
        navigate(NavigationCommand.Route(NavigationRoutes.externalWebRoute(AppUrls.getAccountUrl(appContext, iso))))
    }

    private fun openOrderPage(email: String) = launchOnDispatcher(Dispatchers.IO) {
        // Uses the language of the first configured locale.
        val currentLocale: String = appContext.resources.configuration.locales.get(0).language ?: return@launchOnDispatcher

        navigate(NavigationCommand.Route(NavigationRoutes.externalWebRoute(AppUrls.getOrderUrl(appContext, currentLocale) + if (email.isEmpty()) "" else {
            "?email=${URLEncoder.encode(email, StandardCharsets.UTF_8.toString())}"
        })))
    }

    /**
     * The steps run in order on one IO coroutine. The sheet closes and errors clear first, then
     * come sign-out, the config reset to the no-account state, server reselection and account
     * logout. Messaging data is wiped unless isOnTv, then browser data, split tunneling and
     * subscriptions follow, and the screen is dismissed last. An exception in any step stops every
     * step after it, the dismiss included.
     */
    private fun logoutSequence() = launchOnDispatcher(Dispatchers.IO) {
        hideLogoutSheet()
        clearError()
        authInteractor.signOut()
        resetGlobalConfig(null)
        selectNearestServerIfIdle()
        setNearestPublicServerUseCase.execute()
        logoutAccount()

        if (!state.value.content.isOnTv) {
            messagingFeature.removeAllData()
            messagingFeature.refreshFromStart(null)
        }

        // Browser data is cleared on Main inside clearBrowserData, because this coroutine runs on
        // IO.
        clearBrowserData()
        settingsFeature.observeStoredSettings().first()?.let { settings ->
            settingsFeature.saveSettings(settings.copy(splitTunnel = false))
        }
        subscriptionsService.syncSubscriptions()

        updateContent { it }
        navigate(NavigationCommand.Dismiss)
    }

    private fun openSubscriptionScreen() {
        navigate(NavigationCommand.Route("subscription_screen_route"))
    }

    private fun shareLogs() = launchOnDispatcher(Dispatchers.IO) {
        // When there is no log file, or it does not exist, nothing is shared and no error is
        // posted.
        val logFile = FileLogger.logFile
        if (logFile?.exists() == true) try {
            // The authority is packageName.fileprovider; if no such provider covers the file,
            // getUriForFile throws, and the catch below posts the error.
            val logUri = FileProvider.getUriForFile(appContext, "${appContext.packageName}.fileprovider", logFile)
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_STREAM, logUri)
                putExtra(Intent.EXTRA_SUBJECT, "Example App Logs")
                // The read grant lets the receiving app open the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            navigate(NavigationCommand.ShareIntent(shareIntent))
        } catch (t: Throwable) {
            postError(t)
        }
    }

    private fun shareReferral() = launchOnDispatcher(Dispatchers.IO) {
        val iso = geolocationFeature.observeGeolocation().first()?.isoCode ?: return@launchOnDispatcher
        shareFeature.share(iso)
    }

    /**
     * The flag goes to resolveVpnMode together with the country time zones, the VPN config and the
     * current country code; a null config skips the protocol switch.
     */
    private fun refreshVpnSettings(flag: Boolean) {
        launchOnDispatcher(Dispatchers.IO) {
            val timeZones = geolocationFeature.countryTimeZones()
            val config = vpnConfigFeature.config.first() ?: return@launchOnDispatcher
            val geolocation = geolocationFeature.observeGeolocation().first()
            val mode = resolveVpnMode(timeZones, config, flag, geolocation?.isoCode)
            vpnProtocolFeature.switchProtocol(mode)
        }
    }

    /**
     * First tries the URL from getFeedbackTitle, pinned to the com.android.vending package. If no
     * activity handles it, it retries unpinned with getReasonText, adding showAllReviews=true on
     * the PLAY_MARKET flavor. NEW_TASK is required because a non-Activity context starts these
     * activities.
     */
    private fun openAppStore(context: Context) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(feedbackFeature.getFeedbackTitle())).apply {
                setPackage("com.android.vending")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(feedbackFeature.getReasonText() + if (globalConfig.buildParams.flavorBuildType == FlavorBuildType.PLAY_MARKET) "&showAllReviews=true" else ""))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * Each MenuEvent maps to exactly one action; the two premium_upgrade_click logs differ only in
     * ButtonName.
     */
    public override fun handleEvent(event: MenuEvent) {

        when (event) {
            MenuEvent.LogoutConfirmEvent -> logoutSequence()
            MenuEvent.LogoutEvent -> hideLogoutSheet()
            MenuEvent.ProfileEvent -> openRating()
            MenuEvent.SettingsEvent -> {
                AnalyticsLogger.logEvent(
                    "premium_upgrade_click",
                    mapOf(
                        "ScreenName" to "menu_screen",
                        "Action" to "premium_upgrade",
                        "ButtonName" to "get_premium_button"
                    )
                )
                // FREE_APK opens the web order page with no email; other flavors open the in-app
                // subscription screen.
                when (globalConfig.buildParams.flavorBuildType) {
                    FlavorBuildType.FREE_APK -> openOrderPage("")
                    else -> openSubscriptionScreen()
                }
            }

            MenuEvent.HelpEvent -> {
                AnalyticsLogger.logEvent(
                    "premium_upgrade_click",
                    mapOf(
                        "ScreenName" to "menu_screen",
                        "Action" to "premium_upgrade",
                        "ButtonName" to "subscription_plan_button"
                    )
                )
                openSubscriptionScreen()
            }

            MenuEvent.ShareEvent -> shareLogs()
            // Back sends the result pair menu_collapsed to true through navigation.
            MenuEvent.BackEvent -> navigate(NavigationCommand.SetResult("menu_collapsed" to true))
            MenuEvent.CancelEvent -> navigate(NavigationCommand.Cancel)
            MenuEvent.SupportEvent -> checkAccountAndNavigate()
            MenuEvent.PrivacyEvent -> openAppStore(appContext)
            is MenuEvent.RateEvent -> shareReferral()
            is MenuEvent.TextEvent -> openOrderPage(event.text)
            is MenuEvent.NamedTextEvent -> navigate(NavigationCommand.Route(event.route))
            is MenuEvent.LogoutResultEvent -> updateStateVariant { it.setIsOnTv(event) }
        }
    }
}
