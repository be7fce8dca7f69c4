/*
 * Keeps the chosen server in step with the stored server list. It exposes servers, nodes and the
 * current selection as flows, refreshes them through the loader and writes a picked server into
 * selected-server storage. The build flavor chooses the path: node builds load plans into node
 * storage and select the first node, while other builds save the mapped list and pick a server by
 * time-zone country or by the stored location holder. The pick helpers filter by category, ads,
 * favourite flag or type, and several of them throw NoSuchElementException when nothing matches.
 */
package app.servers2

import android.app.Application
import app.config2.RemoteConfig
import app.location.LocationHolderAuto
import app.logging.Crashlytics as AppLogger
import app.mapper.SubscriptionMapper
import app.model.server.LastUsedServerState
import app.model.server.Server
import app.network.request.ServerEntryProvider
import app.network.request.ServerListLoader
import app.server.ServerGroup
import app.server.ServerType
import storage.PreferencesStorage
import app.storage.SelectedServerStorage
import app.storage.ServerNodeStorage
import app.storage.ServerStorage
import com.brivofen.globalconfig.build.FlavorBuildType
import com.vpnplanet.free.uikit.R
import geo.CountryCode
import geo.CountryTimeZones
import java.security.SecureRandom
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Every field is an injected val, so all selection state lives in the storages and not in this
 * class.
 */
