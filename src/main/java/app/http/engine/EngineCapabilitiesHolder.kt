package app.http.engine

import Xb.Y_2
import kotlin.reflect.typeOf

internal object EngineCapabilitiesHolder {
    @OptIn(ExperimentalStdlibApi::class)
    private val kType =
        try {
            typeOf<Map<HttpClientCapability<*>, Any>>()
        } catch (_: Throwable) {
            null
        }
    private val typeInfo = wc.a_2(Map::class, kType)

    /**
     * Attribute key holding the engine capabilities.
     */
    val capabilitiesKey: qc.a_2<Map<HttpClientCapability<*>, Any>> =
        qc.a_2("EngineCapabilities", typeInfo)

    private val defaults: Set<HttpClientCapability<*>> = setOf(Y_2.a)
}
