/*
 * Clears the activity window's secure flag when the Compose effect that returns this object is
 * disposed.
 */
package app.web.view

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

internal class SecureFlagEffect(private val activity: Activity) : DisposableEffectResult {
    override fun dispose() {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