class ServersRepositoryImpl(
    private val application: Application,
    private val serverStorage: ServerStorage,
    private val serverNodeStorage: ServerNodeStorage,
    private val selectedServerStorage: SelectedServerStorage,
    private val serverApi: ServerListLoader,
    private val globalConfig: RemoteConfig,
    private val preferencesStorage: PreferencesStorage,
) : ServersRepository {

    override fun observeServers(): Flow<List<Server>> = serverStorage.observeServers()

    override suspend fun refreshServers(groupId: Int, isRu: Boolean) =
        serverStorage.refresh(groupId, isRu)

    override fun observeSelectedServer(): Flow<LastUsedServerState?> =
        selectedServerStorage.observeSelected()

    override suspend fun clearSelectedServer() =
        selectedServerStorage.clear()

    override fun observeServerNodes(): Flow<List<ServerNodeEntity>> =
        serverNodeStorage.observeAll()

    override suspend fun loadServerForLocation(country: CountryTimeZones?): Server? {
        // Only the current emission is read, and a null list ends with null before any pick. If no
        // server fits the country rule, NoSuchElementException from the helpers reaches the
        // caller.
        val servers = serverStorage.observeServers().first()
            ?: return null

        return selectServerForLocation(servers, country)
    }

    override suspend fun refreshSelectedServer(
        country: CountryTimeZones?,
        isoCode: String?,
        isUserSelectedLocation: Boolean,
        invalidateCached: Boolean,
    ) {
        // Node builds take a separate path that ignores country, isoCode and both flags.
        if (globalConfig.buildParams.flavorBuildType == FlavorBuildType.NODE) {
            val plansLocalList = serverApi.fetchResponseBody()
            val existingNodes = serverNodeStorage.observeAll().first()
            // The response is fetched before this check, but once any node is stored this path
            // neither saves nodes nor changes the selection.
            if (!existingNodes.isNullOrEmpty()) return
            val nodes = SubscriptionMapper.toLocalPlans(plansLocalList)

            serverNodeStorage.saveAll(nodes)
            // An empty mapping saves an empty node list and leaves the selection untouched.
            val firstNode = nodes.firstOrNull() ?: return
            selectedServerStorage.save(LastUsedServerState(lastUsedServer = SubscriptionMapper.toDetailFromLocal(firstNode)))
            return
        }

        val servers = serverApi.fetchServerList(country)
        val plans = SubscriptionMapper.toPlansFromRaw(servers, application)
        serverStorage.save(plans)
        val currentServer = selectedServerStorage.observeSelected().first()?.lastUsedServer
        // Keeps the current pick when its type appears among the fresh plans and no invalidation
        // is asked for; for example, a current type of 57 with fetched types {0, 57} returns here.
        if (currentServer != null && currentServer.type in plans.map { it.type } && !invalidateCached) return
        val newSelected = when {
            !isUserSelectedLocation -> {
                when (country) {
                    // These picks throw NoSuchElementException when nothing matches, and nothing
                    // here catches it, so the server list stays saved while the selection does not
                    // change.
                    CountryTimeZones.RU, CountryTimeZones.OM -> pickRecommendedServer(plans)
                    else -> findType0Server(plans)
                }
            }

            else -> {
                // A null from the location lookup returns early, leaving the previous selection in
                // place.
                val resolved = resolveLocationServer(country, isoCode) ?: return
                resolved
            }
        }
        selectedServerStorage.save(LastUsedServerState(lastUsedServer = newSelected))
    }

    override fun observeServersForLocation(
        country: CountryTimeZones?,
        isoCode: String?,
        isUserSelectedLocation: Boolean,
    ): Flow<LastUsedServerState?> =
        serverStorage.observeServers().map { plans ->
            when {
                // Uses the same rule as refreshSelectedServer, but a missing match becomes a null
                // emission instead of failing the flow.
                !isUserSelectedLocation ->
                    try {
                        when (country) {
                            CountryTimeZones.RU, CountryTimeZones.OM -> pickRecommendedServer(plans)
                            else -> findType0Server(plans)
                        }
                    } catch (e: NoSuchElementException) {
                        null
                    }

                else -> resolveLocationServer(country, isoCode)
            }
        }
            .map { server -> server?.let { LastUsedServerState(lastUsedServer = it) } }

    override fun observeRecommendedServers(
        country: CountryTimeZones?,
        isoCode: String?,
    ): Flow<LastUsedServerState?> {
        AppLogger.log(
            "ServersRepositoryImpl: \uD83D\uDCE1 ┌ Conditions: timeZone-$country, isoCode-$isoCode"
        )
        // The RU time zone overrides isoCode with the Russia code; other codes are lowercased
        // before they are compared with the provider entries.
        val countryCode = if (country == CountryTimeZones.RU) {
            CountryCode.Russia.code
        } else {
            isoCode?.lowercase()
        }
        val entry = ServerEntryProvider.entries().firstOrNull { it.countryCode == countryCode }
        // Collects up to three non-null keys. With no matching entry the set is empty, and the
        // country filter below is skipped.
        val responseKeys = entry?.let {
            listOfNotNull(it.primaryKey, it.secondaryKey, it.tertiaryKey).toSet()
        } ?: emptySet()
        AppLogger.log(
            "ServersRepositoryImpl: \uD83D\uDCE1 └ Recommended keys: $responseKeys"
        )
        // PUBLIC-category servers are always dropped; the key filter then compares each server's
        // countryCode with the key set.
        return serverStorage.observeServers().map { servers ->
            val filtered = servers.filter { it.category != ServerType.PUBLIC.value }
            if (responseKeys.isNotEmpty()) {
                filtered.filter { it.countryCode in responseKeys }
            } else {
                filtered
            }
        }.map { list ->
            if (list.isEmpty()) return@map null
            // An empty list emits null, so callers learn that no server matches; each non-empty
            // emission draws a new random server.
            list[SecureRandom().nextInt(list.size)]
        }.map { server -> server?.let { LastUsedServerState(lastUsedServer = it) } }
    }

    /**
     * Returns null when no server is found; otherwise it returns whatever the storage save
     * returns.
     */
    override suspend fun selectFallbackServer(serverId: Int): Unit? {
        val server = when {
            globalConfig.buildParams.flavorBuildType == FlavorBuildType.NODE -> SubscriptionMapper.toDetailFromLocal(serverNodeStorage.getById(serverId))
            else -> {
                // In non-node builds, id 0 builds a PUBLIC "recommended" server in memory with
                // groupId 0 instead of reading storage.
                if (serverId == 0) {
                    Server(
                        id = 0,
                        title = "recommended",
                        displayName = application.getString(R.string.recommended_server),
                        category = ServerType.PUBLIC.value,
                        pingTime = 0.0,
                        hasAds = false,
                        isFavourite = false,
                        hasPremium = false,
                        groupId = serverId,
                        isFixedIpServer = false,
                        hasLockServers = false
                    )
                } else {
                    serverStorage.getServerById(serverId)
                }
            }
        } ?: return null
        return selectedServerStorage.save(LastUsedServerState(lastUsedServer = server))
    }

    private suspend fun resolveLocationServer(
        country: CountryTimeZones?,
        isoCode: String?,
    ): Server? {
        // A blank stored value becomes null, so it takes the recommended branch below unless the
        // auto holder value is null too.
        val locationHolder = preferencesStorage.getString(
            key = "SettingsRepositoryImpl.PREF_SELECTED_LOCATION_HOLDER",
            default = ""
        ).takeUnless { it.isBlank() }

        // The automatic location keeps the current selection; any other holder picks from the recommended pool.
        val result = if (locationHolder == LocationHolderAuto.value()) {
            observeSelectedServer().first()
        } else {
            // Null when no stored server matches.
            observeRecommendedServers(country, isoCode).first()
        }
        return result?.lastUsedServer
    }

    /**
     * Routes by time-zone country; for example NL picks the first type-54 server, JP the first
     * type 57, and null or an unlisted country a random special node.
     */
    private fun selectServerForLocation(plans: List<Server>, country: CountryTimeZones?): Server =
        when (country) {
            CountryTimeZones.RU, CountryTimeZones.OM -> pickRecommendedServer(plans)
            CountryTimeZones.US, CountryTimeZones.BR, CountryTimeZones.CA, CountryTimeZones.MX, CountryTimeZones.JP, CountryTimeZones.KR -> findType57Server(
                plans
            )

            CountryTimeZones.NL -> findType54Server(plans)
            CountryTimeZones.DE -> findType68Server(plans)
            else -> pickRandomAvailableServer(plans)
        }

    /**
     * Keeps ad-free PUBLIC servers and prefers the first favourite, else the first in list order;
     * it throws NoSuchElementException when none qualify.
     */
    private fun pickRecommendedServer(plans: List<Server>): Server =
        plans.filter { it.category == ServerType.PUBLIC.value && !it.hasAds }
            .let { available -> available.find { it.isFavourite } ?: available.first() }

    /**
     * Draws uniformly among servers whose type is in ServerGroup.specialNodeIds, throwing the same
     * exception as the other helpers when there are none.
     */
    private fun pickRandomAvailableServer(plans: List<Server>): Server {
        val random = SecureRandom()
        val filtered = plans.filter { it.type in ServerGroup.specialNodeIds }
        if (filtered.isEmpty()) throw NoSuchElementException("Collection is empty.")
        return filtered.elementAt(random.nextInt(filtered.size))
    }

    /**
     * Returns the first type-0 server in list order; like the three type helpers below, it throws
     * NoSuchElementException when no server has that type.
     */
    private fun findType0Server(plans: List<Server>): Server = plans.first { it.type == 0 }

    private fun findType54Server(plans: List<Server>): Server = plans.first { it.type == 54 }

    private fun findType68Server(plans: List<Server>): Server = plans.first { it.type == 68 }

    private fun findType57Server(plans: List<Server>): Server = plans.first { it.type == 57 }
}
