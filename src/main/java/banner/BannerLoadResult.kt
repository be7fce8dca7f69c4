/*
 * The outcome of BannerLoadSuccess or BannerLoadFailure, which carries an error message.
 */
package banner

sealed class BannerLoadResult

object BannerLoadSuccess : BannerLoadResult()

data class BannerLoadFailure(val message: String) : BannerLoadResult()
