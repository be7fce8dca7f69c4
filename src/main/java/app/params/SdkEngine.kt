/*
 * Builds the JavaScript engine that runs the SDK bundle. newSdkEngine wires a bridge handler whose
 * modules give the script network fetch, app and device data, local storage, the ad dialog, the ad
 * view controller, URL opening and the caller's WebView channel. It then passes that handler to
 * createJsEngine with a bundle source and a log service.
 */
package app.params

import ads.DeviceDataRepository
import ads.LogService
import ads.RemoteLogSender
import android.content.Context
import app.device.AdAttributionKit
import app.device.AdDialogBridge
import app.device.AndroidDeviceContext
import app.device.DeviceDataService
import app.device.FetchModule
import app.device.StoreKitService
import app.device.SwitchController
import app.device.WebViewChannel
import com.solrivia.mobile.interstitialads.AdDialog
import R.AppInfoProvider
import R.ExternalUrlOpener
import R.JsBundleSource
import R.JsEngine
import R.JsEngine2
import R.WebBridgeHandler

fun createJsEngine(
    context: Context,
    handler: WebBridgeHandler,
    bundleSource: JsBundleSource,
    logService: LogService,
): JsEngine2 = JsEngine(context, handler, bundleSource, logService)

/** An engine with every bridge module the SDK bundle calls; the dialog and channel are the caller's. */
fun newSdkEngine(
    context: Context,
    deviceData: DeviceDataRepository,
    adDialog: AdDialog,
    adViewController: SwitchController?,
    channel: WebViewChannel,
): JsEngine2 {
    // Every module gets the application context, so none of them keeps a shorter-lived context
    // that was passed in alive.
    val app = context.applicationContext
    val fetch = FetchModule()
    // One FetchModule backs both the bridge and the log sender, and that log sender is shared with
    // the bundle source and the engine.
    val logService = RemoteLogSender(fetch)
    val appData = AppInfoProvider(app, InitState)
    // StoreKit and AdAttributionKit get their None variants here, as the shown Android click path
    // never uses them.
    val handler = WebBridgeHandler(
        fetch = fetch,
        appDataService = appData,
        deviceDataService = DeviceDataService(deviceData),
        adDialog = AdDialogBridge(adDialog),
        localStorage = LocalStorage(app),
        deviceContextService = AndroidDeviceContext(app),
        adViewController = adViewController,
        application = ExternalUrlOpener(app),
        webViewChannel = channel,
        storeKit = StoreKitService.None,
        adAttributionKit = AdAttributionKit.None,
    )
    return createJsEngine(app, handler, JsBundleSource(app.cacheDir.absolutePath, appData, logService), logService)
}
