package app.network.json

import gd.g0_2
import io.ktor.utils.io.e
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.N_2
import app.network.json.g_2
import zc.b

suspend fun decodeJsonStream(
    json: Json,
    channel: e,
    typeInfo: wc.a_2
): Any? {
    // The decode runs in the context given here rather than on the caller's dispatcher.
    return withContext(g0_2.b()) {
        val input = channel.b()
        val kType = g_2.a(typeInfo)
        val serializer = oc.g_2.d(json.serializersModule, kType)

        // The serializer cast is unchecked, so the result is typed only as Any?.
        N_2.c(
            json,
            input,
            serializer as zd.c_2<Any>
        )
    }
}
