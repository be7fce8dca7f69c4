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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

/**
 * The README's start: Robolectric plays the phone. It creates the app's VpnApplication and launches MainActivity
 * (with the intent URI given as -Dstart.uri, as `am start -d` would), with the backend replacement on localhost,
 * lets the app settle, and saves what the screen shows as target/start.png. A fresh phone shows the privacy consent
 * first; with -Dstart.agree=true the run taps its Agree, as the user does, and goes on to home.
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
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        if (System.getProperty("start.agree") == "true") {
            LocalHost.settle(2)
            agreeToConsent()
        }
        LocalHost.settle(System.getProperty("start.seconds")?.toLongOrNull() ?: 8)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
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

/** The semantics nodes of every window the app shows (its activities, the dialogs and sheets over them). */
fun shownNodes(): List<SemanticsNode> = WindowManagerGlobal.getInstance().let { windows ->
    windows.viewRootNames.flatMap { semanticsNodes(windows.getRootView(it)) }
}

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
