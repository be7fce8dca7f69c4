package app.stats.model

/**
 * Row of `vpn_stats`: longest session in ms and number of finished sessions.
 */
data class StatsRecord(
    val id: Int = 1,
    val maxDuration: Long,
    val connectionCount: Int,
)
