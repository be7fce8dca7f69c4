package faq

import faq.mapper.FaqMapper
import faq.model.FaqQuery

class FaqInteractor(
    private val faqRepository: FaqRepository
) {
    /**
     * Maps the query to a ticket request and suspends until the repository fetch returns.
     */
    suspend fun fetchFaq(faqQuery: FaqQuery) {
        faqRepository.fetch(FaqMapper.toTicketRequest(faqQuery = faqQuery))
    }
}
