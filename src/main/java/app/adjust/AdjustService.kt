/*
 * Sends attribution data to the Adjust SDK. initialize builds a production AdjustConfig from the
 * RemoteConfig URL and starts the SDK once, guarded by isAdjustInitialized. trackEvent and
 * trackAdRevenue each write their inputs to Crashlytics as one debug message, then build an Adjust
 * object and pass it to the SDK. Only trackEvent checks the initialized flag first.
 */
package app.adjust

import android.app.Application
import app.config2.RemoteConfig
import app.logging.Crashlytics
import app.tracking.AttributionService
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel

class AdjustService(private val globalConfig: RemoteConfig) : AttributionService {

    /**
     * Set only after Adjust.initSdk returns. If initSdk throws, the flag stays false and a later
     * initialize call tries again.
     */
    private var isAdjustInitialized: Boolean = false

    override fun initialize(application: Application) {
        // A repeat call logs and returns without building a second config or calling initSdk
        // again.
        if (isAdjustInitialized) {
            Crashlytics.logDebug(TAG, "is not initialized!!")
            return
        }
        Crashlytics.logDebug(TAG, "INIT!!")

        val config =
            AdjustConfig(application, globalConfig.adjustUrl, AdjustConfig.ENVIRONMENT_PRODUCTION)
                .apply {
                    setLogLevel(LogLevel.VERBOSE)
                    enableCostDataInAttribution()
                    enableSendingInBackground()
                }

        Crashlytics.logDebug(TAG, "INIT ADJUST")

        Adjust.initSdk(config)
        isAdjustInitialized = true
    }

    override fun trackAdRevenue(source: String, network: String, revenue: Map<*, *>) {
        // An empty map returns before any logging or SDK call, so an ad revenue object with no
        // revenue is never sent.
        if (revenue.isEmpty()) {
            Crashlytics.logDebug(TAG, "revenue is empty!!")
            return
        }

        val builder = StringBuilder()
        builder.append("TRACK REVENUE >> source = $source")
        builder.append("\n")

        for ((key, value) in revenue) {
            builder.append("$key >> $value" + "\n")
        }

        Crashlytics.logDebug(TAG, builder.toString())

        val adRevenue = AdjustAdRevenue(source)

        // Each entry's key is cast to Double and its value to String for setRevenue. An entry of
        // any other types throws ClassCastException here, after the log line above has already
        // been written.
        for ((key, value) in revenue) {
            adRevenue.setRevenue(key as Double, value as String)
        }

        adRevenue.adRevenueNetwork = network

        Adjust.trackAdRevenue(adRevenue)
    }

    /**
     * Events sent before initialize are dropped with only a debug log. The parameters go with the
     * event as callback parameters.
     */
    override fun trackEvent(eventToken: String, parameters: Map<*, *>) {
        if (!isAdjustInitialized) {
            Crashlytics.logDebug(TAG, "is not initialized!!")
            return
        }

        val builder = StringBuilder()
        builder.append("TRACK EVENT >> eventToken = $eventToken")
        builder.append("\n")

        for ((key, value) in parameters) {
            builder.append("$key >> $value" + "\n")
        }

        Crashlytics.logDebug(TAG, builder.toString())

        val adjustEvent = AdjustEvent(eventToken)
        for ((key, value) in parameters) {
            // Keys are sent as their toString form, and null values are passed on as null.
            adjustEvent.addCallbackParameter(key.toString(), value?.toString())
        }

        Adjust.trackEvent(adjustEvent)
    }

    companion object {
        private const val TAG = "AdjustService"
    }
}
