/*
 * Holds everything the settings screen draws as one immutable value. The view model replaces it
 * with copies, and each update changes only the fields it names.
 */
package app.settings

import com.brivofen.globalconfig.build.FlavorBuildType
import app.uikit.inputcontrols.ListBoxSheetItem
import app.util.Offers
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

/**
 * exceptedApplicationCount starts at 10 and is shown until the excepted-apps flow delivers its
 * first list. newSelectedProtocol holds a protocol title that awaits the user's confirmation, and
 * null means nothing is pending. selectedLocationId stays null until a numeric id is stored.
 */
internal data class State(
    val isLocationSelectionSheetVisible: Boolean = false,
    val isProtocolSelectionSheetVisible: Boolean = false,
    val selectedLocationId: Int? = null,
    val selectedProtocolTitle: String = "",
    val isAutoConnectSwitchedOn: Boolean = false,
    val exceptedApplicationCount: Int = 10,
    val isKillSwitchOn: Boolean = false,
    val isExceptionsOn: Boolean = false,
    val isPremium: Boolean = false,
    val locations: ImmutableList<LocationsUiEntity> = persistentListOf(),
    val protocols: ImmutableList<ListBoxSheetItem> = persistentListOf(),
    val domainHolder: DomainHolder = DomainHolder(),
    val isInfoDialogVisible: Boolean = false,
    val newSelectedProtocol: String? = null,
    val email: String = "",
    val offers: Offers = persistentListOf(),
    val premiumBenefitsSheetVisibility: Boolean = false,
    val flavorBuildType: FlavorBuildType = FlavorBuildType.FREE_APK,
    val orderId: String = "",
    val subscriptionId: String = "",
    val isRecurring: Boolean = false,
    val shouldShowVerificationFailureDialog: Boolean = false,
    val welvaLinVisibility: Boolean = false,
)
