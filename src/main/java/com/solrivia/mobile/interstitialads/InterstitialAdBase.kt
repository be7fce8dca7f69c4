/*
 * Runs one full-screen ad from bid to teardown: an AdService bids, the returned scenes load into
 * an AdDialog, and the dialog is shown on request. bid sets creativeLoaded, and show checks that
 * flag before opening the dialog. Dialog, click and display events each go to a host callback and
 * a matching controller report on the ad's own IO scope. destroy runs on a shared companion scope
 * because it cancels the instance scope.
 */
package com.solrivia.mobile.interstitialads

import ads.AdService
import ads.AdSize
import ads.DeviceDataRepository
import ads.scene.WebViewScene
import app.device.SwitchController
import params.BideaseMobile
import app.params.LoadParams
import app.params.PanelEvent
import app.params.ResponseInfo
import app.params.TestModeHelper
import interstitial.InterstitialLoadFailure
import interstitial.InterstitialLoadResult
import interstitial.InterstitialLoadSuccess
import R.JsEngine2
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

abstract class InterstitialAdBase(
    private val adDialog: AdDialog,
    adViewController: SwitchController,
    private val deviceDataRepository: DeviceDataRepository,
    private val javaScriptEngine: JsEngine2,
    private val testModeHelper: TestModeHelper,
    private val clickManager: PanelEvent
) {
    companion object {
        /**
         * Shared by every instance and never cancelled here, so teardown can still finish after an
         * instance's own scope is cancelled; SupervisorJob keeps one failed teardown from
         * cancelling the others.
         */
        private val destroyScope = CoroutineScope(
            Dispatchers.IO +
                    CoroutineName("SolriviaInterstitialDestroy") +
                    SupervisorJob()
        )

        /**
         * Combines the shared adManager from BideaseMobile.instance with this instance's
         * JavaScript engine.
         */
        private fun createController(base: InterstitialAdBase): AdService {
            return AdService(
                BideaseMobile.instance.adManager(),
                base.javaScriptEngine
            )
        }
    }

    /**
     * Per-instance scope for bids and event reports; SupervisorJob stops one failed report from
     * cancelling sibling coroutines, and destroy cancels the whole scope.
     */
    private val scope = CoroutineScope(
        Dispatchers.IO +
                CoroutineName("SolriviaInterstitialAdBase") +
                SupervisorJob()
    )

    /**
     * Built on first access; destroy also reads controller, so it creates the service even when no
     * bid ever ran.
     */
    private val controllerLazy: Lazy<AdService> = lazy {
        createController(this)
    }

    private val controller: AdService by controllerLazy

    private var rewarded = false
    /**
     * Reset at the start of each bid and set only when the dialog reports Loaded; show refuses to
     * open while it is false.
     */
    private var creativeLoaded = false

    /**
     * Volatile so a destroy call from another thread sees the flag; a second call returns early.
     */
    @Volatile
    private var destroyed = false

    var onLoadedCallback: (() -> Unit)? = null
    var onDisplayedCallback: (() -> Unit)? = null
    var onErrorCallback: ((String) -> Unit)? = null
    var onClickCallback: (() -> Unit)? = null
    open var onCloseCallback: (() -> Unit)? = null

    /**
     * Binds the switch controller's listener and callback to scene switching and dismissal of the
     * dialog.
     */
    init {
        adViewController.listener = this::switchScene
        adViewController.callback = this::dismiss
    }

    private val adTypeName: String
        get() = if (isRewarded) "Rewarded" else "Interstitial"

    /**
     * Subclasses may override it; the value picks the log label and the rewarded flag sent with
     * the bid.
     */
    open val isRewarded: Boolean
        get() = rewarded

    /**
     * On Loaded, the flag is set before the host and controller are told, so a show triggered from
     * onLoadedCallback passes the check; host callbacks run on the IO dispatcher.
     */
    private suspend fun loadCreative(loadResult: AdService.LoadResult) {
        println("Solrivia $adTypeName start load creative")
        val props = AdDialog.LoadProps(
            scenes = loadResult.scenes
        )
        val events = AdDialog.Events(
            onClick = { index, elementIndex -> reportElementClick(index, elementIndex) },
            onWebViewClick = { index, url -> handleClick(loadResult, index, url) },
            onError = { index, error -> reportSceneError(index, error) }
        )
        val loadRes = adDialog.load(props, events)
        when (loadRes) {
            AdDialog.Loaded -> {
                creativeLoaded = true
                println("Solrivia $adTypeName creative loaded")
                onLoadedCallback?.invoke()
                controller.onAdLoad()
            }

            is AdDialog.LoadFailure -> {
                println("Solrivia $adTypeName creative load error ${loadRes.error}")
                onErrorCallback?.invoke(loadRes.error)
                controller.onAdError(loadRes.error)
            }
        }
    }

    // Runs the bid and creative load inside the ad's own scope and waits for the result.
    suspend fun bid(loadParams: LoadParams): InterstitialLoadResult = scope.async {
        println("Solrivia $adTypeName start bid")
        // Cleared first so that show cannot open a previous creative while a new bid is in flight.
        creativeLoaded = false
        val (width, height) = deviceDataRepository.getScreenSizeDp()
        // The caller's testMode goes through testModeHelper before being copied into the params,
        // and the screen size is given in dp.
        val adLoadParams = AdService.LoadParams.create(
            loadParams.copy(
                testMode = testModeHelper.resolveTestMode(loadParams.testMode)
            ),
            AdSize(width, height),
            rewarded = isRewarded
        )
        val result = controller.load(adLoadParams)
        when (result) {
            is AdService.Result.Failure -> {
                println("Solrivia $adTypeName bid failure ${result.error}")
                // A null error from the service becomes "unknown error".
                InterstitialLoadFailure(result.error ?: "unknown error")
            }

            is AdService.Result.Success -> {
                println("Solrivia $adTypeName bid success")
                loadCreative(result.loadResult)
                // Returned only after loadCreative finishes; a creative failure is reported
                // through callbacks, not through this result.
                InterstitialLoadSuccess(result.loadResult.responseInfo ?: ResponseInfo())
            }
        }
    }.await()

    private fun reportElementClick(index: Int, elementIndex: Int) {
        scope.launch {
            controller.onSceneElementClick(index, elementIndex)
        }
    }

    /**
     * Click extras come only from a WebViewScene at that index; with no scene list or another
     * scene type they are passed as null.
     */
    private fun handleClick(loadResult: AdService.LoadResult, index: Int, url: String) {
        println("Solrivia $adTypeName click")
        val scene = loadResult.scenes?.get(index) as? WebViewScene
        clickManager.trackClick(
            url = url,
            clickBrowser = scene?.clickBrowser,
            aak = scene?.aak,
            skadn = scene?.skadn
        )
        // The host callback runs before the scene click and ad click reports, in that order.
        scope.launch {
            onClickCallback?.invoke()
            controller.onSceneClick(index, url)
            controller.onAdClick()
        }
    }

    private fun reportSceneError(index: Int, error: String) {
        scope.launch {
            controller.onSceneError(index, error)
        }
    }

    private fun handleClose() {
        println("Solrivia $adTypeName close")
        scope.launch {
            onCloseCallback?.invoke()
            controller.onAdClose()
        }
    }

    private fun handleDisplayed() {
        scope.launch {
            println("Solrivia $adTypeName displayed")
            onDisplayedCallback?.invoke()
            controller.onAdDisplay()
        }
    }

    private fun handleDisplayError(error: String) {
        scope.launch {
            println("Solrivia $adTypeName display error: $error")
            onErrorCallback?.invoke(error)
            controller.onAdError(error)
        }
    }

    private fun switchScene(index: Int) {
        println("Solrivia $adTypeName switchScene $index")
        adDialog.switchScene(index)
    }

    private fun dismiss() {
        adDialog.dismiss()
    }

    /**
     * Callback-style wrapper over bid; the callback runs on the IO dispatcher, not the caller's
     * thread.
     */
    fun load(loadParams: LoadParams, callback: (InterstitialLoadResult) -> Unit) {
        scope.launch {
            callback(bid(loadParams))
        }
    }

    fun show() {
        println("Solrivia $adTypeName call show")
        // Without a loaded creative, the error "not loaded" goes to both the host and the
        // controller, and the dialog is never touched.
        if (!creativeLoaded) {
            scope.launch {
                println("Solrivia $adTypeName display error: not loaded")
                onErrorCallback?.invoke("not loaded")
                controller.onAdError("not loaded")
            }
            return
        }
        adDialog.show(
            props = AdDialog.ShowProps(),
            events = AdDialog.ShowEvents(
                onDialogClose = { handleClose() },
                onDisplayed = { handleDisplayed() },
                onError = { handleDisplayError(it) }
            )
        )
    }

    fun destroy() {
        if (destroyed) return
        destroyed = true
        // References are captured so the launched teardown doesn't depend on this instance
        // afterwards.
        val interstitialScope = scope
        val interstitialJavaScriptEngine = javaScriptEngine
        val interstitialController = controller
        with(destroyScope) {
            launch {
                try {
                    interstitialController.onDestroy()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    e.printStackTrace()
                } finally {
                    interstitialScope.cancel("InterstitialAdBase destroyed")
                    interstitialJavaScriptEngine.close()
                }
            }
        }
    }
}
