package app.home2

/**
 * Every property has a default, so MainState() is a complete starting state: null ids and false
 * flags mean nothing is selected or shown, and only isInitialLoading and isFirstConnectionAttempt
 * start true. Being a data class, copy() changes just the named fields.
 */
data class MainState(
    val connectionEvent: ConnectionEvent = ConnectionEvent.Idle(null),
    val connectionState: ClickBrowser = ClickBrowser.Disconnected,
    val configs: ConfigList = Lists.empty(),
    val selectedConfigId: Long? = null,
    val askedVpnPermission: Boolean = false,
    val permissionIsGranted: Boolean = false,
    val showFilePicker: Boolean = false,
    val configMenuWithIdVisibility: Long? = null,
    val configRemovingWithIdVisibility: Long? = null,
    val configRemovingVisibility: Boolean = false,
    val setUrlConfigVisibility: Boolean = false,
    val setUsernamePasswordVisibilityWithId: UsernamePasswordVisibility? =
        null,
    val noInternetConnectionVisibility: Boolean = false,
    val appUpdate: AppUpdate? = null,
    val popup: Popup? = null,
    val rateAppSheetVisibility: Boolean = false,
    val domain: DomainHolder = DomainHolder(),
    val showNotSupportingProtocolPopup: Boolean = false,
    val showVlessFirstAddingPopup: Boolean = false,
    val showBuyNewConfig: Boolean = false,
    val showErrorPopup: Boolean = false,
    val errorText: String = "",
    val showGuideSheetVisibility: Boolean = false,

    val lastSelected: Long? = null,
    val isFirstConnectionAttempt: Boolean = true,
    val isInitialLoading: Boolean = true,
    val refreshingConfigId: Long? = null,
    val fingerprints: ConfigList = Lists.empty(),
    val currentFingerprint: String? = null
)
