package vpnfeatures

import kotlinx.coroutines.flow.Flow

interface ConnectionStatisticsFeature {
    /** Number of finished sessions. */
    val connectionCountFlow: Flow<Int>
}
