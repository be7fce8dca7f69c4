/*
 * Wraps FeedbackReasonRepository for the feedback flow. It reads and writes the session count and
 * the dismissal and negative-feedback timestamps that FeedbackPopupInteractor checks. It also
 * loads reasons as entities, picks a store or contact link by build flavor, and sends feedback.
 * sendFeedback needs a geolocation with a country before it submits anything.
 */
package app.feedback4

import app.feedback5.FeedbackReason
import app.feedback5.FeedbackReasonEntity
import app.navigation.AppUrls
import app.config2.RemoteConfig
import mapper.FeedbackReasonMapper
import mapper.FeedbackRequestMapper
import geolocation.GeolocationFeature
import com.brivofen.globalconfig.build.FlavorBuildType
import com.vpnplanet.free.uikit.R
import kotlinx.coroutines.flow.first
import viewstate.ResourceException
import network.client.entity.FeedbackRateRequest

class FeedbackReasonInteractor(
    private val feedbackReasonRepository: FeedbackReasonRepository,
    private val geolocationFeature: GeolocationFeature,
    private val globalConfig: RemoteConfig,
) {

    fun getSessionCount(): Int {
        return feedbackReasonRepository.getStartAppCount()
    }

    suspend fun loadFeedbackReasons(): List<FeedbackReasonEntity> {
        // Entries the mapper returns null for are dropped, so the list can be shorter than the
        // fetched one, or empty.
        return feedbackReasonRepository.fetchFeedbackReasons().mapNotNull { dto ->
            FeedbackReasonMapper.toEntity(dto)
        }
    }

    fun getStoreLink(): String {
        val flavor = globalConfig.buildParams.flavorBuildType
        // The when has no else, so adding a flavor stops compilation until both link methods
        // handle it; the AMAZON branch yields supportEmail rather than a host.
        return when (flavor) {
            FlavorBuildType.FREE_APK -> AppUrls.legalHost
            FlavorBuildType.PLAY_MARKET -> AppUrls.primaryHost
            FlavorBuildType.AMAZON -> AppUrls.supportEmail
            FlavorBuildType.HUAWEI -> AppUrls.storeHost
            FlavorBuildType.NODE -> AppUrls.legalHost
        }
    }

    fun getStoreLinkAlt(): String {
        val flavor = globalConfig.buildParams.flavorBuildType
        // This differs from getStoreLink only for PLAY_MARKET.
        return when (flavor) {
            FlavorBuildType.FREE_APK -> AppUrls.legalHost
            FlavorBuildType.PLAY_MARKET -> AppUrls.tertiaryHost
            FlavorBuildType.AMAZON -> AppUrls.supportEmail
            FlavorBuildType.HUAWEI -> AppUrls.storeHost
            FlavorBuildType.NODE -> AppUrls.legalHost
        }
    }

    fun getDismissTimeMillis(): Long {
        return feedbackReasonRepository.getLastDismissFeedbackTime()
    }

    fun getPositiveTimeMillis(): Long {
        return feedbackReasonRepository.getLastPositiveFeedbackTime()
    }

    fun getNegativeTimeMillis(): Long {
        return feedbackReasonRepository.getLastNegativeFeedbackTime()
    }

    suspend fun sendFeedback(feedbackReason: FeedbackReason) {
        // first() suspends until the geolocation flow emits once and takes that value.
        val geolocation = geolocationFeature.observeGeolocation().first()

        // A null geolocation or country throws before any request is built, so nothing is sent and
        // the negative timestamp stays unchanged.
        val country = geolocation?.country ?: throw ResourceException(R.string.B0)

        val request = FeedbackRequestMapper.toRequest(feedbackReason, country, globalConfig.url)
        feedbackReasonRepository.submitFeedbackReason(request = request)
        // The timestamp is stamped only after submission returns; if submission throws, the
        // negative cooldown does not restart.
        feedbackReasonRepository.setLastNegativeFeedbackTime(System.currentTimeMillis())
    }

    fun setSessionCount(sessionCount: Int) {
        feedbackReasonRepository.setStartAppCount(sessionCount)
    }

    fun setDismissTimeMillis(time: Long) {
        feedbackReasonRepository.setLastDismissFeedbackTime(time)
    }

    fun setNegativeTimeMillis(time: Long) {
        feedbackReasonRepository.setLastNegativeFeedbackTime(time)
    }

    suspend fun resetFeedbackCounters() {
        val request = FeedbackRateRequest(type = 2)
        feedbackReasonRepository.sendFeedback(request)
    }

    suspend fun recordDismissal() {
        // The local timestamp is written before the network call, so the dismissal cooldown
        // applies even if sending fails.
        feedbackReasonRepository.setLastDismissFeedbackTime(System.currentTimeMillis())
        val request = FeedbackRateRequest(type = 1)
        feedbackReasonRepository.sendFeedback(request)
    }
}
