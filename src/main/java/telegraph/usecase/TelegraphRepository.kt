package telegraph.usecase

import network.client.entity.TelegraphResponse as TgResponse

/**
 * The Telegraph account and page calls that TelegraphUseCase hands on unchanged.
 */
interface TelegraphRepository {
    suspend fun getAccount(): Result<TgResponse>

    suspend fun getPage(path: String): Result<TgResponse>

    fun getToken(key: String): String

    suspend fun createPage(path: String): Result<TgResponse>
}
