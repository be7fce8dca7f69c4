/*
 * Runs an inline banner from bid to display. load resolves the test mode and asks AdService for a
 * non-rewarded ad of the banner's size, then renders the first web-view scene as an AdView that
 * fills this frame. Listener callbacks run on the main thread, and each load, display, click,
 * close and error is also reported to AdService inside the view's own scope. release cancels that
 * scope and closes the engine, so the view cannot be used after it.
 */
package banner

import ads.AdService
import ads.AdSize
import ads.AdView
import ads.DeviceInfoCollector
import ads.MraidBridge
import ads.scene.WebViewScene
import android.app.Activity
import android.widget.FrameLayout
import app.device.WebViewChannel
import app.params.InitState
import app.params.LoadParams
import app.params.PanelEvent
import app.params.TestModeHelper
import app.params.newSdkEngine
import com.solrivia.mobile.interstitialads.AdDialogImpl
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import params.BideaseMobile
import size.BannerSize

/**
 * An inline Solrivia banner: bids through the SDK bundle like an interstitial (not rewarded), then
 * shows the first web-view scene inside this view.
 */
class BannerAdView(activity: Activity) : FrameLayout(activity) {
    var onLoaded: (() -> Unit)? = null
    var onDisplayed: (() -> Unit)? = null
    var onClicked: (() -> Unit)? = null
    var onClosed: (() -> Unit)? = null
    var onFailed: ((String) -> Unit)? = null

    /**
     * One channel is shared by the dialog, the engine and every AdView this banner creates.
     */
    private val channel = WebViewChannel()
    private val deviceData = DeviceInfoCollector(activity.applicationContext, InitState.mode)
    private val engine = newSdkEngine(activity, deviceData, AdDialogImpl(activity.applicationContext, channel), null, channel)
    private val service = AdService(BideaseMobile.instance.adManager(), engine)
    private val clicks = PanelEvent(activity.applicationContext)
    /**
     * SupervisorJob keeps one failed report coroutine from cancelling the others, and Main lets
     * the callbacks touch views.
     */
    private val scope = CoroutineScope(Dispatchers.Main + CoroutineName("SolriviaBanner") + SupervisorJob())

    fun load(size: BannerSize, params: LoadParams, callback: (BannerLoadResult) -> Unit) {
        scope.launch {
            val request = AdService.LoadParams.create(
                params.copy(testMode = TestModeHelper().resolveTestMode(params.testMode)),
                AdSize(size.width, size.height),
                rewarded = false,
            )
            when (val result = service.load(request)) {
                is AdService.Result.Failure -> callback(BannerLoadFailure(result.error ?: "unknown error"))
                is AdService.Result.Success -> {
                    // Success here only means the bid came back. Rendering can still fail after
                    // it, and that failure reaches onFailed, not this callback.
                    callback(BannerLoadSuccess)
                    // If scenes is null, or holds no WebViewScene, both cases end in fail("scenes
                    // is empty").
                    val scene = result.loadResult.scenes?.filterIsInstance<WebViewScene>()?.firstOrNull()
                    if (scene == null) fail("scenes is empty") else render(scene)
                }
            }
        }
    }

    private suspend fun render(scene: WebViewScene) {
        val adView = AdView(context, scene, channel, createMraidJsInterface = { webView -> object : MraidBridge(webView) {} })
        adView.onWebViewClick = { url ->
            clicks.trackClick(url, scene.clickBrowser, scene.aak, scene.skadn)
            onClicked?.invoke()
            scope.launch { service.onAdClick() }
        }
        adView.onDisplayed = {
            onDisplayed?.invoke()
            scope.launch { service.onAdDisplay() }
        }
        adView.onCloseClick = {
            onClosed?.invoke()
            scope.launch { service.onAdClose() }
        }
        // The frame's old children are removed only after the new ad has loaded, so a failed
        // reload leaves the previous banner showing.
        when (val loaded = adView.loadAd()) {
            is AdView.LoadSuccess -> {
                removeAllViews()
                addView(adView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                onLoaded?.invoke()
                service.onAdLoad()
            }
            is AdView.LoadFailure -> fail(loaded.error)
        }
    }

    private suspend fun fail(error: String) {
        onFailed?.invoke(error)
        service.onAdError(error)
    }

    fun release() {
        removeAllViews()
        // After cancel, report coroutines that are still pending are dropped, and a later load
        // does not start.
        scope.cancel("BannerAdView released")
        engine.close()
    }
}
