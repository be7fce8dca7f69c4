package app.splash

/**
 * The app-open ad at launch gets a fixed load window; an ad not loaded within it is not shown.
 */
class PurchaseRepositoryImpl : PurchaseRepository {
    override fun openAdTimeout(): Long = OPEN_AD_TIMEOUT_MS

    private companion object {
        const val OPEN_AD_TIMEOUT_MS = 5_000L
    }
}
