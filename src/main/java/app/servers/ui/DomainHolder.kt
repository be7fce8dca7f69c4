package app.servers.ui

import app.collections.ConfigList
import app.collections.Lists

/**
 * Defaults to an empty list, so a holder without servers is valid.
 */
data class DomainHolder(
    val servers: ConfigList = Lists.empty(),
)
