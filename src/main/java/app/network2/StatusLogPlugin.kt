/*
 * Adds a Ktor ResponseObserver that records each response's numeric HTTP status to Crashlytics
 * under the same tag TagLogger uses, separately from the Logging plugin.
 */
package app.network2

import app.logging.Crashlytics
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.observer.ResponseObserver
import io.ktor.client.plugins.observer.ResponseObserverConfig

object StatusLogPlugin {
    fun install(config: HttpClientConfig<*>) = with(config) {
        install(ResponseObserver, ::configure)
    }
}

private fun configure(config: ResponseObserverConfig) {
    config.onResponse { call ->
        Crashlytics.logDebug("loggerTag", "HTTP status: ${call.status.value}")
    }
}
