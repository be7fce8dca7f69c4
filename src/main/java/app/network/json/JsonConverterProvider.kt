package app.network.json

import kotlinx.serialization.json.Json
import zd.o_2

/**
 * Supplies a converter for [Json] formats; other formats get none.
 */
class JsonConverterProvider : oc.f {
    /**
     * Null means this provider offers no converter for the format.
     */
    override fun a(format: o_2): oc.e? {
        return when (format) {
            is Json -> pc.f(format)
            else -> null // Unsupported format
        }
    }
}
