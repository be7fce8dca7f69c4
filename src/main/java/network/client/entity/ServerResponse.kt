package network.client.entity

import kotlinx.serialization.Serializable

/**
 * One server (location) of the backend's server list, with the nodes behind it.
 */
@Serializable
data class ServerResponse(
    val id: Int? = null,
    val countryCode: String? = null,
    val title: String? = null,
    val type: String? = null,
    val isIke2NodeSwitchAvbl: Boolean? = null,
    val isNearest: Boolean? = null,
    val load: Double? = null,
    val isTorrent: Boolean? = null,
    val hasAds: Boolean? = null,
    val nodes: List<NodeResponse> = emptyList(),
)
