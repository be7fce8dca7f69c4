package app.event

import androidx.compose.runtime.DisposableEffectResult

// Disposable effect result that does nothing on dispose.
class NoOpDisposable : DisposableEffectResult {
    /**
     * Calling dispose more than once is harmless, since it does nothing.
     */
    override fun dispose() = Unit
}
