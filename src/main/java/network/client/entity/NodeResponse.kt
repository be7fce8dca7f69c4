/*
 * Serializable node record; the JSON keys ip_address and node_id map onto properties, while host
 * and key keep their names.
 */
package network.client.entity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NodeResponse(
        @SerialName("ip_address") val ip_address: String,
        @SerialName("node_id") val nodeId: Int,
        val host: String,
        val key: String
)
