/*
 * Decodes a stream of JSON values from a Ktor byte channel into a Sequence, taking the element
 * serializer from the first type argument of the requested type. All reading runs on the IO
 * dispatcher and finishes before the function returns, so the returned sequence holds items that
 * are already decoded.
 */
package app.network.json

import io.ktor.serialization.kotlinx.serializerForTypeInfo
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.decodeToSequence
import kotlin.reflect.KClass

@OptIn(InternalSerializationApi::class)
suspend fun decodeJsonStream(
    json: Json,
    channel: ByteReadChannel,
    typeInfo: TypeInfo
): Any? {
    return withContext(Dispatchers.IO) {
        val input = channel.toInputStream()
        val kType = typeInfo.argumentTypeInfo()
        val serializer = json.serializersModule.serializerForTypeInfo(kType)

        json.decodeToSequence(
            input,
            serializer as KSerializer<Any>
        ).toList().asSequence()
    }
}

/** The type of one element of the sequence that [typeInfo] describes (its first type argument). */
private fun TypeInfo.argumentTypeInfo(): TypeInfo {
    // Needs a kotlinType whose first argument is concrete: for Sequence<User> the element is User,
    // while a missing type or a star projection throws.
    val elementType = kotlinType!!.arguments[0].type!!
    return TypeInfo(elementType.classifier as KClass<*>, elementType)
}
