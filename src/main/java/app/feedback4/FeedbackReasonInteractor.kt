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

/**
 * Sits over the repository for the session count and the feedback timestamps, and sends reason and
 * rate requests.
 */
class FeedbackReasonInteractor(
    private val feedbackReasonRepository: FeedbackReasonRepository,
    private val geolocationFeature: GeolocationFeature,
    private val globalConfig: RemoteConfig,
) {

    fun getSessionCount(): Int {
        return feedbackReasonRepository.getSessionCount()
    }

    suspend fun loadFeedbackReasons(): List<FeedbackReasonEntity> {
        // Reasons the mapper turns into null are dropped, so the result can be shorter than the
        // fetched list.
        return feedbackReasonRepository.fetchFeedbackReasons().mapNotNull { dto ->
            FeedbackReasonMapper.toEntity(dto)
        }
    }

    fun getStoreLink(): String {
        val flavor = globalConfig.getBuildParams().getBuildType()
        // The when has no else, so a new FlavorBuildType will not compile until this function and
        // getStoreLinkAlt both handle it.
        return when (flavor) {
            FlavorBuildType.FREE_APK -> AppUrls.getLegalHost()
            FlavorBuildType.PLAY_MARKET -> AppUrls.getPrimaryHost()
            FlavorBuildType.AMAZON -> AppUrls.getSupportEmail()
            FlavorBuildType.HUAWEI -> AppUrls.getStoreHost()
            FlavorBuildType.NODE -> AppUrls.getLegalHost()
        }
    }

    /**
     * Matches getStoreLink except for PLAY_MARKET.
     */
    fun getStoreLinkAlt(): String {
        val flavor = globalConfig.getBuildParams().getBuildType()
        return when (flavor) {
            FlavorBuildType.FREE_APK -> AppUrls.getLegalHost()
            FlavorBuildType.PLAY_MARKET -> AppUrls.getTertiaryHost()
            FlavorBuildType.AMAZON -> AppUrls.getSupportEmail()
            FlavorBuildType.HUAWEI -> AppUrls.getStoreHost()
            FlavorBuildType.NODE -> AppUrls.getLegalHost()
        }
    }

    fun getDismissTimeMillis(): Long {
        return feedbackReasonRepository.getDismissTimeMillis()
    }

    fun getPositiveTimeMillis(): Long {
        return feedbackReasonRepository.getPositiveTimeMillis()
    }

    fun getNegativeTimeMillis(): Long {
        return feedbackReasonRepository.getNegativeTimeMillis()
    }

    suspend fun sendFeedback(feedbackReason: FeedbackReason) {
        // Only the first emitted geolocation is used. A null geolocation or country throws before
        // any request is sent.
        val geolocation = geolocationFeature.getGeolocation().first()

        val country = geolocation?.getCountry() ?: throw ResourceException(R.string.B0)

        val request = FeedbackRequestMapper.toRequest(feedbackReason, country, globalConfig.getUrl())
        feedbackReasonRepository.sendReasonRequest(request = request)
        // The last-shown time is saved only after sendReasonRequest returns. If it throws, the
        // time is not updated.
        feedbackReasonRepository.setLastShownTime(System.currentTimeMillis())
    }

    fun setSessionCount(sessionCount: Int) {
        feedbackReasonRepository.setSessionCount(sessionCount)
    }

    fun setDismissTimeMillis(time: Long) {
        feedbackReasonRepository.setDismissTimeMillis(time)
    }

    fun setLastShownTime(lastShownTime: Long) {
        feedbackReasonRepository.setLastShownTime(lastShownTime)
    }

    suspend fun resetFeedbackCounters() {
        // Sends rate value 2. No local counter or timestamp is changed here.
        val request = FeedbackRateRequest(value = 2)
        feedbackReasonRepository.sendRateRequest(request)
    }

    suspend fun recordDismissal() {
        // The dismiss time is stored before the request, so it stays recorded even if sending
        // fails.
        feedbackReasonRepository.setLastDismissTime(System.currentTimeMillis())
        val request = FeedbackRateRequest(value = 1)
        feedbackReasonRepository.sendRateRequest(request)
    }
}
