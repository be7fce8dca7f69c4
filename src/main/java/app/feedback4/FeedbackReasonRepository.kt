/*
 * Keeps the rate prompt's state: a start count and separate last-time stamps for positive,
 * negative and dismissed feedback, each with a getter and a setter. The suspend members load the
 * reason list and send the reason and rating requests.
 */
package app.feedback4

import network.client.entity.FeedbackRateRequest
import network.client.entity.FeedbackReasonEntity
import network.client.entity.FeedbackReasonRequest

/** Feedback reasons, the rate-prompt counters and timestamps, and the feedback requests. */
interface FeedbackReasonRepository {
    suspend fun fetchFeedbackReasons(): List<FeedbackReasonEntity>
    fun getStartAppCount(): Int
    fun getLastPositiveFeedbackTime(): Long
    fun getLastNegativeFeedbackTime(): Long
    fun getLastDismissFeedbackTime(): Long
    suspend fun submitFeedbackReason(request: FeedbackReasonRequest)
    suspend fun sendFeedback(request: FeedbackRateRequest)
    fun setLastNegativeFeedbackTime(dateTime: Long)
    fun setLastPositiveFeedbackTime(dateTime: Long)
    fun setLastDismissFeedbackTime(dateTime: Long)
    fun setStartAppCount(startAppCount: Int)
}
