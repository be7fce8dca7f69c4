/*
 * Holds app settings that may be absent, defaulting to null when constructed empty.
 */
package app.settings

import config.AppSettings

internal data class DomainHolder(val settings: AppSettings? = null)
