package app.ticket

import android.os.Build
import faq.model.FaqQuery
import network.client.entity.FaqRequest

/**
 * The device string comes from the running OS release, not from FaqQuery.
 */
internal fun FaqQuery.toTicketRequest(): FaqRequest =
    FaqRequest(
        name = this.name,
        email = this.email,
        description = this.message,
        subject = "Ticket: Android",
        platform = "Android ${Build.VERSION.RELEASE}",
    )
