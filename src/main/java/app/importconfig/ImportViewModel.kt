/*
 * Loads an imported connection config by the saved-state id, proposes a name from the file name,
 * and either saves the config or navigates back when an event arrives. The init block runs once on
 * Main. With no id it posts Back; otherwise it loads the config, derives the name on IO and fills
 * ImportState. On SaveClick, saveConfig checks the credentials, rebuilds the content, rejects a
 * name that is already stored, and saves on IO before posting Back.
 */
package app.importconfig

import androidx.lifecycle.SavedStateHandle
import com.brivofen.viewmodel.NavigationCommand
import com.vpnplanet.free.uikit.R
import connectionconfig.ConnectionConfig
import connectionconfig.ConnectionConfigRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext
import viewstate.AboutStateHolder.Content as InitialState
import viewmodel2.StateViewModel
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

class ImportViewModel(
    savedStateHandle: SavedStateHandle,
    private val connectionConfigFeature: ConnectionConfigRepository,
) : StateViewModel<ImportState, ImportEvent>(InitialState(ImportState())) {

    private val id: String = savedStateHandle["import_config_arg_id"] ?: ""
    private val filename: String = savedStateHandle["import_config_arg_filename"] ?: ""

    init {
        launchOnDispatcher(Dispatchers.Main) {
            if (id.isEmpty()) {
                postCommand(NavigationCommand.Back)
                return@launchOnDispatcher
            }

            // catch posts the error and ends the flow, so firstOrNull yields null and config can
            // stay null.
            val config = connectionConfigFeature.getConfigById(id = id)
                .catch { postError(throwable = it) }
                .firstOrNull()

            // Derive a unique config name from the imported file name
            val name = withContext(Dispatchers.IO) {
                // For example, my%20vpn.ovpn decodes to my vpn.ovpn, and replace removes every
                // .ovpn occurrence, which gives my vpn before uniqueName is called.
                val decodedFilename = URLDecoder.decode(filename, StandardCharsets.UTF_8.toString())
                val name = decodedFilename.replace(".ovpn", "")
                connectionConfigFeature.uniqueName(name)
            }
            // This runs on Main, and when there is no config or content it checks an empty string.
            val hasUserPass = connectionConfigFeature.nameExists(config?.content ?: "")

            updateState(name = name, hasUserPass = hasUserPass, config = config)
        }
    }

    private fun updateState(name: String, hasUserPass: Boolean, config: ConnectionConfig?) {
        updateContent {
            it.copy(
                name = name,
                hasUserPassword = hasUserPass,
                config = config,
            )
        }
    }

    private fun updateWarnings(username: String, password: String) {
        updateContent {
            it.copy(
                usernameWarning = if (username.isBlank()) R.string.field_warning else null,
                passwordWarning = if (password.isBlank()) R.string.field_warning else null,
            )
        }
    }

    private fun showNameError() {
        updateContent { it.copy(nameWarning = R.string.field_warning) }
    }

    private fun saveConfig() {
        val state = state.value.data
        // Without a loaded config or its content, the click does nothing and shows no warning.
        val current = state.config ?: return
        val content = current.content ?: return
        // Credentials are required only when hasUserPassword is set; otherwise the stored content
        // is saved unchanged.
        if (state.hasUserPassword && (state.username.isBlank() || state.password.isBlank())) {
            updateWarnings(state.username, state.password)
            return
        }
        val config = current.copy(
            name = state.name,
            content = if (state.hasUserPassword) {
                connectionConfigFeature.buildName(content, state.username, state.password)
            } else {
                content
            },
        )

        launchOnDispatcher(Dispatchers.IO) {
            // A repository that emits nothing yields an empty list, so any name passes the check.
            val existingNames =
                connectionConfigFeature.all().firstOrNull()?.map { it.name } ?: emptyList()
            if (config.name in existingNames) {
                showNameError()
                return@launchOnDispatcher
            }
            connectionConfigFeature.save(config)
            // Back is posted only after save returns, so a save that throws leaves the screen
            // open.
            postCommand(NavigationCommand.Back)
        }
    }

    override fun handleEvent(event: ImportEvent) {
        when (event) {
            ImportEvent.Back -> postCommand(NavigationCommand.Back)
            ImportEvent.SaveClick -> saveConfig()
        }
    }
}
