/*
 * Defines the attribute key under which engine capabilities are stored as a map.
 */
package app.http.engine

import io.ktor.client.engine.HttpClientEngineCapability
import io.ktor.client.plugins.HttpTimeoutCapability
import io.ktor.util.AttributeKey
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

internal object EngineCapabilitiesHolder {
    /**
     * typeOf is wrapped in a try. If it throws, kType becomes null and the TypeInfo is built from
     * the Map class alone.
     */
    @OptIn(ExperimentalStdlibApi::class)
    private val kType =
        try {
            typeOf<Map<HttpClientEngineCapability<*>, Any>>()
        } catch (_: Throwable) {
            null
        }
    private val typeInfo = TypeInfo(Map::class, kType)

    /**
     * Attribute key holding the engine capabilities.
     */
    val capabilitiesKey: AttributeKey<Map<HttpClientEngineCapability<*>, Any>> =
        AttributeKey("EngineCapabilities", typeInfo)

    private val defaults: Set<HttpClientEngineCapability<*>> = setOf(HttpTimeoutCapability)
}
