/*
 * Builds an interstitial ad manager from a Context alone. The public constructor creates default
 * collaborators and delegates to the primary one, which assembles the JS engine and passes
 * everything to InterstitialAdBase. Every Android-facing object receives the application context,
 * so none of them holds the caller's Activity. The single SwitchController and the single AdDialog
 * reach both the base class and WebBridgeHandler.
 */
package interstitial

import android.content.Context
import ads.DeviceDataRepository
import ads.DeviceInfoCollector
import app.device.SwitchController
import app.device.WebViewChannel
import app.params.InitState
import app.params.PanelEvent
import app.params.TestModeHelper
import app.params.newSdkEngine
import com.solrivia.mobile.interstitialads.AdDialog
import com.solrivia.mobile.interstitialads.AdDialogImpl
import com.solrivia.mobile.interstitialads.InterstitialAdBase

/**
 * Entry point for interstitial ads: wires the ad dialog, the ad view
 * controller, the device data repository and the JS engine with its command
 * source and SDK bundle.
 */
open class InterstitialAdManager private constructor(
    context: Context,
    dataRepository: DeviceDataRepository,
    adDialog: AdDialog,
    adViewController: SwitchController,
    channel: WebViewChannel,
) : InterstitialAdBase(
    adDialog,
    adViewController,
    dataRepository,
    newSdkEngine(context.applicationContext, dataRepository, adDialog, adViewController, channel),
    TestModeHelper(),
    PanelEvent(context.applicationContext),
) {
    private constructor(context: Context, channel: WebViewChannel) : this(
        context,
        DeviceInfoCollector(context.applicationContext, InitState.mode),
        AdDialogImpl(context.applicationContext, channel),
        SwitchController(),
        channel,
    )

    constructor(context: Context) : this(context, WebViewChannel())
}
