/*
 * Holds one immutable snapshot of screen state: the connection event and status, the stored
 * configs with their fingerprints, which config is selected, permission progress, and the
 * visibility flags for menus, sheets and popups. A changed state can be made with the data class's
 * copy, which keeps every field that is not named. The defaults describe a fresh start: an idle
 * event with no payload, disconnected, empty lists, all flags false, and first-attempt and
 * initial-loading true.
 */
package app.home2

import app.event.AppUpdateState
import app.event.ConnectionState
import app.util.ConfigList
import app.util.Lists
import connectionconfig.ConnectionConfig
import popup.Popup

/**
 * The nullable Long fields hold config ids, and null means no config is targeted. Equality
 * compares every field, including the nested holders and lists.
 */
data class MainState(
    val connectionEvent: ConnectionEvent = ConnectionEvent.Idle(null),
    val connectionState: ConnectionState = ConnectionState.Disconnected,
    val configs: ConfigList<ConnectionConfig> = Lists.empty(),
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
    val appUpdate: AppUpdateState? = null,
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
    val fingerprints: ConfigList<String> = Lists.empty(),
    val currentFingerprint: String? = null
)
