/*
 * Hands the request unchanged to SupportTicketRepository.createTicket; no failure is caught here,
 * so each one reaches the caller.
 */
package faq.data

import faq.FaqRepository
import network.client.entity.FaqRequest
import support.SupportTicketRepository

/** Sends the support form as a ticket. */
class FaqRepositoryImpl(
    private val supportTicketRepository: SupportTicketRepository,
) : FaqRepository {
    override suspend fun sendTicket(request: FaqRequest) {
        supportTicketRepository.createTicket(request)
    }
}
