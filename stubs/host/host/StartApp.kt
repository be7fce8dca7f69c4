package host

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.brivofen.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

/**
 * The README's start: Robolectric plays the phone. It creates the app's VpnApplication and launches MainActivity
 * (with the intent URI given as -Dstart.uri, as `am start -d` would), with the backend replacement on localhost,
 * lets the app settle, and saves what the screen shows as target/start.png. A fresh phone shows the privacy consent
 * first; with -Dstart.agree=true the run taps its Agree, as the user does, and the splash shows the backend's start
 * pop-up; with -Dstart.popup=true as well it taps the pop-up's button and comes back from its link, and goes on to home.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartApp {
    @Test
    fun start() {
        val backend = LocalHost.start()
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, MainActivity::class.java)
        System.getProperty("start.uri")?.takeIf { it.isNotBlank() }?.let {
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(it)
        }
        val start = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = start.get()
        if (System.getProperty("start.agree") == "true") {
            LocalHost.settle(2)
            if (agreeToConsent() && System.getProperty("start.popup") == "true") passPopup(start)
        }
        LocalHost.settle(System.getProperty("start.seconds")?.toLongOrNull() ?: 8)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The activity, then the dialogs over it, each where its window lies on the screen.
        shownWindows().forEach {
            val at = IntArray(2).also(it::getLocationOnScreen)
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            it.draw(canvas)
            canvas.restore()
        }
        val file = File("target/start.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to $file")
        backend.stop()
    }
}

/** The semantics nodes of the Compose content under [view]. */
fun semanticsNodes(view: View): List<SemanticsNode> = when (view) {
    is RootForTest -> view.also { it.measureAndLayoutForTest() }.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
    is ViewGroup -> (0 until view.childCount).flatMap { semanticsNodes(view.getChildAt(it)) }
    else -> emptyList()
}

/** The root views of every window the app shows (its activities, the dialogs and sheets over them). */
fun shownWindows(): List<View> = WindowManagerGlobal.getInstance().let { windows -> windows.viewRootNames.map(windows::getRootView) }

/** The semantics nodes of every window the app shows. */
fun shownNodes(): List<SemanticsNode> = shownWindows().flatMap(::semanticsNodes)

/** The texts of [nodes]. */
fun texts(nodes: List<SemanticsNode>): List<String> = nodes.flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

/** The texts every window of the app shows. */
fun shownTexts(): List<String> = texts(shownNodes())

/** Taps the element tagged [tag], as the user does; false when no window shows one. */
fun tap(tag: String): Boolean {
    val node = shownNodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag } ?: return false
    node.config[SemanticsActions.OnClick].action!!.invoke()
    return true
}

/** Taps Agree on the privacy consent screen, as the user does; false when the screen shows no consent. */
fun agreeToConsent(): Boolean = tap("id_consent_agree_button")

/**
 * Passes the start pop-up as the user does: taps its button, whose link opens over the app ([app] stops), and comes
 * back to the app ([app] starts again); false when no pop-up shows within [seconds].
 */
fun passPopup(app: ActivityController<*>, seconds: Int = 10): Boolean {
    repeat(seconds) {
        if (tap("id_alert_button_positive")) {
            app.pause().stop()
            LocalHost.settle(1)
            app.restart().resume()
            return true
        }
        LocalHost.settle(1)
    }
    return false
}
