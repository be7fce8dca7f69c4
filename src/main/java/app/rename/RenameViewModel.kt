/*
 * Loads one connection config by the id in saved state, fills the rename form from it, and
 * validates and saves the edited config. The init block collects the repository's flow for that id
 * and copies each emitted config's name and credentials into the state. On SaveClick the current
 * state is read and checked: password fields come first, then, on the IO dispatcher, name
 * uniqueness. Only if both pass is the config saved and the screen closed.
 */
package app.rename

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import viewstate.AboutStateHolder
import connectionconfig.ConnectionConfigRepository
import com.brivofen.viewmodel.NavigationCommand
import com.vpnplanet.free.uikit.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapLatest
import viewmodel2.StateViewModel

class RenameViewModel(
    savedStateHandle: SavedStateHandle,
    private val connectionConfigFeature: ConnectionConfigRepository,
) : StateViewModel<RenameState, RenameEvent>(AboutStateHolder.Loaded(RenameState())) {

    init {
        // A missing key falls back to an empty id, so nothing is loaded and config stays null.
        val configId = savedStateHandle.get<String>("rename_config_screen_arg_id") ?: ""
        if (configId.isNotBlank()) {
            // The flow stays collected, so a later emission for the same id overwrites the form
            // fields, including any unsaved edits.
            connectionConfigFeature.getConfigById(configId).filterNotNull()
                .mapLatest { config ->
                    val hasPassword = connectionConfigFeature.hasUserPassword(config.content)
                    // The pair is read as (username, password); a null pair leaves both fields
                    // empty.
                    val credentials = connectionConfigFeature.getCredentials(config.content)
                    updateContent {
                        it.copy(
                            name = config.name,
                            hasUserPassword = hasPassword,
                            username = credentials?.first.orEmpty(),
                            password = credentials?.second.orEmpty(),
                            config = config
                        )
                    }
                }
                .catch { postError(it) }
                .launchIn(viewModelScope)
        }
    }

    override fun onEvent(event: RenameEvent) {
        when (event) {
            RenameEvent.Back -> navigate(NavigationCommand.Back)

            RenameEvent.SaveClick -> {
                val currentContent = state.value.value

                val config = currentContent.config
                val server = config?.content

                // Without a loaded config there is nothing to save, so the click is ignored.
                if (config == null || server == null) return

                val hasPassword = currentContent.hasUserPassword

                val username = currentContent.username
                val password = currentContent.password

                // Credentials are only required for password-protected servers; e.g. username
                // "bob" and password "" gives passwordWarning set, usernameWarning null, and no
                // save.
                if (hasPassword && (username.isBlank() || password.isBlank())) {
                    updateContent {
                        it.copy(
                            usernameWarning = if (username.isBlank()) R.string.s2 else null,
                            passwordWarning = if (password.isBlank()) R.string.s2 else null
                        )
                    }
                    return
                }

                // The server is normalized before the current username and password are attached
                // to it.
                val updatedServer = connectionConfigFeature.normalizeServer(server).let { normalized ->
                    connectionConfigFeature.withCredentials(
                        baseUrl = normalized,
                        username = username,
                        password = password
                    )
                }

                // The copy keeps the loaded config's id and other fields; only name and content
                // change, and content keeps the original server unless it is password-protected.
                val updatedConfig = currentContent.config?.copy(
                    name = currentContent.name,
                    content = if (hasPassword) updatedServer else server
                ) ?: return

                // The clash check and the save run on the IO dispatcher, after the click handler
                // has returned.
                launchOnDispatcher(Dispatchers.IO) {
                    // Names of all other configs; the new name must not clash with them
                    val existingNames =
                        connectionConfigFeature.all().firstOrNull()
                            ?.filter { it.id != updatedConfig.id }
                            ?.map { it.name }
                            .orEmpty()

                    // The config's own id is excluded from the list, so keeping the current name
                    // passes; an empty or missing list means no clash.
                    if (updatedConfig.name in existingNames) {
                        updateContent { it.copy(nameWarning = R.string.s2) }
                        return@launchOnDispatcher
                    }

                    // Navigation back happens only after the save call returns.
                    connectionConfigFeature.save(updatedConfig)
                    navigate(NavigationCommand.Back)
                }
            }
        }
    }
}
