/*
 * Serializable device context with an optional extension and string map.
 */
package app.device

import kotlinx.serialization.Serializable

@Serializable
internal data class DeviceContext internal constructor(
    val ext: DeviceContextExt? = null,
    val appExt: Map<String, String>? = null,
)
