package app.vpn.stats

import android.os.SystemClock
import app.connection.ConnectionStatusStorage
import app.log.Logger
import app.mapper.StatusMapper
import app.stats.VpnStatsStorage
import app.stats.model.StatsRecord
import connection.status.ConnectionStatusRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import model2.ConnectionState
import model2.VpnProtocol
import java.util.concurrent.atomic.AtomicLong

// ConnectionStatsManager
// ========================================
// Purpose:
// Acts as the central observer and controller for VPN connection states.
// Ensures only valid state transitions are recorded, persists connection data,
// and provides read-only flows for connection count and connection status.

class ConnectionStatsManager(
    private val statusStorage: ConnectionStatusStorage,
    private val statsStorage: VpnStatsStorage
) : ConnectionStatusRepository {

    private val mutex = Mutex()
    /**
     * Starting at 0 lets the first call pass once elapsed realtime reaches the minimum interval.
     */
    private val lastUpdateTime = AtomicLong(0L) // Timestamp of last stats update in ms

    // Exposes a flow of connection states mapped from persisted status
    override fun statusFlow(): Flow<ConnectionState> =
        statusStorage.observe().map { status -> StatusMapper.toConnectionState(status) }

    // Updates connection status and statistics
    override suspend fun updateStatus(newState: ConnectionState) {
        // This takes the stored status before it is overwritten at the end of this call.
        val lastState = StatusMapper.toConnectionState(statusStorage.observe().first())
        Logger.debug("VPN_LIB", "┌───────────── 🌐 Update Connection Status 🌐 ─────────────")
        Logger.debug("VPN_LIB", "│ ➡️ Last status : $lastState")
        Logger.debug("VPN_LIB", "│ ➡️ New status  : $newState")

        // Ignore unusual state transitions (e.g. double disconnection or switching protocol)
        if (isUnusualTransition(lastState, newState)) {
            Logger.debug("VPN_LIB","│ ⏱ Skipped -> UNUSUAL switching statuses / protocols")
            Logger.debug("VPN_LIB", "└────────────────────────────────────────────────────")
            // Returning here also skips saving, so the stored status stays at the last accepted
            // state.
            return
        }

        // Only record session metrics if transitioning from active Connected state
        if (lastState is ConnectionState.Connected && isActive(newState)) {
            // A session that ends within the interval of the previous one is neither counted nor
            // measured, but its new status is still saved below.
            if (tryAcquireStatsSlot()) {

                Logger.debug("VPN_LIB","│ 🔌 Disconnection detected — updating stats")

                // Retrieve previous max session duration
                val lastMaxDurationFlow = statsStorage.observe().map { record -> record?.maxDuration }
                val lastMaxDuration = lastMaxDurationFlow.first() ?: 0L
                Logger.debug("VPN_LIB","│    ↪ Last max duration       : $lastMaxDuration")

                // Calculate duration of current session
                val sessionDuration = newState.updatedAt - lastState.updatedAt
                Logger.debug("VPN_LIB","│    ↪ Current session duration: $sessionDuration")

                // Retrieve last known stats
                val lastStats = statsStorage.observe().first()
                Logger.debug("VPN_LIB","│    ↪ Previous stats          : $lastStats")

                // Update statistics
                val newMaxDuration = maxOf(lastMaxDuration, sessionDuration)
                // A missing record counts as 0. With a previous max of 45_000 and a session from
                // 10_000 to 70_000, the max becomes 60_000 and the count goes up by one.
                val connectionCount = (lastStats?.connectionCount ?: 0) + 1
                Logger.debug("VPN_LIB","│    ✅ New max duration       : $newMaxDuration")
                Logger.debug("VPN_LIB","│    ✅ New connection count   : $connectionCount")

                statsStorage.save(
                    StatsRecord(
                        maxDuration = newMaxDuration,
                        connectionCount = connectionCount
                    )
                )
                Logger.debug("VPN_LIB","│ 💾 Saving new status to storage")
            } else {
                Logger.debug("VPN_LIB","│ ⏱ Skipped stats update (rate-limited < 1000ms)")
            }
        }

        // Persist the new status
        statusStorage.save(StatusMapper.toConnectionStatus(newState))
        Logger.debug("VPN_LIB", "└────────────────────────────────────────────────────")
    }

    // Exposes current session connection count from storage
    override val connectionCountFlow: Flow<Int>
        get() = statsStorage.observe().map { record -> record?.connectionCount ?: 0 }

    /** ================= HELPERS ================= */

    // Determines if a state is considered an "active" (completed) phase
    private fun isActive(state: ConnectionState): Boolean =
        state is ConnectionState.AuthFailed ||
                state is ConnectionState.Disconnected ||
                state is ConnectionState.Connecting

    // Checks if a transition between two states is considered unusual and should be ignored.
    private fun isUnusualTransition(last: ConnectionState?, new: ConnectionState): Boolean {
        val lastProtocol = last?.protocol
        val newProtocol = new.protocol

        val lastSwitching = last is ConnectionState.Disconnecting || last is ConnectionState.Connected
        val newSwitching = new is ConnectionState.Connected || new is ConnectionState.Disconnected

        // Skip double X_RAY disconnects
        if (lastProtocol == VpnProtocol.X_RAY && newProtocol == VpnProtocol.X_RAY) {
            // Only Disconnected followed by Disconnected, both on X_RAY, is dropped.
            if (last is ConnectionState.Disconnected && new is ConnectionState.Disconnected) return true
        }

        // Skip switching to X_RAY when last protocol is not X_RAY
        if (lastSwitching && lastProtocol != VpnProtocol.X_RAY && newProtocol == VpnProtocol.X_RAY) {
            // This blocks a non-X_RAY Connected or Disconnecting state from moving to X_RAY
            // Connected or Disconnected.
            if (newSwitching) return true
        }

        return false
    }

    // Rate limiter for stats updates, ensures minimal interval between updates
    private suspend fun tryAcquireStatsSlot(minIntervalMs: Long = 1000L): Boolean {
        // The clock is read before waiting on the lock, so a call that waits still measures from
        // when it arrived.
        val nowMs = SystemClock.elapsedRealtime()

        mutex.withLock {
            val last = lastUpdateTime.get()
            // Holding the mutex makes the read, compare and set one step, so two concurrent calls
            // cannot both pass. With the last update at 4_500 and now at 5_000, the 500 ms gap is
            // below 1000, so the call returns false.
            if (nowMs - last < minIntervalMs) return false
            lastUpdateTime.set(nowMs)
            return true
        }
    }

    companion object { }
}
