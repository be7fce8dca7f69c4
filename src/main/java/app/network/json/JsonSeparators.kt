package app.network.json

import io.ktor.utils.io.core.toByteArray
import java.nio.charset.Charset

// Separator bytes encoded with the given charset
private class JsonSeparators(charset: Charset) {
    /**
     * Encoded once per instance; multi-byte charsets yield arrays longer than one byte.
     */
    val openBracket: ByteArray = "[".toByteArray(charset)
    val closeBracket: ByteArray = "]".toByteArray(charset)
    val comma: ByteArray = ",".toByteArray(charset)
}
