package app.share

/**
 * Shares the app's download link.
 */
interface ShareFeature {
    fun share(isoCode: String)
}
