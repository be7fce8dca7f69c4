/*
 * Groups selected server, current status and geolocation; each defaults to null when omitted.
 */
package app.event

import app.server.Server
import model2.Geolocation
import model2.AppStatus

data class DomainHolder(
    val selectedServer: Server? = null,
    val currentStatus: AppStatus? = null,
    val geolocation: Geolocation? = null,
)
