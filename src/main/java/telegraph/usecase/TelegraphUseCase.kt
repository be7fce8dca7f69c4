/*
 * Forwards each Telegraph call unchanged to the injected repository and returns its Result or
 * token as is, adding no logic of its own.
 */
package telegraph.usecase

import network.client.entity.TelegraphResponse as TgResponse

class TelegraphUseCase(
    private val telegraphRepository: TelegraphRepository
) {

    suspend fun getTelegraphAccount(): Result<TgResponse> {
        return telegraphRepository.getAccount()
    }

    suspend fun getTelegraphPage(path: String): Result<TgResponse> {
        return telegraphRepository.getPage(path)
    }

    /**
     * This is the only call here that does not suspend, so it can run outside a coroutine.
     */
    fun getTelegraphToken(key: String): String {
        return telegraphRepository.getToken(key)
    }

    suspend fun createTelegraphPage(path: String): Result<TgResponse> {
        return telegraphRepository.createPage(path)
    }

}
