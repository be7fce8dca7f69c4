/*
 * Wraps a list of server items, empty unless one is given.
 */
package app.servers.ui

import app.util.ConfigList
import app.util.Lists

data class DomainHolder(
    val servers: ConfigList<ServerItem> = Lists.empty(),
)
