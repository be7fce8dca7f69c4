package app.config

/**
 * Remote-config values of the app (ads cooldowns, rate-popup intervals, RU segment settings), each
 * with its local fallback.
 */
interface ConfigRepository {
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
