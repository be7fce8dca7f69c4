/*
 * Builds and stores a small list of server profiles in encrypted preferences. refreshActivePool
 * takes the latest payload from the pool source, decrypts and decodes it, drops a fixed set of
 * node ids, picks up to two random nodes, converts them with the country check and saves them as
 * JSON under one preferences key. loadActivePool reads that key first and refreshes only when the
 * stored list is empty, then reads the key again. Each early exit in the refresh path returns
 * false before storage is touched.
 */
package pools

import com.brivofen.globalconfig.utils.Encryptor
import vpnconfig.models.ConnectionConfigResponse
import encrypted.EncryptedPreferencesStorage
import geolocation.GeolocationFeature
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import app.logging.Crashlytics as DebugLog
import account2.toProfile
import app.payload.PayloadParser
import app.pool.PoolConfigSource
import repository.PoolRepository
import server.ServerProfile as Server

/**
 * Repository responsible for managing the "Active Pool" of configurations.
 * Handles refreshing, reading, and writing the active pool to storage.
 */
internal class ActivePoolRepository(
    private val encryptedPreferencesStorage: EncryptedPreferencesStorage,
    private val poolFactory: PoolConfigSource,
    private val parser: PayloadParser,
    private val geolocationFeature: GeolocationFeature,
    private val json: Json,
) : PoolRepository {
    private companion object {
        private const val TAG_PREFIX = "CONFIG_POOL"
    }

    override suspend fun refreshActivePool(): Boolean {
        // Only the first emission is used, so this suspends until the source emits once.
        val payload = poolFactory.observeActivePool().first()
        if (payload == null) {
            return false
        }
        // A null result here, like a decode error below, ends in an empty pool and a false return.
        val decrypted = parser.decryptPayload(payload, Encryptor.fetchCreepyConnectionConfig())
        val connectionConfigResponse = if (decrypted != null) {
            runCatching {
                parser.json.decodeFromString<ConnectionConfigResponse>(decrypted)
            }.getOrNull()
        } else {
            null
        }
        val activePool = connectionConfigResponse?.nodes ?: emptyList()

        if (activePool.isEmpty()) {
            return false
        }

        val geolocation = geolocationFeature.countryTimeZones()
        // A null geolocation counts as false.
        val isRussiaOrOman = geolocation?.isRussiaOrOman() == true

        // Filter out excluded nodes
        val excludedNodeIds = listOf(
            1000626L,
            1000640L,
            1000639L,
            1000656L,
        )

        // Nodes whose id is in the exclusion list never reach the stored pool.
        val filteredPool = activePool.filter { node ->
            node.nodeId !in excludedNodeIds
        }

        // Shuffling before take(2) gives a random pick of at most two; nodes whose conversion
        // yields null are dropped after that, so two picked with one unconvertible leaves one.
        val newActivePool: List<Server> = filteredPool
            .shuffled()
            .take(2)
            .mapNotNull { node -> node.toProfile(isRussiaOrOman) }

        if (newActivePool.isEmpty()) {
            return false
        }

        // Clear and save new active pool
        encryptedPreferencesStorage.remove("ActivePoolStorageImpl.ACTIVE_POOL")
        // The old entry is removed only once a non-empty pool is ready to replace it.
        val jsonData = json.encodeToString<List<Server>>(newActivePool)
        encryptedPreferencesStorage.putString(
            "ActivePoolStorageImpl.ACTIVE_POOL",
            jsonData
        )
        return true
    }

    override suspend fun loadActivePool(): List<Server>? {
        // An empty stored string means no pool yet; a malformed one makes decodeFromString throw
        // out of this method.
        val current = encryptedPreferencesStorage.getString("ActivePoolStorageImpl.ACTIVE_POOL").let { s ->
            if (s.isEmpty()) emptyList() else json.decodeFromString<List<Server>>(s)
        }
        DebugLog.logDebug(TAG_PREFIX, "📦 [PoolRepository] Initial activePoolStorage: size=${current.size}")
        if (current.isNotEmpty()) {
            DebugLog.logDebug(TAG_PREFIX, "✅ [PoolRepository] Returning existing active pool")
            return current
        }

        DebugLog.logDebug(TAG_PREFIX, "🔄 [PoolRepository] Active pool is empty, refreshing...")
        // The refresh result is only logged; the re-read below decides what is returned.
        val refreshed = refreshActivePool()
        DebugLog.logDebug(TAG_PREFIX, "🔄 [PoolRepository] Refresh result: $refreshed")

        val currentAfterRefresh = encryptedPreferencesStorage.getString("ActivePoolStorageImpl.ACTIVE_POOL").let { s ->
            if (s.isEmpty()) emptyList() else json.decodeFromString<List<Server>>(s)
        }
        DebugLog.logDebug(TAG_PREFIX, "📦 [PoolRepository] Post-refresh activePoolStorage: size=${currentAfterRefresh.size}")
        if (currentAfterRefresh.isNotEmpty()) {
            DebugLog.logDebug(TAG_PREFIX, "✅ [PoolRepository] Returning refreshed active pool")
            return currentAfterRefresh
        }

        DebugLog.logDebug(TAG_PREFIX, "❌ [PoolRepository] Active pool still empty after refresh")
        // Null, not an empty list, signals that no pool could be obtained.
        return null
    }
}
