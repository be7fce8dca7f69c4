/*
 * Holds the screen's state as read-only values whose defaults describe a fresh screen: animation
 * at Start, no update URL, popup or dialogs shown, offers from Lists.empty() and the FREE_APK
 * flavor.
 */
package app.splash

import com.brivofen.globalconfig.build.FlavorBuildType
import app.util.Lists
import app.util.Offers

/**
 * As a data class, a change is made with copy(), naming only the fields that differ.
 */
data class ScreenState(
    val animation: AnimationPhase = AnimationPhase.Start,
    val updateUrl: String? = null,
    val popup: AlertPopup? = null,
    val tokenExpiredVisibility: Boolean = false,
    val tokenExpiredCancelable: Boolean = false,
    val errorFetchServersAlertVisible: Boolean = false,
    val email: String = "",
    val isOnTv: Boolean = false,

    val offers: Offers = Lists.empty(),
    val premiumBenefitsSheetVisibility: Boolean = false,
    val flavorBuildType: FlavorBuildType = FlavorBuildType.FREE_APK,

    val orderId: String = "",
    val subscriptionId: String = "",
    val isRecurring: Boolean = false,
    val shouldShowVerificationFailureDialog: Boolean = false,
) {
    /**
     * Start is the default phase for animation.
     */
    enum class AnimationPhase { Start, End }
}
