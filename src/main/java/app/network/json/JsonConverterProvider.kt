/*
 * Lets the Ktor kotlinx serialization plugin pick a converter by format: a Json instance is handed
 * to the library's stock JSON extension provider, and any other SerialFormat gets null.
 */
package app.network.json

import kotlinx.serialization.json.Json
import io.ktor.serialization.kotlinx.KotlinxSerializationExtension
import io.ktor.serialization.kotlinx.KotlinxSerializationExtensionProvider
import io.ktor.serialization.kotlinx.json.KotlinxSerializationJsonExtensionProvider
import kotlinx.serialization.SerialFormat

/**
 * Supplies a converter for [Json] formats; other formats get none.
 */
class JsonConverterProvider : KotlinxSerializationExtensionProvider {
    override fun extension(format: SerialFormat): KotlinxSerializationExtension? {
        return when (format) {
            is Json -> KotlinxSerializationJsonExtensionProvider().extension(format)
            else -> null // Unsupported format
        }
    }
}
