/*
 * Implements `FeedbackReasonRepository` by splitting work between two backends. Network calls go
 * to `FeedbackApi`: loading reason categories, submitting a reason, and submitting a rating vote.
 * Local counters and timestamps are read from and written to `PreferencesStorage`. The stored
 * values are a launch count and the last positive, negative and dismissed feedback times, each
 * under its own key. Getters and setters share these keys, so a value written by a setter is what
 * the matching getter reads back.
 */
package app.feedback2

import storage.PreferencesStorage
import app.feedback3.FeedbackApi
import app.feedback4.FeedbackReasonRepository
import network.client.entity.FeedbackRateRequest
import network.client.entity.FeedbackReasonRequest

class FeedbackReasonRepositoryImpl(
    private val feedbackReasonApi: FeedbackApi,
    private val preferencesStorage: PreferencesStorage
) : FeedbackReasonRepository {
    /**
     * Each preference key is prefixed with the class name. Changing a string makes values stored
     * under the old key unreadable by these getters.
     */
    companion object {
        private const val START_APP_COUNT_FLOW =
            "FeedbackReasonRepositoryImpl.START_APP_COUNT_FLOW"
        private const val LAST_POSITIVE_FEEDBACK =
            "FeedbackReasonRepositoryImpl.LAST_POSITIVE_FEEDBACK"
        private const val LAST_NEGATIVE_FEEDBACK =
            "FeedbackReasonRepositoryImpl.LAST_NEGATIVE_FEEDBACK"
        private const val LAST_DISMISS_FEEDBACK =
            "FeedbackReasonRepositoryImpl.LAST_DISMISS_FEEDBACK"
    }


    override suspend fun fetchFeedbackReasons() =
        feedbackReasonApi.loadCategories()


    /**
     * The count starts at 0 when nothing has been stored under the key yet.
     */
    override fun getStartAppCount(): Int {
        return preferencesStorage.getInt(START_APP_COUNT_FLOW, 0)
    }

    /**
     * Unlike the launch count, no default is passed here, so an unset time comes back as whatever
     * `getLong` returns for a missing key.
     */
    override fun getLastPositiveFeedbackTime(): Long {
        return preferencesStorage.getLong(LAST_POSITIVE_FEEDBACK)
    }

    override fun getLastNegativeFeedbackTime(): Long {
        return preferencesStorage.getLong(LAST_NEGATIVE_FEEDBACK)
    }

    override fun getLastDismissFeedbackTime(): Long {
        return preferencesStorage.getLong(LAST_DISMISS_FEEDBACK)
    }

    override suspend fun submitFeedbackReason(request: FeedbackReasonRequest) {
        feedbackReasonApi.submitFeedback(request)
    }

    /**
     * This maps the repository's `sendFeedback` onto the API's `submitVote`. The rating request
     * goes to that endpoint, not to `submitFeedback`.
     */
    override suspend fun sendFeedback(request: FeedbackRateRequest) {
        feedbackReasonApi.submitVote(request)
    }

    /**
     * The value is stored as given, with no check against the previous time. A later call simply
     * overwrites it.
     */
    override fun setLastNegativeFeedbackTime(dateTime: Long) {
        preferencesStorage.putLong(
            date = dateTime,
            key = LAST_NEGATIVE_FEEDBACK
        )
    }

    override fun setLastPositiveFeedbackTime(dateTime: Long) {
        preferencesStorage.putLong(
            date = dateTime,
            key = LAST_POSITIVE_FEEDBACK
        )
    }

    override fun setLastDismissFeedbackTime(dateTime: Long) {
        preferencesStorage.putLong(
            date = dateTime,
            key = LAST_DISMISS_FEEDBACK
        )
    }

    /**
     * This overwrites the stored count with the caller's value. Incrementing it is left to the
     * caller, which should read it with `getStartAppCount` first.
     */
    override fun setStartAppCount(startAppCount: Int) {
        preferencesStorage.putInt(
            value = startAppCount,
            key = START_APP_COUNT_FLOW
        )
    }
}
