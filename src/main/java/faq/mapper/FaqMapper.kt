/*
 * Maps the form to a ticket: the message becomes the description, with a fixed subject and the
 * device's Android release as platform, e.g. "Android 14".
 */
package faq.mapper

import android.os.Build
import faq.model.FaqQuery
import network.client.entity.FaqRequest

object FaqMapper {
    fun toTicketRequest(faqQuery: FaqQuery): FaqRequest =
        FaqRequest(
            name = faqQuery.name,
            email = faqQuery.email,
            description = faqQuery.message,
            subject = "Ticket: Android",
            platform = "Android ${Build.VERSION.RELEASE}",
        )
}
