/*
 * Wraps a dispose callback as a Compose effect result, logging under the given tag before running
 * it.
 */
package home.banner

import androidx.compose.runtime.DisposableEffectResult
import app.logging.Crashlytics as AppLogger

class BannerEffectResult(
    private val tag: String,
    private val onDispose: () -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        AppLogger.logDebug(tag, "🧹 Disposing Composable → removing observer and stopping banner")
        onDispose()
    }
}
