/*
 * Holds one immutable snapshot of the app's screen and connection state: connection status,
 * protocol and server lists, account flags, sheet and popup visibility, and purchase details.
 * Being a data class, it compares all fields for equality and offers copy for building an updated
 * snapshot.
 */
package app.event

import com.brivofen.globalconfig.build.FlavorBuildType

/**
 * Every field has a default except connectionAvailableDuration, which each construction must pass.
 * selectedServer defaults to the first entry of servers, or null when that list is empty. That
 * default runs only at construction, so copy with a new servers list keeps the old selectedServer
 * unless it is passed too. connectionStartedAt and bannerId start at -1.
 */
data class State(
    val connectionEvent: ClickBrowser = ClickBrowser.Empty,
    val connectionState: ConnectionState = ConnectionState.Disconnected,
    val bannerStatus: BannerStatus = BannerStatus.Disabled,
    val protocol: String = "",
    val protocols: app.util.ConfigList<ProtocolItem> = app.util.Lists.empty(),
    val servers: app.util.ConfigList<ServerSheetItem> = app.util.Lists.empty(),
    val selectedServer: ServerSheetItem? = servers.firstOrNull(),
    val connectionCity: String = "",
    val isLoggedIn: Boolean = false,
    val isPremium: Boolean = false,
    val isAppHealthy: Boolean = true,
    val isEndOfTimer: Boolean = false,
    val permissionIsGranted: Boolean = false,
    val connectionStartedAt: Long = -1L, // The time when the user is connected
    val connectionAvailableDuration: Long,
    val bannerId: Int = -1,
    val email: String = "",
    val popup: AlertPopup? = null,
    val logoutSheetVisibility: Boolean = false,
    val showCustomConfigPopup: Boolean = false,
    val errorFetchServersAlertVisible: Boolean = false,
    val notificationPermissionAsking: Boolean = true,
    val askedVpnPermission: Boolean = false,
    val watchAdsForServerAccessVisibility: Boolean = false,
    val rateAppSheetVisibility: Boolean = false,
    val unexpectedLoginSheetVisibility: Boolean = false,
    val appUpdate: AppUpdateState? = null,
    val domain: DomainHolder = DomainHolder(),
    val isOnTv: Boolean = false,
    val connectivityPopup: Boolean = false,
    val newSelectedProtocol: String? = null,
    val fingerprints: app.util.ConfigList<String> = app.util.Lists.empty(),
    val currentFingerprint: String? = null,
    val offers: app.util.Offers = app.util.Lists.empty(),
    val premiumBenefitsSheetVisibility: Boolean = false,
    val flavorBuildType: FlavorBuildType = FlavorBuildType.FREE_APK,
    val orderId: String = "",
    val subscriptionId: String = "",
    val isRecurring: Boolean = false,
    val shouldShowVerificationFailureDialog: Boolean = false,
    val adPlacement: String = "",
    val popupPlacement: CommandSource = CommandSource.Info,
    val interstitialType: AccountState = AccountState.OnConnection,
    val rewardedInterstitialIntroPlacement: String? = null,
)
