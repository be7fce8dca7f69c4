/*
 * Shows an ad page in a web view that fills this layout, with close buttons from the scene
 * template laid over it. `loadAd` fetches HTML and a script, builds the web view with two
 * JavaScript interfaces and a page client, then suspends until the page finishes or times out.
 * Buttons are added when the view attaches to a window and fade in after a delay on a coroutine
 * scope. Detaching cancels those coroutines, destroys the bridge and blanks the web view. The
 * `visible` flag is shared state: it gates whether buttons are created and revealed, and the page
 * script can change it.
 */
package ads

import ads.color.colorToInt
import ads.dimension.dpToPixels
import ads.scene.ButtonProps
import ads.scene.Element
import ads.scene.Position
import ads.scene.WebViewScene
import android.content.Context
import android.graphics.PorterDuff
import android.transition.Fade
import android.transition.TransitionManager
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.solrivia.mobile.R
import mraid.MraidEnv
import mraid.OrientationProperties
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

open class AdView(
    context: Context,
    private val scene: WebViewScene,
    private val webViewChannel: JsChannel,
    private val scriptSource: ScriptSource = ScriptSource(context),
    private var visible: Boolean = true,
    private val createMraidJsInterface: (webView: AdWebView) -> MraidBridge,
) : FrameLayout(context) {
    /**
     * Host callbacks. Each is invoked only if it has been set, so a null callback makes its event
     * a no-op.
     */
    var onSwitchScene: ((Int) -> Unit)? = null
    var onClick: ((Int) -> Unit)? = null
    var onWebViewClick: ((String) -> Unit)? = null
    var onDisplayed: (() -> Unit)? = null
    var onCloseClick: (() -> Unit)? = null
    var onOrientationPropertiesChange: ((OrientationProperties) -> Unit)? = null

    /**
     * SupervisorJob keeps one failed child from cancelling the others. Its children are
     * cancelled on detach, and the scope stays usable for the next attach.
     */
    private val scope: CoroutineScope =
        CoroutineScope(Dispatchers.Main.immediate + CoroutineName("SolriviaAdView") + SupervisorJob())

    /**
     * Both are assigned by `loadAd` and cleared in `onDetachedFromWindow`.
     */
    private var bridge: SolriviaJsBridge? = null
    private var webView: AdWebView? = null

    /**
     * Inflates one close button and places it from `props`. It is added hidden and a fade-in is
     * scheduled for later. Nothing is created when `props` or the view is not visible.
     */
    private fun addCloseButton(
        index: Int,
        props: ButtonProps,
    ) {
        // A null `props.visible` counts as visible; only an explicit false skips the button.
        if (props.visible == false || visible == false) return

        val icon = inflate(context, R.layout.close_button, null) as ImageView

        icon.setOnClickListener { view -> onCloseButtonClick(props, index, view) }

        // The tint applies only when a colour is given and `colorToInt` yields a value. `SRC_IN`
        // recolours the icon but keeps its alpha.
        props.tintColor?.let { color ->
            colorToInt(color)?.let {
                icon.setColorFilter(it, PorterDuff.Mode.SRC_IN)
            }
        }

        val gravity = toGravity(props.position)
        // Each side with no size given falls back to `WRAP_CONTENT`.
        val width = props.size?.width?.let { dpToPixels(it, context).toInt() } ?: ViewGroup.LayoutParams.WRAP_CONTENT
        val height = props.size?.height?.let { dpToPixels(it, context).toInt() } ?: ViewGroup.LayoutParams.WRAP_CONTENT
        val layoutParams =
            LayoutParams(
                width,
                height,
                gravity,
            )

        // By default the button sits 15 dp from the top and right edges. These base values are
        // captured again by the insets listener below, which adds system insets on top of them.
        val marginTop = props.marginTop ?: 15.0
        val marginRight = props.marginRight ?: 15.0
        val marginBottom = props.marginBottom ?: 0.0
        val marginLeft = props.marginLeft ?: 0.0
        layoutParams.topMargin = dpToPixels(marginTop, context).toInt()
        layoutParams.rightMargin = dpToPixels(marginRight, context).toInt()
        layoutParams.bottomMargin = dpToPixels(marginBottom, context).toInt()
        layoutParams.leftMargin = dpToPixels(marginLeft, context).toInt()

        // The button starts `GONE` and appears only when the delayed reveal runs.
        icon.visibility = GONE
        addView(icon, layoutParams)

        ViewCompat.setOnApplyWindowInsetsListener(icon) { icon, windowInsets ->
            applyInsetMargins(
                marginTop,
                marginRight,
                marginBottom,
                marginLeft,
                icon,
                windowInsets
            )
        }

        // The default delay is 5000 ms. `visible` is checked after the delay, so if the page hides
        // the close control in the meantime, the button stays hidden. The job is cancelled on
        // detach.
        scope.launch {
            delay(props.visibleDelayMs ?: 5000)
            if (visible) {
                TransitionManager.beginDelayedTransition(this@AdView, Fade())
                icon.visibility = VISIBLE
            }
        }
    }

    private fun onCloseButtonClick(
        props: ButtonProps,
        index: Int,
        view: View
    ) {
        // A null or false `disableDefaultBehavior` keeps the default close. `onClick` receives the
        // element index in every case.
        if (props.disableDefaultBehavior != true) {
            onCloseClick?.invoke()
        }
        onClick?.invoke(index)
    }

    /**
     * Recomputes all four margins as base dp plus the combined system-bar and display-cutout
     * insets. It reassigns `layoutParams` so a layout pass follows. For example, if
     * `dpToPixels(15.0)` gives 30 and the top inset is 48 px, `topMargin` becomes 78. The insets
     * are returned unconsumed.
     */
    private fun applyInsetMargins(
        marginTop: Double,
        marginRight: Double,
        marginBottom: Double,
        marginLeft: Double,
        icon: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val systemBarsAndCutout =
            windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        (icon.layoutParams as? LayoutParams)?.let { mlp ->
            mlp.topMargin = (dpToPixels(marginTop, context) + systemBarsAndCutout.top).toInt()
            mlp.rightMargin = (dpToPixels(marginRight, context) + systemBarsAndCutout.right).toInt()
            mlp.bottomMargin = (dpToPixels(marginBottom, context) + systemBarsAndCutout.bottom).toInt()
            mlp.leftMargin = (dpToPixels(marginLeft, context) + systemBarsAndCutout.left).toInt()
            icon.layoutParams = mlp
        }
        return windowInsets
    }

    private fun addElements(
        elements: List<Element>?,
    ) {
        // A null list adds nothing. The index passed on is the element's position in the template.
        elements?.forEachIndexed { index, element ->
            addElement(index, element)
        }
    }

    /**
     * ORs one flag per position; a null or empty list means TOP and RIGHT. For example, `[BOTTOM,
     * LEFT]` yields `BOTTOM | START`. RIGHT and LEFT map to END and START, so they mirror in
     * right-to-left layouts.
     */
    private fun toGravity(positions: List<Position>?): Int {
        var gravity = 0
        for (position in positions?.takeIf { it.isNotEmpty() }
            ?: listOf(Position.TOP, Position.RIGHT)) {
            gravity =
                gravity or when (position) {
                    Position.TOP -> Gravity.TOP
                    Position.RIGHT -> Gravity.END
                    Position.BOTTOM -> Gravity.BOTTOM
                    Position.LEFT -> Gravity.START
                    Position.CENTER_VERTICAL -> Gravity.CENTER_VERTICAL
                    Position.CENTER_HORIZONTAL -> Gravity.CENTER_HORIZONTAL
                }
        }
        return gravity
    }

    /**
     * Only `ButtonProps` produce a view here; every other element type is ignored. The function is
     * open, so subclasses can handle more types.
     */
    open fun addElement(
        index: Int,
        element: Element,
    ) {
        when (element) {
            is ButtonProps -> addCloseButton(index, element)
            else -> Unit
        }
    }

    /**
     * HTML and script are fetched before suspending. The block then creates a web view and
     * replaces this layout's children, so it has to run on the main thread.
     */
    suspend fun loadAd(): LoadResult {
        val html = scriptSource.fetchHtml()
        val script = scriptSource.fetchScript()
        return suspendCoroutine { cont ->
            var contOrNull: Continuation<LoadResult>? = cont

            val webView =
                AdWebView(context)

            // The bridge is bound to this web view and exposed to page scripts as `jsBridge`. Its
            // open, close and orientation events are forwarded to the host callbacks.
            val mraidJs = createMraidJsInterface(webView)
            mraidJs.setOpenListener { str -> str?.let { onWebViewClick?.invoke(it) } }
            mraidJs.setCloseListener { onCloseClick?.invoke() }
            mraidJs.setOrientationListener { props -> onOrientationPropertiesChange?.invoke(props) }
            webView.addJavascriptInterface(mraidJs, "jsBridge")

            val bridge =
                SolriviaJsBridge(
                    script,
                    webView,
                    webViewChannel,
                )
            this.bridge = bridge
            bridge.closeCallback = {
                onCloseClick?.invoke()
            }
            // When the page changes close visibility, `visible` is updated and the first view with
            // the close button id is shown or hidden. The new value also decides any reveal whose
            // delay has not yet passed.
            bridge.closeVisibleListener = {
                if (it != visible) {
                    visible = it
                    this.findViewById<View>(R.id.close_button)?.let { btn ->
                        btn.visibility = if (it) VISIBLE else GONE
                    }
                }
            }
            bridge.sceneListener = {
                onSwitchScene?.invoke(it)
            }
            webView.addJavascriptInterface(bridge, "solriviaBridge")

            webView.loadHtml(scene.baseUrl, scene.html)

            // The fetched `html` and the scene's timeout go to the client. A default `MraidEnv` is
            // used when the scene has none.
            val client =
                SceneWebViewClient(
                    scene.mraidEnv ?: MraidEnv(),
                    html,
                    scene.timeoutMsec,
                )
            // On finish, the load result is returned first. Then the MRAID state is set to
            // DEFAULT, ready is signalled and script evaluation is scheduled. Later page finishes
            // repeat the notifications but no longer resume.
            client.setPageFinishedListener {
                contOrNull?.resume(LoadSuccess(view = this))
                contOrNull = null
                mraidJs.notifyStateChange(MraidInterface.ViewState.DEFAULT)
                mraidJs.notifyReady()

                bridge.scheduleScriptEvaluation()
            }
            client.setUrlOverrideListener {
                it?.let { url -> onWebViewClick?.invoke(url) }
            }
            client.setTimeoutListener { message ->
                contOrNull?.resume(LoadFailure(error = message))
                contOrNull = null
            }
            webView.webViewClient = client

            // This drops any earlier web view and any close buttons already added, so a reload
            // starts from an empty layout.
            removeAllViews()
            addView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

            this.webView = webView
        }
    }

    /**
     * Fires `onDisplayed` and adds the template elements on every attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onDisplayed?.invoke()
        addElements(scene.template)
    }

    /**
     * Pending reveals are cancelled first so none runs against a torn-down view. Then the bridge
     * is destroyed and the web view is blanked and removed before the superclass detaches.
     */
    override fun onDetachedFromWindow() {
        scope.coroutineContext.cancelChildren()
        bridge?.destroy()
        bridge = null
        webView?.let {
            it.stopAndBlank()
            removeView(it)
        }
        webView = null
        super.onDetachedFromWindow()
    }

    // region LoadResult model
    sealed class LoadResult

    /** Indicates successful ad content load. */
    data class LoadSuccess(val view: AdView) : LoadResult()

    /** Indicates ad content load failure with [error]. */
    data class LoadFailure(val error: String) : LoadResult()
    // endregion
}
