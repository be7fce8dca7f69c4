/*
 * Holds one titled feedback-reason group, keyed by groupId, with its nested id-and-text reasons.
 */
package app.feedback5

/**
 * Сущность причины обратной связи.
 */
data class FeedbackReasonEntity (
    val groupId: Int,
    val groupReasons: List<GroupReasonEntity>,
    val groupTitle: String
) {
    data class GroupReasonEntity (
        val id: Int,
        val text: String
    )
}
