package faq

import faq.mapper.FaqMapper
import faq.model.FaqQuery

class FaqInteractor(
    private val faqRepository: FaqRepository
) {
    /**
     * Maps the query to a ticket request and suspends until the repository has sent it.
     */
    suspend fun fetchFaq(faqQuery: FaqQuery) {
        faqRepository.sendTicket(FaqMapper.toTicketRequest(faqQuery = faqQuery))
    }
}
