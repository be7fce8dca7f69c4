package app.server

import geo.CountryTimeZones
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The servers the app offers; the home screen connects to the selected one.
 */
interface ServerFeature {
    /** The server the user selected (or the app picked), null until there is one. */
    fun observeSelectedServer(): Flow<Server?>

    /** The stored server list; empty until the first load. */
    val servers: Flow<List<Server>>

    /** The node flavor's list, one entry per node. */
    val nodeServers: Flow<List<Server>>

    /**
     * Loads the list from the backend and stores it. A selection that is still listed and open to
     * the user stays unless invalidateCached; otherwise the best-server entry is selected.
     */
    suspend fun loadServers(country: CountryTimeZones?, hasPremium: Boolean, invalidateCached: Boolean)

    /** Stores the listed server with this id as the selection; an unknown id changes nothing. */
    suspend fun selectServer(id: Int)

    suspend fun setFavorite(id: Int, isFavorite: Boolean)

    /**
     * The listed server in the country [serverCountryCode] that the user may use (public ones only
     * unless [premium]), else the nearest such one; null when none is listed.
     */
    fun findServer(times: CountryTimeZones?, serverCountryCode: String?, premium: Boolean): Flow<Server?> =
        servers.map { list ->
            val open = list.filter { premium || it.type == ServerType.PUBLIC }
            open.firstOrNull { it.countryCode.equals(serverCountryCode, ignoreCase = true) }
                ?: open.firstOrNull { it.isNearest }
        }

    /** As [findServer] for a premium account, to which every listed server is open. */
    fun findPremiumServer(times: CountryTimeZones?, serverCountryCode: String?): Flow<Server?> =
        findServer(times, serverCountryCode, premium = true)
}
