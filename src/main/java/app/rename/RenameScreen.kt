/*
 * Shows the rename form by reusing ConfigForm with the rename title, filled from RenameViewModel's
 * state data. Edits go into the view model's content, while back and save leave as RenameEvent
 * events.
 */
package app.rename

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import app.importconfig.ConfigForm
import app.navigation2.composeBaseScreen
import com.vpnplanet.free.uikit.R
import org.koin.androidx.compose.koinViewModel

@Composable
fun RenameScreen(navController: NavHostController) {
    val viewModel: RenameViewModel = koinViewModel()
    navController.composeBaseScreen(viewModel) { state, eventHandler ->
        val data = state.data
        // Each edit clears that field's warning along with the new text, so a warning disappears
        // as soon as the user types into the field.
        ConfigForm(
            titleRes = R.string.rename_config_title,
            name = data.name,
            nameWarning = data.nameWarning,
            hasUserPassword = data.hasUserPassword,
            username = data.username,
            usernameWarning = data.usernameWarning,
            password = data.password,
            passwordWarning = data.passwordWarning,
            onName = { text -> viewModel.updateContent { it.copy(name = text, nameWarning = null) } },
            onUsername = { text -> viewModel.updateContent { it.copy(username = text, usernameWarning = null) } },
            onPassword = { text -> viewModel.updateContent { it.copy(password = text, passwordWarning = null) } },
            onBack = { eventHandler(RenameEvent.Back) },
            onSave = { eventHandler(RenameEvent.SaveClick) },
        )
    }
}
