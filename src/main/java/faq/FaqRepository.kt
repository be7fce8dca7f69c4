/*
 * Sends one support ticket built from the FAQ form.
 */
package faq

import network.client.entity.FaqRequest

interface FaqRepository {
    suspend fun sendTicket(request: FaqRequest)
}
