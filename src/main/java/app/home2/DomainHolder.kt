/*
 * Immutable holder of an optional AppStatus, null unless one is supplied.
 */
package app.home2

import model2.AppStatus

data class DomainHolder(
    val currentStatus: AppStatus? = null
)
