package app.settings

import com.brivofen.globalconfig.build.FlavorBuildType
import dd.a_2
import dd.b_2
import dd.c_2

/**
 * Immutable screen state, changed only through copy. Defaults describe the screen before any flow
 * delivers data, with every sheet and dialog hidden and no location selected.
 */
data class State(
    val isLocationSelectionSheetVisible: Boolean = false,
    val isProtocolSelectionSheetVisible: Boolean = false,
    val selectedLocationId: Int? = null,
    val selectedProtocolTitle: String = "",
    val isAutoConnectSwitchedOn: Boolean = false,
    val exceptedApplicationCount: Int = 10,
    val isKillSwitchOn: Boolean = false,
    val isExceptionsOn: Boolean = false,
    val isPremium: Boolean = false,
    val locations: b_2<*> = a_2.a(),
    val protocols: b_2<*> = a_2.a(),
    val domainHolder: Popup = Popup(),
    val isInfoDialogVisible: Boolean = false,
    val newSelectedProtocol: String? = null,
    val email: String = "",
    val offers: c_2<*> = a_2.a(),
    val premiumBenefitsSheetVisibility: Boolean = false,
    val flavorBuildType: FlavorBuildType = FlavorBuildType.FREE_APK,
    val orderId: String = "",
    val subscriptionId: String = "",
    val isRecurring: Boolean = false,
    val shouldShowVerificationFailureDialog: Boolean = false,
    val welvaLinVisibility: Boolean = false,
)
