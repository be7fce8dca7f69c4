package app.model.server

import kotlinx.serialization.Serializable

/**
 * One row of table server (one location of the backend's list). Also stored as JSON in
 * selected_server.connected for the selected server.
 */
@Serializable
data class ServerEntity(
    val id: Int,
    val countryCode: String,
    val name: String,
    val type: String,
    val load: Double,
    val isIke2SwitchAvailable: Boolean,
    val isNearest: Boolean,
    val isFavorite: Boolean,
    val nodeServerId: Int,
    val isTorrent: Boolean,
    val isAds: Boolean,
)
