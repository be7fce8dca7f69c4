package app.home

import android.content.Context
import androidx.lifecycle.viewModelScope
import account.Account
import viewstate.AboutStateHolder
import auth.AuthFeature
import app.config2.RemoteConfig
import app.mapping2.ConfigMapper
import app.navigation.AppUrls
import app.navigation.NavigationRoutes
import app.noads.ui.SubscriptionDataUiEntity
import app.server.ServerFeature
import app.subscription.SubscriptionUseCase
import app.subscription.SubscriptionsService
import vpnfeatures.VpnConfigFeature
import vpnfeatures.VpnFeature
import vpnfeatures.VpnGlobalConfigFeature
import vpnfeatures.VpnProtocolFeature
import app.webdata.AccountFeature
import com.brivofen.globalconfig.build.FlavorBuildType
import com.brivofen.viewmodel.NavigationCommand
import model2.Geolocation
import geolocation.GeolocationFeature
import kotlinx.collections.immutable.toImmutableList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import payment.TransactionData
import payment.SubscriptionData
import payment.PurchaseError
import viewmodel2.StateViewModel
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import javax.inject.Inject

/**
 * View model for the purchase screen that merges account, geolocation and offer data into one
 * PurchaseState and turns each PurchaseEvent into navigation or purchase calls. Which purchase
 * path runs is read from globalConfig.buildParams.flavorBuildType on each call: FREE_APK uses
 * subscriptionInteractor and a web view checkout, and any other value goes through
 * subscriptionsService.
 */
