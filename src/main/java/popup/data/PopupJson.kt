package popup.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * Общий инстанс JSON, которым репозиторий разбирает данные попапов из Remote Config.
 */
private val json = Json { configureJson() }
private fun JsonBuilder.configureJson() {
    // Включает булеву настройку билдера.
    ignoreUnknownKeys = true
}
/**
 * Every caller shares this one configured instance, so a settings change affects them all.
 */
fun getJson() = json
