/*
 * Holds one immutable purchase-screen snapshot, defaulting to empty strings, an empty offer list,
 * no failure dialog and the FREE_APK build type.
 */
package app.home

import com.brivofen.globalconfig.build.FlavorBuildType

import app.util.Lists
import app.util.Offers

data class PurchaseState(
    val data: String = "",
    val offers: Offers = Lists.empty(),
    val email: String = "",
    val isoCode: String = "",
    val orderId: String = "",
    val subscriptionId: String = "",
    val recurring: Boolean = false,
    val showVerificationFailureDialog: Boolean = false,
    val flavorBuildType: FlavorBuildType = FlavorBuildType.FREE_APK
)
