package app.importconfig

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import app.navigation2.composeBaseScreen
import app.theme.Dimens
import app.uikit.inputcontrols.CustomButton
import app.uikit.inputcontrols.CustomTextField
import app.uikit.inputcontrols.FieldStatus
import app.uikit.navigation.NavigationBar
import app.uikit.navigation.NavigationIcon
import app.uikit.navigation.NavigationLabel
import app.uikit.testing.testTag
import com.vpnplanet.free.uikit.R
import org.koin.androidx.compose.koinViewModel

@Composable
fun ImportScreen(navController: NavHostController) {
    val viewModel: ImportViewModel = koinViewModel()
    navController.composeBaseScreen(viewModel) { state, eventHandler ->
        val data = state.data
        ConfigForm(
            titleRes = R.string.import_config_title,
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
            onBack = { eventHandler(ImportEvent.Back) },
            onSave = { eventHandler(ImportEvent.SaveClick) },
        )
    }
}

/**
 * The config's name, and its username and password when the config asks for them, with a Save button.
 */
@Composable
fun ConfigForm(
    @StringRes titleRes: Int,
    name: String,
    nameWarning: Int?,
    hasUserPassword: Boolean,
    username: String,
    usernameWarning: Int?,
    password: String,
    passwordWarning: Int?,
    onName: (String) -> Unit,
    onUsername: (String) -> Unit,
    onPassword: (String) -> Unit,
    onBack: () -> Unit,
    onSave: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.w))
            .windowInsetsPadding(WindowInsets.systemBars),
        verticalArrangement = Arrangement.spacedBy(Dimens.spacingMedium()),
    ) {
        NavigationBar(
            style = NavigationLabel.WithTitleRes(testId = "id_config_title", titleRes = titleRes),
            leadingIcon = NavigationIcon(testId = "id_config_back", resource = R.drawable.k, color = R.color.r, action = onBack),
        )
        val fieldModifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.paddingMedium())
        CustomTextField(
            modifier = fieldModifier.testTag("id_config_name_et"),
            value = name,
            hint = stringResource(R.string.a4),
            singleLine = true,
            onValueChange = onName,
            status = fieldStatus(nameWarning),
        )
        if (hasUserPassword) {
            CustomTextField(
                modifier = fieldModifier.testTag("id_config_username_et"),
                value = username,
                hint = stringResource(R.string.input_username_hint),
                singleLine = true,
                onValueChange = onUsername,
                status = fieldStatus(usernameWarning),
            )
            CustomTextField(
                modifier = fieldModifier.testTag("id_config_password_et"),
                value = password,
                hint = stringResource(R.string.input_password_hint),
                singleLine = true,
                onValueChange = onPassword,
                status = fieldStatus(passwordWarning),
            )
        }
        CustomButton(
            testId = "id_config_save",
            text = stringResource(R.string.config_save),
            modifier = fieldModifier,
            onClick = onSave,
        )
    }
}

private fun fieldStatus(warning: Int?): FieldStatus = if (warning == null) FieldStatus.Idle else FieldStatus.Error(warning)
