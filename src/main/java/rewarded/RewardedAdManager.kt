package rewarded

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
 * A rewarded full-screen ad: bids as rewarded and grants the reward when the shown ad is closed,
 * just before the close callback.
 */
class RewardedAdManager private constructor(
    context: Context,
    dataRepository: DeviceDataRepository,
    adDialog: AdDialog,
    connectionState: SwitchController,
    channel: WebViewChannel,
) : InterstitialAdBase(
    adDialog,
    connectionState,
    dataRepository,
    newSdkEngine(context.applicationContext, dataRepository, adDialog, connectionState, channel),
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

    var onRewarded: (() -> Unit)? = null

    override val isRewarded: Boolean
        get() = true

    private var closeCallback: (() -> Unit)? = null

    override var onCloseCallback: (() -> Unit)?
        get() = {
            onRewarded?.invoke()
            closeCallback?.invoke()
        }
        set(value) {
            closeCallback = value
        }
}
