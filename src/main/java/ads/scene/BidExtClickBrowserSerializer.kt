/*
 * Maps a nullable RenderMode to and from a plain integer code, so its descriptor declares an INT
 * primitive.
 */
package ads.scene

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object BidExtClickBrowserSerializer : KSerializer<RenderMode?> {

    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("BidExtClickBrowser", PrimitiveKind.INT)

    /**
     * Reads one int and maps it through RenderMode.fromCode, so this never returns null itself.
     */
    override fun deserialize(decoder: Decoder): RenderMode? {
        return RenderMode.fromCode(decoder.decodeInt())
    }

    /**
     * A null value is written as an explicit null, not left out.
     */
    override fun serialize(encoder: Encoder, value: RenderMode?) {
        value
            ?.let { encoder.encodeInt(it.code) }
            ?: encoder.encodeNull()
    }
}
