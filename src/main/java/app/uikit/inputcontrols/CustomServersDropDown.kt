package app.uikit.inputcontrols

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

import com.vpnplanet.free.uikit.R

/**
 * Thin wrapper over CustomServers. The default end icon is ic_dropdown_end tinted with
 * dropdown_end_icon. Setting compact selects DropDownSize.DEFAULT; otherwise the size is LARGE.
 */
@Composable
fun CustomServersDropDown(
    modifier: Modifier = Modifier,
    testIds: TestIdPack,
    text: String,
    description: String,
    flagResName: String,
    checked: Boolean,
    flagRes: Int? = null,
    endIcon: ServerEndIconState = ServerEndIconState(
        "", R.drawable.ic_dropdown_end, R.color.dropdown_end_icon
    ),
    showFlag: Boolean = true,
    showDescription: Boolean = true,
    onClick: (() -> Unit)? = null,
    enabled: Boolean,
    compact: Boolean = false,
    style: TextStyle? = null
) = CustomServers(
    modifier = modifier,
    testIds = testIds,
    text = text,
    subtext = if (showDescription) description else null,
    serverIcon = endIcon,
    flagImageRes = flagRes,
    flagResName = flagResName,
    isClickable = showFlag,
    isPremium = enabled,
    isChecked = checked,
    onClick = onClick,
    dropDownSize = if (compact) DropDownSize.DEFAULT else DropDownSize.LARGE,
    style = style
)
