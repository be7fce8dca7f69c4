package app.device

import ads.scene.BidExtAak

/** JS adAttributionKit.* commands: Apple's AdAttributionKit, which Android does not have. */
interface AdAttributionKit {
    fun beginView(params: BidExtAak)

    fun endView()

    fun handleTap(params: BidExtAak)

    /** Android has no AdAttributionKit: every command is accepted and does nothing. */
    object None : AdAttributionKit {
        override fun beginView(params: BidExtAak) {}

        override fun endView() {}

        override fun handleTap(params: BidExtAak) {}
    }
}
