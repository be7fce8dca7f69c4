/*
 * Builds the feedback request body from the reasons a user chose.
 */
package mapper

import app.feedback5.FeedbackReason
import network.client.entity.FeedbackReasonRequest
import java.util.Locale

object FeedbackRequestMapper {
    /**
     * Group and reason ids become strings, so ids 3 and 7 give "3" and "7"; platform, type 2 and
     * source are fixed, and locale is the device's default language code such as "en".
     */
    fun toRequest(reason: FeedbackReason, country: String, url: String): FeedbackReasonRequest =
        FeedbackReasonRequest(
            groups = reason.groups.map { it.groupId.toString() },
            reasons = reason.reasons.map { it.id.toString() },
            detail = reason.detail,
            country = country,
            platform = "android",
            type = 2,
            source = "app",
            domain = url,
            locale = Locale.getDefault().language,
        )
}
