/*
 * Every value is a plain getter or property that callers read synchronously; initRemoteConfig is
 * the only call here that suspends.
 */
package repository

/** Remote-config values, with local fallbacks; implemented by app.config.ConfigRepositoryImpl. */
interface ConfigRepository {
    /**
     * Its Boolean result is left to the implementation, and nothing in this interface orders the
     * other members after it.
     */
    suspend fun initRemoteConfig(): Boolean
    fun adsCdAfterInterstitialSec(): Long
    fun adsCdAfterOpenAppSec(): Long
    fun openAppDailyLimit(): Long
    fun xhttpsFingerprints(): List<String>
    fun noAdsPopupIntervalMs(): Long
    val isAdsRateIntervalEnabled: Boolean
    val isFingerprintModifyRuEnabled: Boolean
    val isFingerprintModifyArEnabled: Boolean
    val isChangeOctetsRuEnabled: Boolean
    val isChangeOctetsArEnabled: Boolean
    val adsRiMenuCollapse: Int
    val adsRiServerBack: Int
    val adsRiProtocolChange: Int
    val adsRiContinueFree: Int
    /**
     * The nullable String members may be absent, so callers must handle null.
     */
    val ruDomain: String?
    val personalPaymentUrl: String?
    val ruPayload: String?
    val popupInfoRu: String?
    val updateInfoRu: String?
    val rpCooldownYesMs: Long
    val rpCooldownNoMs: Long
    val rpCooldownDismissMs: Long
    val rpMinSession: Long
}
