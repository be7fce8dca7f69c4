/*
 * Composes the settings screen from SettingsViewModel state: three switch rows, two value rows, a
 * protocol bottom sheet and a protocol-change dialog. Every tap is sent as a ScreenEvent and
 * nothing changes locally, so a switch only moves once the view model flips the matching state
 * flag. The sheet is shown while isProtocolSelectionSheetVisible is true, and the dialog while
 * newSelectedProtocol is set.
 */
package app.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.navigation2.composeBaseScreen
import app.theme.AppTypography
import app.theme.Dimens
import app.uikit.inputcontrols.CustomAlertDialog
import app.uikit.inputcontrols.CustomBottomSheet
import app.uikit.inputcontrols.CustomMenuButtonBasic
import app.uikit.inputcontrols.CustomSwitch
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import app.uikit.testing.testTag
import app.welvalin.ProtocolsSheetContent
import com.vpnplanet.free.uikit.R
import org.koin.androidx.compose.koinViewModel
import viewmodel2.SharedViewModel

@Composable
fun SettingsScreen(
    navController: NavHostController,
    sharedViewModel: SharedViewModel,
    isNarrowColumn: Boolean = false,
) {
    // The view model is taken from Koin without parameters, and only state.data reaches the
    // content, so no separate loading view is drawn.
    val viewModel = koinViewModel<SettingsViewModel>()
    navController.composeBaseScreen(viewModel) { state, event ->
        SettingsContent(state.data, event, isNarrowColumn)
    }
}

@Composable
private fun SettingsContent(state: State, onEvent: (ScreenEvent) -> Unit, isNarrowColumn: Boolean) {
    // Same narrow-column rule as the servers screen: the width is the screen height divided by
    // 1.5, e.g. 720 dp gives 480 dp.
    val screenHeight = LocalConfiguration.current.screenHeightDp
    Column(
        modifier = (if (isNarrowColumn) Modifier.width((screenHeight / 1.5).dp) else Modifier.fillMaxSize())
            .background(colorResource(R.color.w))
            .windowInsetsPadding(WindowInsets.systemBars),
        horizontalAlignment = Alignment.Start,
    ) {
        NavigationBar(
            style = NavigationLabel.WithTitleRes(testId = "id_settings_title", titleRes = R.string.h2),
            leadingIcon = NavigationIcon(
                testId = "id_settings_back",
                resource = R.drawable.k,
                color = R.color.r,
                action = { onEvent(ScreenEvent.BackRequested) },
            ),
        )
        // Only this inner column scrolls, so the navigation bar stays fixed above the rows.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.screenPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.paddingSmall),
        ) {
            // Toggle events carry no new value, so the view model works out the result from its
            // own current state.
            SwitchRow("id_settings_kill_switch", stringResource(R.string.t), state.isKillSwitchOn) {
                onEvent(ScreenEvent.KillSwitchSwitched)
            }
            SwitchRow("id_settings_auto_connect", stringResource(R.string.settings_auto_connect), state.isAutoConnectSwitchedOn) {
                onEvent(ScreenEvent.AutoconnectSwitched)
            }
            SwitchRow("id_settings_split_tunnel", stringResource(R.string.settings_split_tunnel), state.isExceptionsOn) {
                onEvent(ScreenEvent.ExceptionsSwitched)
            }
            // The excluded-app count is shown as plain digits taken from exceptedApplicationCount.
            ValueRow("id_settings_excluded_apps", stringResource(R.string.w1), state.exceptedApplicationCount.toString()) {
                onEvent(ScreenEvent.OpenExceptedApplications)
            }
            ValueRow("id_settings_protocol", stringResource(R.string.settings_protocol), state.selectedProtocolTitle) {
                onEvent(ScreenEvent.OpenProtocolSheetRequested)
            }
        }
    }
    if (state.isProtocolSelectionSheetVisible) {
        // Dismissing the sheet and picking a protocol both go back as events, and a pick sends
        // only the protocol id.
        CustomBottomSheet(onDismiss = { onEvent(ScreenEvent.CloseSheetRequested) }) {
            ProtocolsSheetContent(state.protocols) { onEvent(ScreenEvent.ProtocolSelected(it.id)) }
        }
    }
    // Confirm and cancel both send OnShowSelectProtocol: confirm carries the pending protocol,
    // cancel carries null.
    state.newSelectedProtocol?.let { protocol ->
        ProtocolChangeDialog(onConfirm = { onEvent(ScreenEvent.OnShowSelectProtocol(protocol)) }) {
            onEvent(ScreenEvent.OnShowSelectProtocol(null))
        }
    }
}

/** Asks whether a protocol picked while connected may take effect now (a reconnect). */
@Composable
fun ProtocolChangeDialog(onConfirm: () -> Unit, onCancel: () -> Unit) {
    // A dismiss outside the dialog counts as cancel, since dismiss and the negative button share
    // onCancel.
    CustomAlertDialog(
        title = stringResource(R.string.settings_protocol_change_title),
        description = stringResource(R.string.settings_protocol_change_message),
        positiveText = stringResource(R.string.b4),
        negativeText = stringResource(R.string.u2),
        positiveButtonClick = onConfirm,
        negativeButtonClick = onCancel,
        dismiss = onCancel,
    )
}

@Composable
private fun SwitchRow(testId: String, text: String, checked: Boolean, onToggle: () -> Unit) {
    // The switch and the whole row share onToggle, so a tap on either sends the same single toggle
    // event.
    CustomMenuButtonBasic(
        modifier = Modifier.testTag(testId),
        text = text,
        endIcon = { CustomSwitch(checked = checked, onCheckedChange = onToggle) },
        onClick = onToggle,
    )
}

@Composable
private fun ValueRow(testId: String, text: String, value: String, onClick: () -> Unit) {
    // The value is shown as fixed-style text at the row's end; only the row itself responds to
    // clicks.
    CustomMenuButtonBasic(
        modifier = Modifier.testTag(testId),
        text = text,
        endIcon = { Text(text = value, color = colorResource(R.color.p), style = AppTypography.normalStyle22) },
        onClick = onClick,
    )
}
