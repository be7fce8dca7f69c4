/*
 * Converts server data between the network response, two stored entity shapes and the app's Server
 * model. Responses become either one ServerEntity per complete server or one ServerNodeEntity per
 * node. Each entity type then maps to Server, with fixed defaults for fields its source lacks.
 */
package app.mapper

import android.app.Application
import app.model.server.ServerEntity
import app.model.server.ServerNodeEntity
import app.server.Server
import app.server.ServerCategory
import app.server.ServerType
import com.vpnplanet.free.uikit.R
import network.client.entity.ServerResponse

/**
 * Copies fields across, deriving type from its stored value and category from the torrent flag.
 */
fun ServerEntity.toPlanFromRemote(): Server = Server(
    id = id,
    countryCode = countryCode,
    name = name,
    load = load,
    type = ServerType.fromValue(type),
    isIke2SwitchAvailable = isIke2SwitchAvailable,
    isNearest = isNearest,
    isFavourite = isFavorite,
    category = ServerCategory.fromTorrentFlag(isTorrent),
    nodeId = nodeServerId,
    isTorrent = isTorrent,
    hasAds = isAds
)

fun List<ServerEntity>.toPlansFromRemote(): List<Server> = map { it.toPlanFromRemote() }

/**
 * Node rows hold no torrent or ads data, so both are false; nodeId takes the parent server id.
 */
fun ServerNodeEntity.toPlanFromLocal(): Server = Server(
    id = recordId,
    countryCode = countryCode,
    name = serverName,
    type = ServerType.fromValue(type),
    isIke2SwitchAvailable = isIke2SwitchAvailable,
    isNearest = isNearest,
    load = load,
    isFavourite = isFavourite,
    category = ServerCategory.fromTorrentFlag(false),
    nodeId = nodeServerId,
    isTorrent = false,
    hasAds = false
)

fun List<ServerNodeEntity>.toPlansFromLocal(): List<Server> = map { it.toPlanFromLocal() }

fun List<ServerResponse>.toLocalPlans(): List<ServerNodeEntity> {
    val result = mutableListOf<ServerNodeEntity>()
    // Two servers with three and zero nodes give three rows; missing load, server id and flags
    // become 0.0, 0 and false.
    this.forEach { serverDto ->
        serverDto.nodes.forEach { nodeDto ->
            result.add(
                ServerNodeEntity(recordId = nodeDto.nodeId, countryCode = serverDto.countryCode.orEmpty(), serverName = nodeDto.host + " " + nodeDto.key, type = "premium", load = serverDto.load ?: 0.0, isIke2SwitchAvailable = serverDto.isIke2NodeSwitchAvbl == true, isNearest = serverDto.isNearest == true, isFavourite = false, nodeServerId = serverDto.id ?: 0)
            )
        }
    }
    return result
}

/**
 * Returns null if any required field is missing, except the title for id 0; torrent and ads
 * default to false.
 */
fun ServerResponse.toPlanFromRaw(application: Application): ServerEntity? {
    val serverId = id ?: return null
    val serverCountryCode = countryCode ?: return null
    // Id 0 stands for the "best server" entry, which has no title of its own.
    val serverName = if (id == 0) {
        application.getString(R.string.connect_to_best_server)
    } else {
        title ?: return null
    }
    val serverType = type ?: return null
    val ike2SwitchAvailable = isIke2NodeSwitchAvbl ?: return null
    val nearest = isNearest ?: return null
    val serverLoad = load ?: return null
    return ServerEntity(
        id = serverId,
        countryCode = serverCountryCode,
        name = serverName,
        type = serverType,
        load = serverLoad,
        isIke2SwitchAvailable = ike2SwitchAvailable,
        isNearest = nearest,
        isFavorite = false,
        nodeServerId = -1,
        isTorrent = isTorrent == true,
        isAds = hasAds == true
    )
}

/**
 * Servers that fail conversion are dropped, so the result can be shorter than the input.
 */
fun List<ServerResponse>.toPlansFromRaw(application: Application): List<ServerEntity> =
    mapNotNull { serverDto -> serverDto.toPlanFromRaw(application) }

/**
 * Swaps ids back: nodeServerId becomes the entity id and recordId its nodeServerId.
 */
fun ServerNodeEntity.toDetailFromLocal(): ServerEntity = ServerEntity(id = nodeServerId, countryCode = countryCode, name = serverName, type = type, isIke2SwitchAvailable = isIke2SwitchAvailable, isNearest = isNearest, load = load, isFavorite = isFavourite, nodeServerId = recordId, isTorrent = false, isAds = false)
