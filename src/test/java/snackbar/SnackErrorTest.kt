package snackbar

import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import testing.AppTest

/** The error snack every screen shows through its base screen. */
class SnackErrorTest : AppTest() {
    @Test
    fun aNewMessageWhileOneIsShownStaysShown() {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val activity = host.get()
        val state = SnackState()
        activity.setContentView(ComposeView(activity).apply { setContent { SnackError(state = state, onFinish = {}) } })
        state.showSnack("", "first")
        ShadowLooper.idleMainLooper()
        state.showSnack("", "second")
        ShadowLooper.idleMainLooper()
        ShadowLooper.idleMainLooper()
        assertEquals("" to "second", state.messageState().value)
        // The process lifecycle is one per JVM: the activity ends, so the next test's app comes to the foreground.
        host.pause().stop().destroy()
    }
}
