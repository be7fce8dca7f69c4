/*
 * Routes named commands from web-view JavaScript to native modules and returns each result as a
 * string through a suspend callback. Store-kit and attribution commands have their "parameters"
 * member decoded here and run through runWithErrorReply. That helper executes them on the main
 * thread and replies with "{}" or a JSON error. Every other command gives the callback to its
 * module, which sends its own reply. close releases the modules that hold resources.
 */
package R

import ads.scene.BidExtAak
import ads.scene.BridgeParams
import app.device.AdAttributionKit
import app.device.AdBridge
import app.device.AppDataService
import app.device.Application2
import app.device.DeviceContextService
import app.device.DeviceDataService
import app.device.FetchModule
import app.device.InAppMemoryCache
import app.device.JsCacheBridge
import app.device.JsModule
import app.device.LocalStorage
import app.device.SetTimeoutModule
import app.device.StoreKitService
import app.device.SwitchController
import app.device.WebViewChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import R.JsonHolder.json as bridgeJson
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * adViewController may be null. setTimeout and inAppMemoryCache get default values from the
 * secondary constructors.
 */
class WebBridgeHandler(
    private val setTimeout: SetTimeoutModule,
    private val fetch: FetchModule,
    private val inAppMemoryCache: JsCacheBridge,
    private val appDataService: AppDataService,
    private val deviceDataService: DeviceDataService,
    private val adDialog: AdBridge,
    private val localStorage: LocalStorage,
    private val deviceContextService: DeviceContextService,
    private val adViewController: SwitchController?,
    private val application: Application2,
    private val webViewChannel: WebViewChannel,
    private val storeKit: StoreKitService,
    private val adAttributionKit: AdAttributionKit,
) {

    /**
     * Creates a fresh SetTimeoutModule for each handler but passes the same InAppMemoryCache value
     * to every handler built this way, so they share one in-memory cache.
     */
    constructor(
        fetch: FetchModule,
        appDataService: AppDataService,
        deviceDataService: DeviceDataService,
        adDialog: AdBridge,
        localStorage: LocalStorage,
        deviceContextService: DeviceContextService,
        adViewController: SwitchController?,
        application: Application2,
        webViewChannel: WebViewChannel,
        storeKit: StoreKitService,
        adAttributionKit: AdAttributionKit,
    ) : this(
        setTimeout = SetTimeoutModule(),
        fetch = fetch,
        inAppMemoryCache = InAppMemoryCache,
        appDataService = appDataService,
        deviceDataService = deviceDataService,
        adDialog = adDialog,
        localStorage = localStorage,
        deviceContextService = deviceContextService,
        adViewController = adViewController,
        application = application,
        webViewChannel = webViewChannel,
        storeKit = storeKit,
        adAttributionKit = adAttributionKit,
    )

    /**
     * With adViewController null, "adViewController.dismiss" and "adViewController.switchScene"
     * evaluate to null and invoke no callback.
     */
    constructor(
        fetch: FetchModule,
        appDataService: AppDataService,
        deviceDataService: DeviceDataService,
        adDialog: AdBridge,
        localStorage: LocalStorage,
        deviceContextService: DeviceContextService,
        application: Application2,
        webViewChannel: WebViewChannel,
        storeKit: StoreKitService,
        adAttributionKit: AdAttributionKit,
    ) : this(
        fetch = fetch,
        appDataService = appDataService,
        deviceDataService = deviceDataService,
        adDialog = adDialog,
        localStorage = localStorage,
        deviceContextService = deviceContextService,
        adViewController = null,
        application = application,
        webViewChannel = webViewChannel,
        storeKit = storeKit,
        adAttributionKit = adAttributionKit,
    )

    /**
     * Matches name exactly against the literal command strings, and a null or unknown name falls
     * to the else branch. Replies reach JavaScript only through callback, not through the return
     * value. eventCallback goes only to subscribe, load and show, the commands that can emit later
     * events.
     */
    suspend fun dispatchCommand(
        name: String?,
        params: JsonElement?,
        callback: suspend (String) -> Unit,
        eventCallback: suspend (String) -> Unit,
    ): Any? =
        when (name) {
            "fetch" -> fetch.fetch(params, callback)
            "storeKit.trackImpression" -> runWithErrorReply(callback) { trackImpression(params) }
            "storeKit.showOverlay" -> runWithErrorReply(callback) { showOverlay(params) }
            "storeKit.dismissOverlay" -> runWithErrorReply(callback) { dismissOverlay() }
            "storeKit.showProductPage" -> runWithErrorReply(callback) { showProductPage(params) }
            "storeKit.dismissProductPage" -> runWithErrorReply(callback) { dismissProductPage() }
            "adAttributionKit.beginView" -> runWithErrorReply(callback) { handleBeginView(params) }
            "adAttributionKit.endView" -> runWithErrorReply(callback) { handleEndView() }
            "adAttributionKit.handleTap" -> runWithErrorReply(callback) { handleHandleTap(params) }
            "appDataService.getAppData" -> appDataService.requestAppData(callback)
            "deviceDataService.getDeviceData" -> deviceDataService.sendDeviceData(callback)
            "inAppMemoryCache.getItem" -> inAppMemoryCache.load(params, callback)
            "inAppMemoryCache.setItem" -> inAppMemoryCache.save(params, callback)
            "localStorage.getItem" -> localStorage.getItem(params, callback)
            "localStorage.setItem" -> localStorage.setItem(params, callback)
            "setTimeout" -> setTimeout.setTimeout(params, callback)

            "deviceContextService.getDeviceContext" -> deviceContextService.sendDeviceContext(callback)
            "adViewController.dismiss" -> adViewController?.dispatchSwitch(callback)
            "application.openUrl" -> application.openUrl(params, callback)
            "webViewChannel.subscribe" -> webViewChannel.startListening(callback, eventCallback)
            "webViewChannel.sendCommand" -> webViewChannel.handleMessage(params, callback)
            "adDialog.dismiss" -> adDialog.dismiss(callback)
            "adDialog.load" -> adDialog.load(params, callback, eventCallback)
            "adDialog.show" -> adDialog.show(params, callback, eventCallback)
            "adViewController.switchScene" -> adViewController?.switchScene(params, callback)
            "adDialog.switchScene" -> adDialog.switchScene(params, callback)
            else -> withContext(Dispatchers.Main.immediate) {
                // Replies on the main thread with a JavaScript object literal rather than JSON.
                // For the name foo the reply is { error: `method 'foo' is not found` }, and a null
                // name shows as null.
                callback("{ error: `method '${name}' is not found` }")
            }
        }

    /**
     * Closes setTimeout, fetch, deviceDataService and webViewChannel directly. appDataService,
     * adDialog, localStorage and deviceContextService are closed only when they also implement
     * JsModule. The cache, adViewController, application, storeKit and adAttributionKit are not
     * closed here.
     */
    fun close() {
        setTimeout.close()
        fetch.close()
        (appDataService as? JsModule)?.close()
        deviceDataService.close()
        (adDialog as? JsModule)?.close()
        (localStorage as? JsModule)?.close()
        (deviceContextService as? JsModule)?.close()
        webViewChannel.close()
    }

    /**
     * Expects params shaped like {"parameters": {...}}. Params that are missing or not an object,
     * a missing or JSON-null "parameters", or a value that will not decode as BridgeParams all
     * throw. runWithErrorReply turns the exception into an error reply, so storeKit is never
     * called.
     */
    private fun trackImpression(params: JsonElement?) {
        val paramsMap = params?.jsonObject?.get("parameters")
            ?.let { bridgeJson.decodeFromJsonElement<BridgeParams?>(it) }
            ?: throw IllegalArgumentException("params is empty or invalid")

        storeKit.trackImpression(paramsMap)
    }

    /**
     * Uses the same decoding contract as trackImpression.
     */
    private fun showOverlay(params: JsonElement?) {
        val paramsMap = params?.jsonObject?.get("parameters")
            ?.let { bridgeJson.decodeFromJsonElement<BridgeParams?>(it) }
            ?: throw IllegalArgumentException("params is empty or invalid")
        storeKit.showOverlay(paramsMap)
    }

    private fun dismissOverlay() {
        storeKit.dismissOverlay()
    }

    private fun showProductPage(params: JsonElement?) {
        val paramsMap = params?.jsonObject?.get("parameters")
            ?.let { bridgeJson.decodeFromJsonElement<BridgeParams?>(it) }
            ?: throw IllegalArgumentException("params is empty or invalid")

        storeKit.showProductPage(paramsMap)
    }

    private fun dismissProductPage() {
        storeKit.dismissProductPage()
    }

    /**
     * Follows the same "parameters" contract as the store-kit helpers, but decodes the value as
     * BidExtAak for the attribution kit.
     */
    private fun handleBeginView(params: JsonElement?) {
        val paramsMap = params?.jsonObject?.get("parameters")
            ?.let { bridgeJson.decodeFromJsonElement<BidExtAak?>(it) }
            ?: throw IllegalArgumentException("params is empty or invalid")
        adAttributionKit.beginView(paramsMap)
    }

    private fun handleEndView() {
        adAttributionKit.endView()
    }

    /**
     * Decodes as handleBeginView does, so a tap with absent or undecodable parameters becomes an
     * error reply and never reaches adAttributionKit.
     */
    private fun handleHandleTap(params: JsonElement?) {
        val paramsMap = params?.jsonObject?.get("parameters")
            ?.let { bridgeJson.decodeFromJsonElement<BidExtAak?>(it) }
            ?: throw IllegalArgumentException("params is empty or invalid")

        adAttributionKit.handleTap(paramsMap)
    }

    /** Runs [action] on the main thread and replies with `{}` or with the error message. */
    private suspend fun runWithErrorReply(
        callback: suspend (String) -> Unit,
        action: () -> Unit,
    ) {
        try {
            // The action, including its parameter decoding, and the success reply both run on the
            // main thread. "{}" is sent only after action returns without throwing.
            withContext(Dispatchers.Main.immediate) {
                action()
                callback("{}")
            }
        } catch (ce: kotlinx.coroutines.CancellationException) {
            // This clause must come before the Exception clause because CancellationException is
            // itself an Exception. Otherwise cancellation would be swallowed and sent to
            // JavaScript as an error reply.
            throw ce
        } catch (t: Exception) {
            t.printStackTrace()
            val message = t.message ?: "unknown error"
            // Only double quotes are escaped, so the message can sit inside a JSON string. For the
            // message bad "id" the reply is {"error": "bad \"id\""}, and a null message becomes
            // "unknown error".
            val sanitized = message.replace("\"", "\\\"")
            withContext(Dispatchers.Main.immediate) {
                callback("{\"error\": \"$sanitized\"}")
            }
        }
    }
}
