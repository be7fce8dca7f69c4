package app.network.json

import io.ktor.serialization.kotlinx.serializerForTypeInfo
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.decodeToSequence
import app.network.json.g_2

suspend fun decodeJsonStream(
    json: Json,
    channel: ByteReadChannel,
    typeInfo: TypeInfo
): Any? {
    // The decode runs in the context given here rather than on the caller's dispatcher.
    return withContext(Dispatchers.IO) {
        val input = channel.toInputStream()
        val kType = g_2.a(typeInfo)
        val serializer = json.serializersModule.serializerForTypeInfo(kType)

        // The serializer cast is unchecked, so the result is typed only as Any?.
        json.decodeToSequence(
            input,
            serializer as KSerializer<Any>
        )
    }
}