class SubscriptionViewModel
    @Inject
    constructor(
        private val appContext: Context,
        private val subscriptionsService: SubscriptionsService,
        private val accountFeature: AccountFeature,
        private val geolocationFeature: GeolocationFeature,
        private val globalConfig: RemoteConfig,
        private val subscriptionInteractor: SubscriptionUseCase,
        private val serverFeature: ServerFeature,
        private val vpnGlobalConfigFeature: VpnGlobalConfigFeature,
        private val vpnFeature: VpnFeature,
        private val vpnProtocolFeature: VpnProtocolFeature,
        private val vpnConfigFeature: VpnConfigFeature,
        private val authFeature: AuthFeature,
    ) : StateViewModel<PurchaseState, PurchaseEvent>(
            AboutStateHolder.Success(PurchaseState()),
        ) {
            // All collectors are launched in viewModelScope, so they stop with the view model.
            // Each has its own catch, so a failure is posted and ends only that stream while the
            // other collectors keep running.
            init {
                // Определяем настройки для текущей flavor и BuildType
                updateContent {
                    // The flavor is copied into state once here. processPurchase and the offer
                    // request below read it again from globalConfig rather than from state.
                    it.copy(
                        flavorBuildType =
                            globalConfig.buildParams.flavorBuildType,
                    )
                }

                // combine emits only after both the account and geolocation flows have produced a
                // value, then again with the latest pair whenever either one changes.
                accountFeature
                    .getAccount()
                    .combine(geolocationFeature.observeGeolocation()) { account, geolocation ->
                        account to geolocation
                    }.flowOn(Dispatchers.IO)
                    .onEach { provideAccountAndGeo(it) }
                    .catch { postError(it) }
                    .launchIn(viewModelScope)

                // The emitted purchase value is ignored. State is cleared first and
                // onPurchaseHandled is called only after that, so the acknowledgement follows the
                // state update.
                subscriptionsService
                    .purchaseUpdates()
                    .flowOn(Dispatchers.IO)
                    .onEach { _ ->
                        clearPurchaseState(null)
                        subscriptionsService.onPurchaseHandled()
                    }
                    .catch { postError(it) }
                    .launchIn(viewModelScope)

                // Обрабатываем состояние подписки пользователя
                subscriptionsService
                    .subscriptionStatuses()
                    .flowOn(Dispatchers.IO)
                    .onEach { status ->
                        handleUserSubscriptionStatus(status)
                        // The status is acknowledged only after it has been written to state and
                        // posted by handleUserSubscriptionStatus.
                        subscriptionsService.onSubscriptionStatusHandled()
                    }.catch { postError(it) }
                    .launchIn(viewModelScope)

                // Обрабатываем список предложений
                subscriptionsService.offers()
                    .onEach { list ->
                        selectSubscriptionPlans(ConfigMapper.toModels(list))
                    }.catch { postError(it) }
                    .launchIn(viewModelScope)

                // Запрашиваем список предложений
                launchOnDispatcher(Dispatchers.IO) {
                    // In FREE_APK the offer list is fetched and applied directly. Otherwise only
                    // requestOffers is called here, and the offers() collector above is the only
                    // other place in this class that applies a list to state.
                    when (globalConfig.buildParams.flavorBuildType) {
                        FlavorBuildType.FREE_APK -> {
                            val list = subscriptionInteractor.fetchOffers()
                            selectSubscriptionPlans(ConfigMapper.toModels(list))
                        }

                        else -> {
                            subscriptionsService.requestOffers()
                        }
                    }
                }
            }

        // Maps every PurchaseEvent case to one action. Purchases carry the offer id and locale
        // from the UI.
        override fun handleEvent(event: PurchaseEvent) {
            when (event) {
                PurchaseEvent.BackRequested -> navigate(NavigationCommand.Back)
                PurchaseEvent.PrivacyPolicyClick -> openPrivacyPage()
                PurchaseEvent.TermsOfUseClick -> openTermsPage()
                is PurchaseEvent.PurchaseButtonClick -> processPurchase(event.offerId, event.locale)
                // The failure dialog flag is cleared before the retry starts. resetPendingState
                // touches only showVerificationFailureDialog.
                PurchaseEvent.VerifyFailedTransactionsIfNeeded -> {
                    updateStateVariant {
                        resetPendingState(it)
                    }
                    verifyFailedTransactionsIfNeeded()
                }
            }
        }

        // Retries stored failed transactions one by one on the IO dispatcher. Each usable
        // transaction gets an order id from setAutoRenew, is reported through updateSubscription,
        // and is removed only when that report returns true. Transactions that fail remain stored
        // for the next VerifyFailedTransactionsIfNeeded event.
        private fun verifyFailedTransactionsIfNeeded() {
            launchOnDispatcher(Dispatchers.IO) {
                val transactions = subscriptionInteractor.getFailedTransactions()
                for (transaction in transactions) {
                    val productId = transaction.productId
                    val gateway = transaction.gateway
                    val token = transaction.token
                    // A transaction missing productId, gateway or token is skipped and left
                    // stored. The email check reads the same state for every transaction, so when
                    // hasAtSign rejects the email, all of them are skipped.
                    if (productId == null || gateway == null || token == null ||
                        !hasAtSign(state.value.content().email)
                    ) {
                        continue
                    }
                    // A null recurring value is treated as false by the == true comparison.
                    val orderId =
                        subscriptionInteractor.setAutoRenew(
                            productId,
                            transaction.recurring == true,
                        )
                    // The order id is passed on as its string form.
                    val updated =
                        subscriptionInteractor.updateSubscription(
                            gateway,
                            orderId.toString(),
                            productId,
                            token,
                        )
                    // Removal is keyed by productId, not by the transaction itself.
                    if (updated) {
                        subscriptionInteractor.removeSubscription(productId)
                    }
                }
            }
        }

        // Starts a purchase for the given offer on the IO dispatcher. The flavor decides between a
        // web checkout built from interactor data and a store purchase through
        // subscriptionsService.
        private fun processPurchase(
            offerId: String,
            locale: String,
        ) {
            launchOnDispatcher(Dispatchers.IO) {
                when (globalConfig.buildParams.flavorBuildType) {
                    // FREE_APK
                    FlavorBuildType.FREE_APK -> {
                        // A blank or whitespace-only email does not start checkout. It opens the
                        // order page instead, and no email parameter is added because an empty
                        // string is passed.
                        val email = state.value.content().email.trim()
                        if (email.isEmpty()) {
                            openSupportPageWithEmail("")
                            return@launchOnDispatcher
                        }

                        val encodedEmail =
                            URLEncoder.encode(email, StandardCharsets.UTF_8.toString())
                        val paymentData =
                            subscriptionInteractor.addSubscription(
                                offerId,
                                locale,
                                state.value.content().isoCode,
                                encodedEmail,
                            )
                        // The checkout page and its redirect URL both come from the data returned
                        // by addSubscription.
                        navigate(
                            NavigationCommand.Navigate(
                                route =
                                    NavigationRoutes.webViewRoute(
                                        paymentData.url,
                                        paymentData.redirectUrl,
                                    ),
                            ),
                        )
                        updateContent { it }
                    }

                    else -> {
                        // Any earlier error is cleared before a new store purchase attempt.
                        clearError()
                        val subscription: SubscriptionData =
                            subscriptionsService.findSubscription(offerId) ?: run {
                                updateContent { it }
                                return@launchOnDispatcher
                            }
                        // orderId stays empty unless hasAtSign accepts the current email. In that
                        // case it is the string form of the setAutoRenew result for this
                        // subscription.
                        var orderId = ""
                        if (hasAtSign(state.value.content().email)) {
                            val autoRenewId =
                                subscriptionInteractor.setAutoRenew(
                                    subscription.id,
                                    subscription.isRecurring,
                                )
                            orderId = autoRenewId.toString()
                        }
                        // Order id, subscription id and recurring flag are saved in state before
                        // purchase is called, so they are already present when purchaseUpdates or
                        // subscriptionStatuses emit.
                        updateStateVariant {
                            it.copy(
                                orderId = orderId,
                                subscriptionId = subscription.id,
                                recurring = subscription.isRecurring,
                            )
                        }
                        // The purchase call is keyed by offerId, while state holds
                        // subscription.id.
                        subscriptionsService.purchase(offerId)
                    }
                }
            }
        }

        private fun openPrivacyPage() {
            launchOnDispatcher(Dispatchers.IO) {
                // Takes only the first geolocation value. When it is null or has no iso code, the
                // policy page is not opened.
                val isoCode = geolocationFeature.observeGeolocation().first()?.isoCode ?: return@launchOnDispatcher
                navigate(
                    NavigationCommand.Navigate(
                        NavigationRoutes.webViewRoute(
                            AppUrls.getPolicyUrl(appContext, isoCode),
                        ),
                    ),
                )
            }
        }

        private fun openTermsPage() {
            launchOnDispatcher(Dispatchers.IO) {
                // Uses the same geolocation rule as openPrivacyPage but navigates to the terms
                // URL.
                val isoCode = geolocationFeature.observeGeolocation().first()?.isoCode ?: return@launchOnDispatcher
                navigate(
                    NavigationCommand.Navigate(
                        NavigationRoutes.webViewRoute(
                            AppUrls.getTermsUrl(appContext, isoCode),
                        ),
                    ),
                )
            }
        }

        private fun openSupportPageWithEmail(email: String) {
            launchOnDispatcher(Dispatchers.IO) {
                val language =
                    appContext.resources.configuration.locales
                        .get(
                            0,
                        ).language ?: return@launchOnDispatcher
                val emailParam =
                    if (email.isEmpty()) {
                        ""
                    } else {
                        "?email=${
                            URLEncoder.encode(
                                email,
                                StandardCharsets.UTF_8.toString(),
                            )
                        }"
                    }
                // The parameter is appended directly, so the order URL is assumed to carry no
                // query of its own.
                val url = AppUrls.getOrderUrl(appContext, language) + emailParam
                navigate(
                    NavigationCommand.Navigate(
                        NavigationRoutes.webViewRoute(
                            url,
                        ),
                    ),
                )
            }
        }

        // Every combined emission replaces both email and isoCode in state.
        private fun provideAccountAndGeo(result: Pair<Account?, Geolocation?>) {
            updateStateVariant {
                buildAccountAndGeoState(result, it)
            }
        }

        private fun buildAccountAndGeoState(
            result: Pair<Account?, Geolocation?>,
            current: PurchaseState,
        ): PurchaseState {
            // A missing account or geolocation becomes an empty string. An empty email then makes
            // the FREE_APK purchase open the order page.
            val email = result.first?.email ?: ""
            val isoCode = result.second?.isoCode ?: ""
            return current.copy(
                email = email,
                isoCode = isoCode,
            )
        }

        // Fills four fixed plan slots, each from the first entry whose entryId matches one of the
        // listed ids; the week slot accepts a single id. Entries matching no slot are dropped.
        private fun selectSubscriptionPlans(list: List<SubscriptionDataUiEntity>) {
            val year = list.firstOrNull { it.entryId == "35" || it.entryId == "subscription_year_1_v2" }
            val sixMonths = list.firstOrNull { it.entryId == "3" || it.entryId == "subscription_month_6_v2" }
            val oneMonth = list.firstOrNull { it.entryId == "1" || it.entryId == "subscription_month_1_v2" }
            val week = list.firstOrNull { it.entryId == "subscription_week_1_v2" }
            updateStateVariant {
                buildSubscriptionPlanState(year, sixMonths, oneMonth, week, it)
            }
        }

        // Slots are always in the order year, six months, one month, week, and an unmatched slot
        // stays null in the list. For example, a list holding only the week entry yields [null,
        // null, null, week].
        private fun buildSubscriptionPlanState(
            year: SubscriptionDataUiEntity?,
            sixMonths: SubscriptionDataUiEntity?,
            oneMonth: SubscriptionDataUiEntity?,
            week: SubscriptionDataUiEntity?,
            current: PurchaseState,
        ): PurchaseState =
            current.copy(
                offers =
                    listOf(
                        year,
                        sixMonths,
                        oneMonth,
                        week,
                    ).toImmutableList(),
            )

        // The status is passed through updateSubscriptionStatus and then posted, including when it
        // is null.
        private fun handleUserSubscriptionStatus(status: PurchaseError?) {
            updateContent {
                updateSubscriptionStatus(status, it)
            }
            postError(status)
        }

        private fun updateSubscriptionStatus(
            status: PurchaseError?,
            current: PurchaseState,
        ): PurchaseState = current

        private fun clearPurchaseState(data: TransactionData?) {
            updateContent {
                updateSubscriptionStatus(null, it)
            }
        }

        // Only the verification failure dialog flag is reset; every other field is kept.
        private fun resetPendingState(current: PurchaseState): PurchaseState =
            current.copy(showVerificationFailureDialog = false)
    }
