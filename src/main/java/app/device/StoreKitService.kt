package app.device

import ads.scene.BridgeParams

/** JS storeKit.* commands: App Store overlays, which Android does not have. */
interface StoreKitService {
    fun trackImpression(params: BridgeParams)

    fun showOverlay(params: BridgeParams)

    fun dismissOverlay()

    fun showProductPage(params: BridgeParams)

    fun dismissProductPage()

    /** Android has no App Store overlays: every command is accepted and does nothing. */
    object None : StoreKitService {
        override fun trackImpression(params: BridgeParams) {}

        override fun showOverlay(params: BridgeParams) {}

        override fun dismissOverlay() {}

        override fun showProductPage(params: BridgeParams) {}

        override fun dismissProductPage() {}
    }
}
