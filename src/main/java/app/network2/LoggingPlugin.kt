/*
 * Installs Ktor request and response logging, which writes through TagLogger at header level.
 */
package app.network2

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.http.HttpHeaders

object LoggingPlugin {
    fun install(config: HttpClientConfig<*>) = with(config) {
        install(Logging, ::configure)
    }
}

private fun configure(config: LoggingConfig) {
    with(config) {
        logger = TagLogger
        level = LogLevel.HEADERS
        // These three headers are logged masked rather than in clear, matched regardless of case,
        // so tokens and cookies stay out of the Crashlytics log.
        sanitizeHeader { header ->
            header.equals(HttpHeaders.Authorization, ignoreCase = true) ||
                header.equals(HttpHeaders.Cookie, ignoreCase = true) ||
                header.equals(HttpHeaders.SetCookie, ignoreCase = true)
        }
    }
}
