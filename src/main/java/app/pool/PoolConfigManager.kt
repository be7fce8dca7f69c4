/*
 * Keeps one active pool payload in encrypted storage and switches it between a remote version and
 * a bundled default. refreshRemoteConfig fetches text, decodes it as ApiResponse and keeps its
 * payload for a random number of minutes drawn from the stored expiration range, saving the
 * deadline under the KEY_USE_REMOTE_UNTIL preference. A coroutine timer on the IO scope calls
 * resetToDefault once that deadline passes; construction resumes the timer, or launches an
 * immediate reset if the deadline already lies in the past. The default payload comes from
 * configs.json in internal storage, which loadRemoteConfig can overwrite, and otherwise from the
 * configs.json asset. observeActivePool emits the stored payload or seeds storage from that
 * default.
 */
package app.pool

import android.content.Context
import repository.ConfigRepository
import app.logging.Crashlytics as DebugLogger
import storage.PreferencesStorage
import encrypted.EncryptedPreferencesStorage
import configpool.ConfigPoolManager
import configpool.PoolFeature
import feature.auth.remote.S3TextFetcher
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import network.client.entity.ApiResponse
import java.security.SecureRandom

class PoolConfigManager(
    private val poolApi: S3TextFetcher,
    private val context: Context,
    private val preferencesStorage: PreferencesStorage,
    private val encryptedStorage: EncryptedPreferencesStorage,
    private val configRepository: ConfigRepository,
    private val json: Json
) : PoolConfigSource, ConfigPoolManager, PoolFeature {

    /**
     * SupervisorJob keeps one failed timer or reset coroutine from cancelling the scope and the
     * other jobs in it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Both job handles are written inside coroutines and read from callers' threads, so they are
     * volatile.
     */
    @Volatile
    private var expiryTimerJob: Job? = null
    @Volatile
    private var startupResetJob: Job? = null

    init {
        // Runs during construction, so a timer or reset may already be in flight before the first
        // public call.
        resumeExpiryTimer()
    }

    /**
     * The internal storage copy wins only when it parses to a non-null payload; otherwise the
     * asset is used. An exception while opening the asset is not caught here.
     */
    private fun loadConfig(): String? {
        readStoredConfig()?.let { stored ->
            parseConfig(stored, source = "Internal storage")?.let {
                return it
            }
        }

        val fallback = context.assets.open("configs.json").bufferedReader().use { it.readText() }
        return parseConfig(fallback, source = "Fallback config")
    }


    /**
     * Rethrowing CancellationException keeps the caller's cancellation working; every other
     * failure becomes null, so the refresh simply ends.
     */
    private suspend fun fetchRemoteConfig(): String? {
        return try {
            log("\uD83C\uDF10 [Network] Fetching config...")
            val config = poolApi.fetchRemoteText()
            log("\u2705 [Network] Success — length=${config?.length}")
            config
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Throwable) {
            log("\uD83D\uDCA5 [Network] Exception: ${ex.message}")
            null
        }
    }

    /**
     * Truncates to whole seconds: 125_400 ms gives 125 s, shown as "2m 5s"; 999 ms gives "0s".
     */
    private fun formatDuration(ms: Long): String {
        val totalSeconds = ms / 1000
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60

        return if (minutes > 0) {
            "${minutes}m ${seconds}s"
        } else {
            "${seconds}s"
        }
    }

    private fun readStoredConfig(): String? =
        runCatching {
            val file = context.getFileStreamPath("configs.json")
            // This return leaves readStoredConfig itself with null, because the runCatching lambda
            // is inlined.
            if (!file.exists()) return null

            context.openFileInput("configs.json")
                .bufferedReader()
                .use { it.readText() }
        }.getOrNull()

    private fun log(message: String) {
        DebugLogger.logDebug("CONFIG_POOL", "│ $message")
    }

    /**
     * Only content whose payload decodes to non-null reaches disk, so a malformed remote string
     * never replaces the stored default.
     */
    private fun parseAndSaveConfig(content: String, source: String): String? {
        return parseConfig(content, source)
            ?.also { saveConfigToFile(content) }
    }

    /**
     * Returns the payload field, not the whole JSON; a decode error and a null payload both give
     * null.
     */
    private fun parseConfig(content: String, source: String): String? {
        return try {
            log("📄 [$source] Processing (length=${content.length})")

            val response =
                json.decodeFromString<ApiResponse>(content)

            log("📌 [$source] Parsed payload length=${response.payload?.length ?: 0}")

            response.payload
        } catch (ex: Throwable) {
            log("❌ [$source] Failed to parse: ${ex.message}")
            null
        }
    }

    private fun resumeExpiryTimer() {
        val now = System.currentTimeMillis()
        // -1 means no deadline is stored; resetToDefault removes the key, which brings back this
        // state.
        val expiry = preferencesStorage.getLong("PoolFactory.KEY_USE_REMOTE_UNTIL", -1L)

        if (expiry > now) {
            val remaining = expiry - now

            log("┌───── ⏳ [Resume] Resuming config timer — remaining ${formatDuration(remaining)}")

            scheduleExpiry(remaining)

            log("└───── ⏳ [Resume] Timer resumed")
        } else if (expiry != -1L) {
            log("┌───── ⏳ [Resume] Timer expired in past — resetting immediately")

            // Kept so refreshRemoteConfig can join it before touching storage.
            startupResetJob = scope.launch {
                resetToDefault()
                log("└───── ⏳ [Resume] Reset complete")
            }
        }
    }

    private fun saveConfigToFile(content: String) {
        runCatching {
            context.openFileOutput("configs.json", Context.MODE_PRIVATE)
                .use { it.write(content.toByteArray()) }

            log("💾 [Storage] Config saved to internal storage")
        }.onFailure { ex ->
            log("❌ [Storage] Failed to save config: ${ex.message}")
        }
    }

    private fun scheduleExpiry(durationMs: Long) {
        // Cancelling first keeps at most one pending expiry per instance.
        expiryTimerJob?.cancel()
        expiryTimerJob = scope.launch {
            log("┌───── ⏳ [Timer] Scheduled expiry in ${formatDuration(durationMs)}")
            delay(durationMs)
            log("│ 🕔 Timer finished — resetting")
            resetToDefault()
            log("└───── ⏳ [Timer] Reset complete")
        }
    }

    override fun setDelayRange(value: Pair<Long, Long>) {
        preferencesStorage.putLong(value.first, "com.brivofen.pool.delay.min")
        preferencesStorage.putLong(value.second, "com.brivofen.pool.delay.max")
    }

    override fun setExpirationRange(value: Pair<Long, Long>) {
        preferencesStorage.putLong(value.first, "com.brivofen.pool.expiration.min")
        preferencesStorage.putLong(value.second, "com.brivofen.pool.expiration.max")
    }

    /**
     * Writes only to configs.json, not to the active payload, so it changes what the next reset or
     * empty-storage load restores. An empty or null remote payload is ignored.
     */
    override fun loadRemoteConfig() {
        configRepository.ruPayload
            ?.takeIf(String::isNotEmpty)
            ?.let { parseAndSaveConfig(it, source = "Remote config") }
    }

    /**
     * Each bound falls back to its own default, so a missing key mixes with a stored one.
     */
    override fun getDelayRange(): Pair<Long, Long> {
        val min = preferencesStorage.getLong("com.brivofen.pool.delay.min", 1L)
        val max = preferencesStorage.getLong("com.brivofen.pool.delay.max", 5L)
        DebugLogger.logDebug("CONFIG_POOL", "GET DELAY PAIR ($min .. $max)")
        return min to max
    }

    override suspend fun refreshRemoteConfig() {
        log("┌───── 📥 [Update] Starting remote config update")

        // A reset started at construction finishes before this update reads or writes storage.
        startupResetJob?.join()

        val now = System.currentTimeMillis()
        val previousExpiry =
            preferencesStorage.getLong("PoolFactory.KEY_USE_REMOTE_UNTIL", -1L)

        // Same as previousExpiry > now; the -1 sentinel and past deadlines fall outside the range
        // and allow a fetch.
        val isActive =
            previousExpiry in (now + 1)..Long.MAX_VALUE

        // 🔒 If still active → SKIP
        if (isActive) {
            val remaining = previousExpiry - now

            log("│ ⏳ Remote config active — remaining ${formatDuration(remaining)} until $previousExpiry")
            log("└───── 📥 [Update] Skipped")

            return
        }

        // 🌐 Fetch only if expired or first run
        val config = fetchRemoteConfig()?.let { parseConfig(it, source = "Network") }

        // A failed fetch leaves the deadline and the stored payload untouched, so the next call
        // tries again.
        if (config == null) {
            log("│ ❌ Failed to fetch remote config")
            log("└───── 📥 [Update] Done")
            return
        }

        // 🎲 Generate new expiration (minutes, bounds inclusive)
        val (minMin, minMax) = getExpirationRange()
        val range = minMin..minMax
        val random = SecureRandom()
        // nextLong excludes its upper bound, hence the +1: with the defaults 180..360 the draw is
        // any whole minute from 180 through 360. If min is greater than max, the
        // IllegalArgumentException is rethrown as NoSuchElementException.
        val randomMin = try {
            random.nextLong(range.first, range.last + 1L)
        } catch (ex: IllegalArgumentException) {
            throw NoSuchElementException(ex.message)
        }
        // For example 200 minutes gives 12_000_000 ms.
        val expiryMs = 60_000L * randomMin
        val newExpiry = now + expiryMs

        preferencesStorage.putLong(
            newExpiry,
            "PoolFactory.KEY_USE_REMOTE_UNTIL"
        )

        encryptedStorage.putString(
            "ActivePoolStorageImpl.PAYLOAD",
            config
        )

        log("│ ✅ Remote config fetched and inserted")
        log("│ 📅 Valid for $randomMin min → expires in ${formatDuration(expiryMs)} at $newExpiry")

        // Replaces any running timer, so the reset fires at the newly stored deadline.
        scheduleExpiry(expiryMs)

        log("└───── 📥 [Update] Done")
    }

    /**
     * Bounds are in minutes and feed the random expiry in refreshRemoteConfig.
     */
    override fun getExpirationRange(): Pair<Long, Long> {
        val min = preferencesStorage.getLong("com.brivofen.pool.expiration.min", 180L)
        val max = preferencesStorage.getLong("com.brivofen.pool.expiration.max", 360L)
        DebugLogger.logDebug("CONFIG_POOL", "GET EXPIRATION PAIR ($min .. $max)")
        return min to max
    }

    /**
     * Clears the deadline and the ACTIVE_POOL entry, then stores the default payload from
     * loadConfig, or deletes the payload when none parses. When the timer itself calls this, the
     * final cancel hits that same job, which is already finishing.
     */
    override suspend fun resetToDefault() {
        preferencesStorage.remove("PoolFactory.KEY_USE_REMOTE_UNTIL")
        encryptedStorage.deleteString("ActivePoolStorageImpl.ACTIVE_POOL")

        val config = loadConfig()

// If fallback failed → keep storage empty

        if (config == null) {
            encryptedStorage.deleteString("ActivePoolStorageImpl.PAYLOAD")
            log("🧹 [Reset] Failed to restore — storage cleared")
        } else {
            encryptedStorage.putString("ActivePoolStorageImpl.PAYLOAD", config)
            log("🔁 [Reset] Default pool restored from file (${config.length} chars)")
        }

        log("⛔ [Timer] Stopping expiry timer")
        expiryTimerJob?.cancel()
        expiryTimerJob = null
    }

    /**
     * Makes sure a pool payload is stored, falling back to the bundled one.
     */
    override fun configPoolFlow(): Flow<String?> = observeActivePool()

    /**
     * Fetches the remote pool unless the one fetched before is still valid.
     */
    override fun fetchPoolFlow(): Flow<Unit> = flow { emit(refreshRemoteConfig()) }

    /**
     * An empty stored string counts as absent, so the default from loadConfig is stored and
     * emitted; null is emitted only when neither the internal file nor the asset yields a payload.
     */
    override fun observeActivePool(): Flow<String?> = flow {
        val payload =
            encryptedStorage.getString("ActivePoolStorageImpl.PAYLOAD")

        if (payload.isNotEmpty()) {
            log("📦 [Storage] Active pool found — emitting (${payload.length} chars)")
            emit(payload)
            return@flow
        }

        log("📦 [Storage] No active pool — loading fallback from file")

        val fallback = loadConfig()
        if (fallback == null) {
            log("❌ [Storage] Fallback load failed — emitting null")
            emit(null)
            return@flow
        }
        encryptedStorage.putString(
            "ActivePoolStorageImpl.PAYLOAD",
            fallback
        )
        log("📦 [Storage] Fallback loaded and stored — emitting (${fallback.length} chars)")
        emit(fallback)
    }
}
