/*
 * Drives the servers screen: it loads and orders the server list, filters it by a debounced search
 * query, tracks the account's premium status and email, and routes purchases, rewarded ads and web
 * pages. The init block starts several independent collectors and IO jobs that all write into one
 * State through updateStateVariant, so the order in which they finish is not fixed. UI actions
 * arrive as ServersEvent values through handleEvent, which logs analytics and dispatches to
 * private handlers. Purchases take one of two paths chosen by flavorBuildType: FREE_APK opens
 * payment pages in a web view, while other flavors buy through SubscriptionsService and then wait
 * for its success or error flows.
 */
package app.servers.ui

import account.Account
import ads.core.RewardedInterstitialController
import ads.core.RewardedInterstitialGate
import ads.core.TimerAction
import app.logging.Crashlytics as AnalyticsLogger
import android.content.Context
import androidx.lifecycle.viewModelScope
import app.config2.RemoteConfig
import app.mapping.ui.toUiItems
import app.mapping2.ConfigMapper
import app.navigation.AppUrls
import app.navigation.NavigationRoutes
import auth.AuthFeature
import repository.ConfigRepository
import geolocation.GeolocationFeature
import app.server.Server
import app.server.ServerFeature
import vpnfeatures.VpnConfigFeature
import vpnfeatures.VpnFeature
import vpnfeatures.VpnGlobalConfigFeature
import vpnfeatures.VpnProtocolFeature
import app.noads.ui.SubscriptionDataUiEntity
import app.subscription.SubscriptionUseCase
import ui.utils.moveToFront
import app.webdata.AccountFeature
import com.brivofen.globalconfig.build.FlavorBuildType
import com.brivofen.viewmodel.NavigationCommand
import geo.CountryTimeZones as Country
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.collections.immutable.toImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import payment.PurchaseError
import payment.TransactionData
import storage.PreferencesStorage
import viewstate.AboutStateHolder as ScreenState
import app.subscription.SubscriptionsService
import app.servers.ui.UiCategory as ServerCategory
import viewmodel2.SharedViewModel
import viewmodel2.StateViewModel
import app.navigation2.EmailValidator.isValidEmail

/**
 * Starts in the Content variant with a default State, so every updateStateVariant call below
 * copies that State rather than replacing the screen variant.
 */
