/*
 * Immutable rename form state: name, credentials, their string-resource warnings, and the loaded
 * connection config, whose absence blocks saving.
 */
package app.rename

import androidx.annotation.StringRes
import connectionconfig.ConnectionConfig

data class RenameState(
    val name: String = "",
    @param:StringRes val nameWarning: Int? = null,
    val hasUserPassword: Boolean = false,
    val username: String = "",
    val password: String = "",
    @param:StringRes val usernameWarning: Int? = null,
    @param:StringRes val passwordWarning: Int? = null,
    val config: ConnectionConfig? = null,
)
