/*
 * Registers kotlinx JSON serialization on a Ktor Configuration, using one shared lenient Json and
 * the application/json content type unless the caller passes others.
 */
package app.network.json

import io.ktor.http.ContentType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import io.ktor.serialization.Configuration
import io.ktor.serialization.kotlinx.serialization

/**
 * Defaults are encoded, lenient and special float input is accepted, maps may have structured
 * keys, and output stays compact.
 */
private fun configureJson(json: JsonBuilder) {
    json.encodeDefaults = true
    json.isLenient = true
    json.allowSpecialFloatingPointValues = true
    json.allowStructuredMapKeys = true
    json.prettyPrint = false
    json.useArrayPolymorphism = false
}

private val defaultJson = Json { configureJson(this) }

fun Configuration.registerJsonContent(
    json: Json = defaultJson,
    contentType: ContentType = ContentType.Application.Json
) {
    serialization(
        contentType,
        json
    )
}
