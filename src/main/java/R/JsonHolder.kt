package R

import kotlinx.serialization.json.Json

/** The one Json configuration of the SDK: bridge payloads, bundle info and scenes. */
object JsonHolder {
    val json: Json = Json {
        ignoreUnknownKeys = true
        coerceInputValues = true
    }
}
