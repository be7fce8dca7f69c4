package app.feedback5

/**
 * Причины обратной связи.
 */
data class FeedbackReason(
    val groups: List<FeedbackReasonEntity>,
    val reasons: List<FeedbackReasonEntity.GroupReasonEntity>,
    val detail: String?
)
