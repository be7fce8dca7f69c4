/*
 * Shows a modal bottom sheet that opens fully expanded, with a rounded top, themed colors and a
 * pill-shaped drag handle. Content gets a close callback that animates the sheet away before
 * calling onDismiss, while a system dismiss request calls onDismiss directly. With allowDismiss
 * false, confirmValueChange refuses proposed state changes.
 */
package app.uikit.inputcontrols

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import app.theme.Dimens
import com.vpnplanet.free.uikit.R
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomBottomSheet(
    onDismiss: () -> Unit,
    containerColorRes: Int = R.color.w,
    allowDismiss: Boolean = true,
    handleColorRes: Int = R.color.u,
    content: @Composable ColumnScope.(() -> Unit) -> Unit
) {
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { allowDismiss }
    )

    // Animates the sheet away, then reports the dismissal.
    fun hideSheet() {
        // hide() suspends until the animation ends, so it needs a coroutine; this scope is
        // cancelled when the sheet leaves composition.
        scope.launch {
            sheetState.hide()
            // Runs only after hide() returns, so the caller removes the sheet once it is off
            // screen.
            onDismiss()
        }
    }

    val shape = RoundedCornerShape(topStart = Dimens.sheetCornerRadius(), topEnd = Dimens.sheetCornerRadius())

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = colorResource(containerColorRes),
        shape = shape,
        dragHandle = {
            Box(
                modifier = Modifier
                    .padding(8.dp)
                    .size(width = Dimens.dragHandleWidth(), height = Dimens.dragHandleHeight())
                    .background(colorResource(handleColorRes), CircleShape)
            )
        }
    ) {
        // The content receives hideSheet so its own controls can close the sheet with the same
        // animation.
        content(::hideSheet)
    }
}
