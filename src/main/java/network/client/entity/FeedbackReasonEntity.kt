package network.client.entity

/** A feedback category with its reasons, as the feedback API gives them. */
data class FeedbackReasonEntity(
    val id: Int,
    val reasons: List<Reason>,
    val title: String,
) {
    data class Reason(val id: Int, val text: String)
}
