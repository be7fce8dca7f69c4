/*
 * Immutable screen state: the proposed name, the credentials, their warning string resource ids,
 * and the loaded config.
 */
package app.importconfig

import connectionconfig.ConnectionConfig

data class ImportState (
    val name: String = "",
    val username: String = "",
    val password: String = "",
    val nameWarning: Int? = null,
    val hasUserPassword: Boolean = false,
    val usernameWarning: Int? = null,
    val passwordWarning: Int? = null,
    val config: ConnectionConfig? = null,
)
