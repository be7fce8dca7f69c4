/*
 * Shows purchase offers in a bottom-sheet dialog fragment whose body is a Compose column with a
 * drag handle above NoAdsContent. Outside taps and the back button cannot cancel the dialog. In
 * onStart the sheet is set to half the screen width and fully expanded, and the window and root
 * view backgrounds are cleared so that only the rounded column shows. Closing from the content
 * goes through closeSheet, which notifies the caller and then dismisses. The closeNotified flag
 * lets onDismiss tell that path apart from other dismissals, so onClose is not reported twice for
 * it.
 */
package app.noads.ui

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import app.util.Offers
import kotlinx.collections.immutable.toImmutableList
import app.theme.Dimens
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.brivofen.globalconfig.build.FlavorBuildType
import com.vpnplanet.free.uikit.R

class NoAdsBottomSheet(
    private val offers: Offers,
    private val flavorBuildType: FlavorBuildType,
    private val onButtonClick: (String, String) -> Unit,
    private val onClose: () -> Unit,
    private val enabled: Boolean,
    private val onPrivacyPolicyClick: () -> Unit,
    private val onTermsOfUseClick: () -> Unit
) : BottomSheetDialogFragment() {

    override fun getTheme(): Int = R.style.NoAdsBottomSheetTheme

    // Block dismissal when clicked outside
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Super builds the BottomSheetDialog, and its window background is made transparent so the
        // rounded clip of the Compose column is not drawn over a square backdrop.
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialog.setCancelable(false)              // Prevent dismissing by tap outside or back button
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                Column(
                    modifier = Modifier
                        .clip(RoundedCornerShape(Dimens.sheetCornerRadius(), Dimens.sheetCornerRadius()))
                        .background(colorResource(id = R.color.sheet_background)),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Spacers of handleSpacing above and below place the small rounded handle bar
                    // between the top edge and the content.
                    Spacer(Modifier.height(Dimens.handleSpacing()))
                    Box(
                        modifier = Modifier
                            .size(Dimens.handleWidth(), Dimens.handleHeight())
                            .clip(RoundedCornerShape(Dimens.handleCornerRadius()))
                            .background(colorResource(R.color.sheet_handle))
                            .align(Alignment.CenterHorizontally)
                    )
                    Spacer(Modifier.height(Dimens.handleSpacing()))

                    // Null offers are dropped before the list is frozen as immutable. The
                    // content's close action goes through closeSheet rather than the raw onClose,
                    // so the sheet dismisses itself after notifying.
                    NoAdsContent(
                        offers = offers.filterNotNull().toImmutableList(),
                        flavorBuildType = flavorBuildType,
                        onButtonClick = onButtonClick,
                        onClose = { closeSheet() },
                        isEnabled = enabled,
                        onPrivacyPolicyClick = onPrivacyPolicyClick,
                        onTermsOfUseClick = onTermsOfUseClick
                    )

                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs after super.onStart(), once the dialog has been shown and its design_bottom_sheet
        // container can be found; if either lookup yields null, nothing is changed.
        dialog?.let { bottomSheetDialog ->
            val bottomSheet =
                bottomSheetDialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                // Half the screen width, truncated: a 1080 px wide display gives a 540 px sheet.
                val width = (resources.displayMetrics.widthPixels * 0.5).toInt() // 50% width
                it.layoutParams.width = width

                val behavior = BottomSheetBehavior.from(it)
                // Forcing STATE_EXPANDED keeps the sheet from opening at the collapsed peek
                // height.
                behavior.state = BottomSheetBehavior.STATE_EXPANDED  // Expand fully
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        view.setBackgroundColor(Color.TRANSPARENT)
    }

    private var closeNotified = false

    // Helper to close the bottom sheet
    private fun closeSheet() {
        onClose()
        // The flag is raised before dismiss() so that onDismiss, reached through that dismissal,
        // skips its own onClose call.
        closeNotified = true
        dismiss()
    }

    // Called on dismiss due to any reason
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every dismissal path; closeSheet has already notified the caller itself.
        if (!closeNotified) onClose()
        // Reset so that a later dismissal of the same instance is reported again.
        closeNotified = false
    }

    // Called on cancel (e.g. clicked outside or back pressed)
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onClose()
    }
}
