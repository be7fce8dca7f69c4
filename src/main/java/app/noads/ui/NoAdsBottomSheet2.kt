/*
 * Shows a full-screen no-ads purchase sheet as a dialog while isVisible is true, drawing a rounded
 * panel with a centered drag handle above NoAdsContent. Offers, click callbacks and the build
 * flavor pass straight through, and isPlayMarket becomes the content's isEnabled flag. Back press
 * and outside taps do not dismiss the dialog, so it stays until the caller sets isVisible to
 * false.
 */
package app.noads.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.theme.Dimens
import com.brivofen.globalconfig.build.FlavorBuildType
import com.vpnplanet.free.uikit.R
import kotlinx.collections.immutable.ImmutableList

@Composable
fun ShowNoAdsSheet(
    isVisible: Boolean,
    offers: ImmutableList<SubscriptionDataUiEntity>,
    flavorBuildType: FlavorBuildType,
    onButtonClick: (String, String) -> Unit,
    onClose: () -> Unit,
    isPlayMarket: Boolean,
    onPrivacyPolicyClick: () -> Unit,
    onTermsOfUseClick: () -> Unit
) {
    // When this is false nothing is composed, which is how the sheet is hidden.
    if (isVisible) {
        // usePlatformDefaultWidth is off so fillMaxSize spans the whole window instead of the
        // platform dialog width.
        Dialog(
            onDismissRequest = { },
            properties = DialogProperties(
                dismissOnBackPress = false,
                dismissOnClickOutside = false,
                usePlatformDefaultWidth = false
            )
        ) {
            // Padding comes before clip and background, so the top inset stays transparent and the
            // rounded corners, which use the same inset as their radius, start below it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = Dimens.sheetTopInset())
                    .clip(RoundedCornerShape(topStart = Dimens.sheetTopInset(), topEnd = Dimens.sheetTopInset()))
                    .background(colorResource(id = R.color.sheet_background)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start

            ) {

                Spacer(modifier= Modifier.height(Dimens.handleSpacing()))
                // A fixed-size rounded pill serves as the handle; the equal spacers above and
                // below keep it centered vertically in its band.
                Box(
                    modifier = Modifier
                        .size(width = Dimens.handleWidth(), height = Dimens.handleHeight())
                        .clip(RoundedCornerShape(Dimens.handleCornerRadius()))
                        .background(colorResource(id = R.color.sheet_handle))
                        .align(Alignment.CenterHorizontally)
                )

                Spacer(modifier= Modifier.height(Dimens.handleSpacing()))
                NoAdsContent(
                    offers = offers,
                    onButtonClick = onButtonClick,
                    flavorBuildType = flavorBuildType,
                    onClose = onClose,
                    isEnabled = isPlayMarket,
                    onPrivacyPolicyClick = onPrivacyPolicyClick,
                    onTermsOfUseClick = onTermsOfUseClick
                )

            }
        }
    }
}