@OptIn(FlowPreview::class)
class ServersViewModel(
    private val appContext: Context,
    private val globalConfig: RemoteConfig,
    private val serverFeature: ServerFeature,
    private val geolocationFeature: GeolocationFeature,
    private val accountFeature: AccountFeature,
    private val subscriptionsService: SubscriptionsService,
    private val subscriptionInteractor: SubscriptionUseCase,
    private val vpnConfigFeature: VpnConfigFeature,
    private val vpnFeature: VpnFeature,
    private val vpnProtocolFeature: VpnProtocolFeature,
    private val vpnGlobalConfigFeature: VpnGlobalConfigFeature,
    private val authFeature: AuthFeature,
    private val sharedViewModel: SharedViewModel,
    private val checkIsAbleToShowExtraTimeSheetUseCase: RewardedInterstitialGate,
    private val configRepository: ConfigRepository,
    private val advertisementFeature: RewardedInterstitialController,
    private val preferencesStorage: PreferencesStorage,
) : StateViewModel<State, ServersEvent>(
    ScreenState.Content(State())
) {

    init {
        // The flavor is copied into state first, so the UI can tell the build type apart before
        // any async work finishes.
        updateStateVariant { it.copy(flavorBuildType = globalConfig.buildParams.flavorBuildType) }
        // Preloads a rewarded ad so that showRewardedAd has one ready; showRewardedAd loads the
        // next one after each show.
        launch(Dispatchers.IO) { advertisementFeature.loadRewarded() }

        // Loads servers once with the first account value; a null account counts as not premium.
        launch(Dispatchers.IO) {
            val country = geolocationFeature.getCountry()
            val account = accountFeature.getAccount().firstOrNull()
            val hasPremium = account != null && account.hasActivePremium()
            serverFeature.loadServers(country, hasPremium, false)

            // The banner shows only for non-premium users outside Russia or Oman; an unknown
            // country counts as outside. Example: country null and hasPremium false gives true,
            // while a country where isRussiaOrOman is true gives false.
            updateStateVariant { state ->
                state.copy(showUpgradeBanner = (country == null || !country.isRussiaOrOman()) && !hasPremium)
            }
        }

        // hasPremium is updated on every emission, but emissions equal to the previous one are
        // dropped before the email is written.
        accountFeature.getAccount()
            .flowOn(Dispatchers.IO)
            .onEach(::onPremiumStatusChanged)
            .distinctUntilChanged()
            .onEach(::onEmailChanged)
            .catch { handleError(it) }
            .launchIn(viewModelScope)

        // NODE builds collect nodeServers and every other flavor collects servers. In the second
        // chain flowOn sits after onServersLoaded, so onStart and onServersLoaded run on IO, while
        // hideLoading runs in the collector's context.
        launch(Dispatchers.IO) {
            if (globalConfig.buildParams.flavorBuildType == FlavorBuildType.NODE) {
                serverFeature.nodeServers
                    .flowOn(Dispatchers.IO)
                    .onStart { showLoading() }
                    .onEach(::onServersLoaded)
                    .onEach { hideLoading { state -> state } }
                    .catch { handleError(it) }
                    .launchIn(viewModelScope)
            } else {
                serverFeature.servers
                    .onStart { showLoading() }
                    .onEach(::onServersLoaded)
                    .flowOn(Dispatchers.IO)
                    .onEach { hideLoading { state -> state } }
                    .catch { handleError(it) }
                    .launchIn(viewModelScope)
            }
        }

        // Re-filter the server list once the search query has settled
        uiState
            .map { it.data.query }
            .distinctUntilChanged()
            .debounce(500L)
            .onEach { filterServers() }
            .launchIn(viewModelScope)

        // After a handled success the service's stored success is cleared, and an error in the
        // chain is passed to handleError.
        subscriptionsService.purchaseSuccessFlow
            .flowOn(Dispatchers.IO)
            .onEach { transaction ->
                onPurchaseSuccess(transaction)
                subscriptionsService.clearPurchaseSuccess()
            }
            .catch { handleError(it) }
            .launchIn(viewModelScope)

        // Works like the success chain: the error is shown, then cleared in the service.
        subscriptionsService.purchaseErrorFlow
            .flowOn(Dispatchers.IO)
            .onEach { error ->
                onPurchaseError(error)
                subscriptionsService.clearPurchaseError()
            }
            .catch { handleError(it) }
            .launchIn(viewModelScope)

        // Store products are mapped and split into offers by onSubscriptionsLoaded;
        // refreshSubscriptions below is what makes this flow emit for non-FREE_APK builds.
        subscriptionsService.productsFlow
            .onEach { products -> onSubscriptionsLoaded(ConfigMapper.toModels(products)) }
            .catch { handleError(it) }
            .launchIn(viewModelScope)

        // FREE_APK reads plans directly from the interactor; other flavors only request a refresh
        // and receive the result through productsFlow.
        launch(Dispatchers.IO) {
            when (globalConfig.buildParams.flavorBuildType) {
                FlavorBuildType.FREE_APK ->
                    onSubscriptionsLoaded(ConfigMapper.toModels(subscriptionInteractor.getSubscriptions()))
                else -> subscriptionsService.refreshSubscriptions()
            }
        }
    }

    private fun onPremiumStatusChanged(account: Account?) {
        // A null account or a lapsed premium both give false.
        updateStateVariant { it.copy(hasPremium = account?.hasActivePremium() == true) }
    }

    private fun onEmailChanged(account: Account?) {
        // A null account or a null email is stored as an empty string, so later checks never see
        // null.
        updateStateVariant { it.copy(email = account?.email ?: "") }
    }

    /**
     * Both branches navigate or hand off to the store; neither returns a result to the caller.
     */
    private fun purchaseSubscription(productId: String, locale: String) {
        launch(Dispatchers.IO) {
            when (globalConfig.buildParams.flavorBuildType) {
                FlavorBuildType.FREE_APK -> {
                    // The email is trimmed, so a value of only spaces counts as empty and sends
                    // the user to the plain pricing page.
                    val email = uiState.value.data.email.trim()
                    if (email.length == 0) {
                        openPricingPage("")
                        return@launch
                    }
                    val encodedEmail = URLEncoder.encode(email, StandardCharsets.UTF_8.toString())
                    // Without a geolocation ISO code the purchase stops silently.
                    val isoCode = geolocationFeature.observeGeolocation().firstOrNull()?.isoCode ?: return@launch

                    val paymentUrl = subscriptionInteractor.addSubscription(productId, locale, isoCode, encodedEmail)
                    navigate(
                        NavigationCommand.NavigateToRoute(
                            NavigationRoutes.webViewRoute(paymentUrl.url, paymentUrl.redirectUrl)
                        )
                    )
                    hideLoading { state -> state }
                }

                else -> {
                    // Loading stays visible until onPurchaseSuccess or onPurchaseError hides it,
                    // unless the product lookup fails first.
                    showLoading()
                    val product = subscriptionsService.findProduct(productId)
                    if (product == null) {
                        hideLoading { state -> state }
                        return@launch
                    }

                    // The order id stays "" unless the email passes isValidEmail. Order id, product id
                    // and recurring flag are written to state before purchase() starts.
                    var orderId = ""
                    if (isValidEmail(uiState.value.data.email)) {
                        orderId = subscriptionInteractor.setAutoRenew(product.id, product.isRecurring).toString()
                    }

                    updateStateVariant { state ->
                        state.copy(
                            orderId = orderId,
                            subscriptionId = product.id,
                            isRecurring = product.isRecurring
                        )
                    }
                    subscriptionsService.purchase(productId)
                }
            }
        }
    }

    /**
     * Runs on IO for each new server list. It reads hasPremium from state, as set by the account
     * flow, and the country from geolocation.
     */
    private fun onServersLoaded(servers: List<Server>) {
        launch(Dispatchers.IO) {
            val country = geolocationFeature.getCountry()
            val hasPremium = uiState.value.data.hasPremium
            val orderedTitles = listOf(
                "Netherlands - Free",
                "Germany - Free",
                "USA New York - Free",
                "USA Portland - Free",
                "United Kingdom - Free",
                "France - Free"
            )

            // For a country where isRussiaOrOman is true, the server with id 0 is dropped. A
            // premium user in Country.OM sees only Premium-type servers. sortedBy is stable:
            // listed titles come first in list order (for example "Germany - Free" has key 1), and
            // every unlisted title gets Int.MAX_VALUE, so unlisted servers keep their relative
            // order after them. moveToFront is then applied with the id-0 predicate.
            val items = servers.toUiItems()
                .filterNot { server -> country != null && country.isRussiaOrOman() && server.id == 0 }
                .filterNot { server ->
                    hasPremium && country == Country.OM && server.type != ServerType.Premium
                }
                .sortedBy { server ->
                    orderedTitles.indexOf(server.text).takeIf { it != -1 } ?: Int.MAX_VALUE
                }
                .moveToFront { server -> server.id == 0 }
                // The server with id 0 is shown without a subtitle
                .map { server -> if (server.id == 0) server.copy(subtitle = null) else server }
                .toImmutableList()

            // The full ordered list goes into both uiServers and domain.servers; filterServers
            // then narrows uiServers by the current query, using domain.servers as its source.
            updateStateVariant { state ->
                state.copy(
                    uiServers = items,
                    domain = state.domain.copy(servers = items)
                )
            }
            filterServers()
        }
    }

    /**
     * The transaction is not read here; success only ends the loading started in
     * purchaseSubscription.
     */
    private fun onPurchaseSuccess(transaction: TransactionData) {
        hideLoading { state -> state }
    }

    private fun openPricingPage(email: String) {
        launch(Dispatchers.IO) {
            // Uses the language of the first configured locale.
            val language = appContext.resources.configuration.locales[0].language ?: return@launch
            navigate(
                NavigationCommand.NavigateToRoute(
                    NavigationRoutes.webViewRoute(
                        AppUrls.getOrderUrl(appContext, language) +
                            (if (email.length == 0) "" else "?email=" + URLEncoder.encode(email, StandardCharsets.UTF_8.toString()))
                    )
                )
            )
        }
    }

    private fun trackPremiumBenefitsClick() {
        // Opening the benefits sheet is always logged first.
        AnalyticsLogger.logEvent("premium_benefits_click", mapOf("ScreenName" to "servers_screen"))
        updateStateVariant { it.copy(premiumBenefitsSheetVisibility = true) }
    }

    private fun onPremiumUpgradeClick() {
        // A FREE_APK user with an invalid or empty email goes to the pricing page with no email; a
        // valid email, or any other flavor, opens the subscription screen.
        when (globalConfig.buildParams.flavorBuildType) {
            FlavorBuildType.FREE_APK -> {
                if (isValidEmail(uiState.value.data.email)) {
                    openSubscriptionScreen()
                    return
                }
                openPricingPage("")
            }

            else -> openSubscriptionScreen()
        }
    }

    private fun openAccountPage() {
        // Nothing opens when no geolocation ISO code is available.
        launch(Dispatchers.IO) {
            val isoCode = geolocationFeature.observeGeolocation().firstOrNull()?.isoCode
            if (isoCode != null) {
                navigate(
                    NavigationCommand.NavigateToRoute(
                        NavigationRoutes.webViewRoute(AppUrls.getAccountUrl(appContext, isoCode))
                    )
                )
            }
        }
    }

    private fun openSubscriptionScreen() {
        navigate(NavigationCommand.NavigateToRoute("subscription_screen_route"))
    }

    private fun openHelpPage() {
        // Like openAccountPage: without an ISO code no page opens.
        launch(Dispatchers.IO) {
            val isoCode = geolocationFeature.observeGeolocation().firstOrNull()?.isoCode
            if (isoCode != null) {
                navigate(
                    NavigationCommand.NavigateToRoute(
                        NavigationRoutes.webViewRoute(AppUrls.getContactUsUrl(appContext, isoCode))
                    )
                )
            }
        }
    }

    /**
     * The caller passes a builder that turns the ISO code into the page URL, so terms and privacy
     * share this lookup.
     */
    private fun openLegalPage(url: (String) -> String) {
        launch(Dispatchers.IO) {
            val isoCode = geolocationFeature.observeGeolocation().firstOrNull()?.isoCode ?: return@launch
            navigate(NavigationCommand.NavigateToRoute(NavigationRoutes.webViewRoute(url(isoCode))))
        }
    }

    private fun onSubscriptionsLoaded(subscriptions: List<SubscriptionDataUiEntity>) {
        // Each plan takes the first entry whose id matches its new or old id, so later duplicates
        // are ignored.
        val oneMonth = subscriptions.firstOrNull {
            it.entryId == ONE_MONTH_ID_NEW || it.entryId == ONE_MONTH_ID_OLD || it.entryId == ONE_MONTH_ID_OLD
        }
        val sixMonths = subscriptions.firstOrNull {
            it.entryId == SIX_MONTH_ID_NEW || it.entryId == SIX_MONTH_ID_OLD
        }
        val oneYear = subscriptions.firstOrNull {
            it.entryId == ONE_YEAR_ID_NEW || it.entryId == ONE_YEAR_ID_OLD || it.entryId == ONE_YEAR_ID_OLD
        }
        val oneWeek = subscriptions.firstOrNull { it.entryId == ONE_WEEK_ID }

        // Offers are ordered year, six months, month, week; missing plans are dropped by
        // listOfNotNull, so no match at all gives an empty list.
        updateStateVariant { state ->
            state.copy(offers = listOfNotNull(oneYear, sixMonths, oneMonth, oneWeek).toPersistentList())
        }
    }

    /**
     * Public servers are always selectable and logged by name; other types need premium, and
     * without it the benefits sheet opens.
     */
    private fun onServerClick(item: ServerItem) {
        if (item.type == ServerType.Public) {
            selectServer(item.id)
            AnalyticsLogger.logEvent("server_click", mapOf("GaFreeServerName" to item.text))
            return
        }

        if (uiState.value.data.hasPremium) {
            selectServer(item.id)
            return
        }

        trackPremiumBenefitsClick()
    }

    private fun onPurchaseError(error: PurchaseError) {
        hideLoading { state -> state }
        handleError(error)
    }

    private fun onFavoriteClick(serverId: Int) {
        // The lookup uses the unfiltered domain list, so a favorite can be toggled whatever the
        // current query; an unknown id does nothing.
        val server = uiState.value.data.domain.servers.firstOrNull { it.id == serverId } ?: return

        launch(Dispatchers.IO) {
            // The new value is the inverse of the flag read above.
            serverFeature.setFavorite(server.id, !server.isFavourite)
        }
    }

    private fun setSearchQuery(query: String) {
        updateStateVariant { it.copy(query = query) }
    }

    /**
     * Called after each debounced query change and after each server load, and always filters from
     * domain.servers.
     */
    private fun filterServers() {
        val query = uiState.value.data.query
        val allServers = uiState.value.data.domain.servers
        val categories = uiState.value.data.uiCategories

        // contains ignores case, and an empty query matches every server. Example: "ger" matches
        // "Germany - Free".
        val found = allServers.filter { it.text.contains(query, ignoreCase = true) }.toPersistentList()

        // Only the existing category groups are refilled from the matches; no group is added or
        // removed. Each of the four categories keeps only the matching servers of its own kind.
        val updatedCategories = categories.map { group ->
            when (group.category) {
                ServerCategory.Streaming -> group.copy(
                    servers = found.filter { it.category == ServerCategory.Streaming }.toPersistentList()
                )

                ServerCategory.Gaming -> group.copy(
                    servers = found.filter { it.category == ServerCategory.Gaming }.toPersistentList()
                )

                ServerCategory.Torrenting -> group.copy(
                    servers = found.filter { it.category == ServerCategory.Torrenting }.toPersistentList()
                )

                ServerCategory.DoubleVpn -> group.copy(
                    servers = found.filter { it.category == ServerCategory.DoubleVpn }.toPersistentList()
                )
            }
        }.toPersistentList()

        // Hides loading and writes both filtered lists in the same state update.
        hideLoading { it.copy(uiServers = found, uiCategories = updatedCategories) }
    }

    private fun grantExtraTime() {
        // The extra time is granted through the shared view model, not in this screen's state.
        sharedViewModel.sendAction(TimerAction.AddExtraTime)
    }

    private fun navigateBack() {
        // Goes back with the result "back_from_servers" set to true.
        navigate(NavigationCommand.BackWithResult("back_from_servers" to true))
    }

    private fun checkExtraTimeSheet() {
        launch(Dispatchers.IO) {
            // Rewarded ads on "continue for free" are on when the remote value is exactly 1.
            val rewardedEnabled = configRepository.adsRiContinueFree == 1
            val result = checkIsAbleToShowExtraTimeSheetUseCase.canShowRewardedInterstitial(rewardedEnabled)
            // The sheet opens only on a successful result that is true; a failure or false leaves
            // the sheet's visibility unchanged.
            if (result.isSuccess && result.getOrThrow()) {
                updateStateVariant { it.copy(welvaLinVisibility = true) }
            }
        }
    }

    private fun showRewardedAd() {
        launch(Dispatchers.IO) {
            // If the ad was shown, the skip flag is set as on a skip and extra time is granted;
            // the next ad is loaded either way.
            val isShown = advertisementFeature.showRewarded()
            if (isShown) {
                preferencesStorage.setFlag(true, "rewarded_interstitial_skipped")
                grantExtraTime()
            }
            advertisementFeature.loadRewarded()
        }
    }

    private fun selectServer(serverId: Int) {
        launch(Dispatchers.IO) {
            // The server is selected before navigation, so the previous screen gets
            // "change_server" only after the selection call returns.
            serverFeature.selectServer(serverId)
            navigate(NavigationCommand.BackWithResult("change_server" to true))
        }
    }

    private fun hidePremiumBenefits() {
        updateStateVariant { state -> state.copy(premiumBenefitsSheetVisibility = false) }
    }

    // Re-checks stored purchases and acknowledges the ones that pass verification
    private fun retryVerification() {
        // A purchase is skipped when its productId, gateway or token is null, or when the email is
        // invalid. It is removed from the stored ones only after updateSubscription returns true.
        launch(Dispatchers.IO) {
            val purchases = subscriptionInteractor.getFailedTransactions()
            for (purchase in purchases) {
                if (purchase.productId != null && purchase.gateway != null && purchase.token != null &&
                    isValidEmail(uiState.value.data.email)
                ) {
                    // setAutoRenew runs first because its order id is passed to
                    // updateSubscription; a null recurring value counts as false.
                    val orderId = subscriptionInteractor.setAutoRenew(purchase.productId!!, purchase.recurring == true).toString()
                    val verified = subscriptionInteractor.updateSubscription(
                        purchase.gateway!!,
                        orderId,
                        purchase.productId!!,
                        purchase.token!!
                    )
                    if (verified) {
                        subscriptionInteractor.removeSubscription(purchase.productId!!)
                    }
                }
            }
        }
    }

    /**
     * Every ServersEvent branch is handled here; the upgrade and benefits branches log analytics
     * before acting.
     */
    override fun handleEvent(event: ServersEvent) {
        when (event) {
            is ServersEvent.OnServerClick -> onServerClick(event.item)
            is ServersEvent.Back -> navigateBack()
            is ServersEvent.UpdateQuery -> setSearchQuery(event.value)
            is ServersEvent.OnFavouriteClick -> onFavoriteClick(event.id)

            is ServersEvent.UnlockAllServersClick -> {
                AnalyticsLogger.logEvent(
                    "premium_upgrade_click",
                    mapOf(
                        "ScreenName" to "servers_screen",
                        "Action" to "premium_upgrade",
                        "ButtonName" to "unlock_all_servers_button"
                    )
                )
                onPremiumUpgradeClick()
            }

            is ServersEvent.OnPremiumBenefitsSheetSelectPlanClick -> {
                AnalyticsLogger.logEvent(
                    "premium_upgrade_click",
                    mapOf(
                        "ScreenName" to "premium_benefits_dialog",
                        "Action" to "premium_upgrade",
                        "ButtonName" to "get_premium_button"
                    )
                )
                // The benefits sheet is closed before the upgrade flow opens another screen or
                // page.
                hidePremiumBenefits()
                onPremiumUpgradeClick()
            }

            is ServersEvent.OnPremiumBenefitsFreeClick -> {
                AnalyticsLogger.logEvent("continue_for_free_click", mapOf("ScreenName" to "servers_screen"))
                hidePremiumBenefits()
                // After "continue for free" the extra-time sheet may open, depending on remote
                // config and the gate.
                checkExtraTimeSheet()
            }

            is ServersEvent.OnPremiumBenefitsSheetClose -> {
                hidePremiumBenefits()
                // Closing the sheet also leaves the servers screen.
                navigate(NavigationCommand.Back)
            }

            is ServersEvent.AccountClick -> openAccountPage()
            is ServersEvent.HelpClick -> openHelpPage()
            is ServersEvent.OnTermsOfUseClick -> openLegalPage { iso -> AppUrls.getTermsUrl(appContext, iso) }
            is ServersEvent.OnPrivacyPolicyClick -> openLegalPage { iso -> AppUrls.getPolicyUrl(appContext, iso) }

            is ServersEvent.OnPurchaseButtonClick -> {
                AnalyticsLogger.logEvent("get_premium_click", mapOf("ScreenName" to "servers_screen"))
                purchaseSubscription(event.id, event.locale)
            }

            is ServersEvent.VerifyFailedTransactionsIfNeeded -> {
                // The failure dialog flag is cleared before the retry starts, whatever its
                // outcome.
                updateStateVariant { it.copy(shouldShowVerificationFailureDialog = false) }
                retryVerification()
            }

            is ServersEvent.OnExtraTimeProceed -> {
                updateStateVariant { it.copy(welvaLinVisibility = false) }
                showRewardedAd()
            }

            is ServersEvent.OnExtraTimeSkip -> {
                // Skipping sets the same stored flag as a shown ad, but grants no extra time.
                preferencesStorage.setFlag(true, "rewarded_interstitial_skipped")
                updateStateVariant { it.copy(welvaLinVisibility = false) }
            }

            is ServersEvent.OnExtraTimeClose -> {
                updateStateVariant { it.copy(welvaLinVisibility = false) }
            }
        }
    }

    /**
     * Entry ids matched in onSubscriptionsLoaded: month, six-month and year plans each accept a
     * new and an old id, and the week plan has a single id.
     */
    private companion object {
        private const val ONE_MONTH_ID_NEW = "1"
        private const val SIX_MONTH_ID_NEW = "3"
        private const val ONE_YEAR_ID_NEW = "35"
        private const val ONE_WEEK_ID = "subscription_week_1_v2"

        private const val ONE_MONTH_ID_OLD = "subscription_month_1_v2"
        private const val SIX_MONTH_ID_OLD = "subscription_month_6_v2"
        private const val ONE_YEAR_ID_OLD = "subscription_year_1_v2"
    }
}
