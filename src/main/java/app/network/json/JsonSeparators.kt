package app.network.json

import yc.c
import java.nio.charset.Charset

// Separator bytes encoded with the given charset
private class JsonSeparators(charset: Charset) {
    /**
     * Encoded once per instance; multi-byte charsets yield arrays longer than one byte.
     */
    val openBracket: ByteArray = "[".c(charset)
    val closeBracket: ByteArray = "]".c(charset)
    val comma: ByteArray = ",".c(charset)
}
