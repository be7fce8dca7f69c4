package app.tracking

import android.app.Application

/** Install attribution and ad revenue; events without parameters send an empty map. */
interface AttributionService {
    fun initialize(application: Application)

    fun trackAdRevenue(source: String, network: String, revenue: Map<*, *>)

    fun trackEvent(eventToken: String, parameters: Map<*, *> = emptyMap<String, String>())
}
