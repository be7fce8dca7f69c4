package app.feedbackapi

/**
 * The rate-the-app feedback: when to ask, the answers given, and the store links.
 */
interface FeedbackView {
    fun recordPopupShown()

    fun saveReason(reason: Int)

    suspend fun submitReason()

    /** The store's web page of the app. */
    fun getReasonText(): String

    suspend fun submitFeedback()

    suspend fun showPopup(mayShow: Boolean): Boolean

    /** The store link of the app (the store app opens it). */
    fun getFeedbackTitle(): String

    fun getReasonCount(): Int

    fun recordPopupDismissed()
}
