package rewarded

import android.content.Context
import interstitial.InterstitialAdManager

/**
 * A rewarded full-screen ad: bids as rewarded and grants the reward when the shown ad is closed,
 * just before the close callback.
 */
class RewardedAdManager(context: Context) : InterstitialAdManager(context) {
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
