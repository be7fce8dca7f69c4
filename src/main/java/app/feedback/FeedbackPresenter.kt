/*
 * Implements FeedbackView by forwarding each call to one of two interactors. Only the
 * popup-visibility check goes to the popup interactor; every other call goes to the reason
 * interactor. The presenter keeps no state of its own, and its two recording methods stamp the
 * wall-clock time in milliseconds at the moment they are called.
 */
package app.feedback

import app.feedback4.FeedbackPopupInteractor
import app.feedback4.FeedbackReasonInteractor
import app.feedbackapi.FeedbackView

class FeedbackPresenter(
    private val feedbackReasonInteractor: FeedbackReasonInteractor,
    private val feedbackPopupInteractor: FeedbackPopupInteractor,
) : FeedbackView {

    override fun recordPopupShown() {
        feedbackReasonInteractor.setDismissTimeMillis(System.currentTimeMillis())
    }

    override fun saveReason(reason: Int) {
        // getReasonCount reads this value back through getSessionCount, the getter paired with
        // this setter.
        feedbackReasonInteractor.setSessionCount(reason)
    }

    override suspend fun submitReason() {
        feedbackReasonInteractor.resetFeedbackCounters()
    }

    override fun getReasonText(): String {
        return feedbackReasonInteractor.getStoreLinkAlt()
    }

    override suspend fun submitFeedback() {
        feedbackReasonInteractor.recordDismissal()
    }

    override suspend fun showPopup(mayShow: Boolean): Boolean {
        return feedbackPopupInteractor.shouldShowFeedbackPopup(mayShow)
    }

    override fun getFeedbackTitle(): String {
        return feedbackReasonInteractor.getStoreLink()
    }

    override fun getReasonCount(): Int {
        return feedbackReasonInteractor.getSessionCount()
    }

    override fun recordPopupDismissed() {
        // This uses the same millisecond clock as recordPopupShown, so the two stored times can be
        // compared.
        feedbackReasonInteractor.setNegativeTimeMillis(System.currentTimeMillis())
    }
}
