/*
 * Hosts ProtocolsSheetContent inside a Material bottom-sheet dialog fragment. onCreateView returns
 * a ComposeView. onCreateDialog and onViewCreated make the window and root view transparent, so
 * only the composable's rounded white shape shows, and onStart expands the sheet, narrowing it
 * first when fullWidth is set. Choosing a row runs onSelect and then dismisses the sheet, and
 * onClose is called from both onCancel and onDismiss.
 */
package app.welvalin

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import app.uikit.inputcontrols.ListBoxSheetItem as CustomListBoxItem
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.vpnplanet.free.uikit.R
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

/**
 * The defaults give the no-argument constructor that the fragment manager calls when it recreates
 * the sheet; the items and callbacks are not kept, so a recreated sheet closes at once.
 */
class ProtocolListSheet(
    private val items: ImmutableList<CustomListBoxItem> = persistentListOf(),
    private val onClose: () -> Unit = {},
    private val onSelect: (CustomListBoxItem) -> Unit = {},
    private val fullWidth: Boolean = false
) : BottomSheetDialogFragment() {

    override fun getTheme(): Int = R.style.a

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                SheetContent()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart, after the dialog has been created. Either lookup can give null,
        // and then the sheet keeps its default width and state.
        dialog?.let { dlg ->
            val bottomSheet =
                dlg.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                // When the flag is set, the sheet only takes half of the screen width
                if (fullWidth) {
                    // For example, a display 1080 px wide gives a sheet width of 540 px.
                    val width = (resources.displayMetrics.widthPixels * 0.5).toInt()
                    it.layoutParams.width = width
                }
                // Setting STATE_EXPANDED opens the sheet at full height straight away instead of
                // stopping at a partly collapsed height.
                BottomSheetBehavior.from(it).apply {
                    state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
        // The window background is cleared again here, as in onCreateDialog, and so is the root
        // view's, so no square backdrop shows behind the rounded corners drawn by
        // ProtocolsSheetContent.
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        view.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onClose()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onClose()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        return dialog
    }

    @Composable
    private fun SheetContent() {
        ProtocolsSheetContent(
            items = items,
            onSelect = { onProtocolSelected(it) }
        )
    }

    // The caller's callback runs before dismiss. dismiss then leads to onDismiss, which calls
    // onClose, so every selection ends with both onSelect and onClose being called, in that order.
    private fun onProtocolSelected(item: CustomListBoxItem) {
        onSelect(item)
        dismiss()
    }
}
