/*
 * Forwards every Ktor log line to Crashlytics debug logging under one fixed tag.
 */
package app.network2

import app.logging.Crashlytics
import io.ktor.client.plugins.logging.Logger

internal object TagLogger : Logger {
    override fun log(message: String) {
        Crashlytics.logDebug("loggerTag", message)
    }
}
