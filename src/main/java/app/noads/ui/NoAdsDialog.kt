/*
 * Decides how the no-ads offer sheet appears from Compose. When enabled is true and showSheet is
 * requested, it attaches a NoAdsBottomSheet fragment tagged NoAdsSheet to the host activity's
 * fragment manager. Otherwise it hands off to the composable ShowNoAdsSheet, which receives
 * showSheet as its visibility and enabled as isPlayMarket.
 */
package app.noads.ui

import android.os.Build
import androidx.activity.compose.LocalActivity
import androidx.annotation.RequiresApi
import androidx.compose.runtime.Composable
import androidx.fragment.app.FragmentActivity
import app.util.Offers
import kotlinx.collections.immutable.toImmutableList
import com.brivofen.globalconfig.build.FlavorBuildType

@RequiresApi(Build.VERSION_CODES.S)
@Composable
fun NoAdsDialog(
    offers: Offers,
    flavorBuildType: FlavorBuildType,
    showSheet: Boolean,
    onButtonClick: (String, String) -> Unit,
    onClose: () -> Unit,
    enabled: Boolean,
    onPrivacyPolicyClick: () -> Unit,
    onTermsOfUseClick: () -> Unit
) {
    if (enabled) {
        if (showSheet) {
            val activity = LocalActivity.current

            // LocalActivity must be a FragmentActivity here; any other host makes the cast throw.
            val fragmentManager = (activity as FragmentActivity).supportFragmentManager

            // showNow commits the fragment immediately, so on recomposition the tag lookup finds
            // it and no second sheet is stacked.
            if (fragmentManager.findFragmentByTag("NoAdsSheet") == null) {
                NoAdsBottomSheet(
                    offers = offers,
                    flavorBuildType = flavorBuildType,
                    onButtonClick = onButtonClick,
                    onClose = onClose,
                    enabled = enabled,
                    onPrivacyPolicyClick = onPrivacyPolicyClick,
                    onTermsOfUseClick = onTermsOfUseClick
                ).showNow(fragmentManager, "NoAdsSheet")
            }
        }
    } else {
        ShowNoAdsSheet(
            isVisible = showSheet,
            offers = offers.filterNotNull().toImmutableList(),
            flavorBuildType = flavorBuildType,
            onButtonClick = onButtonClick,
            onClose = onClose,
            isPlayMarket = enabled,
            onPrivacyPolicyClick = onPrivacyPolicyClick,
            onTermsOfUseClick = onTermsOfUseClick
        )
    }
}
