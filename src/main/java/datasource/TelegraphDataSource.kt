/*
 * Passes calls straight to TelegraphNetworkClient: it fetches the page and checks an API or geo
 * domain, returning each nullable result as the client gives it.
 */
package datasource

import app.network.TelegraphNetworkClient
import network.client.entity.TelegraphResponse

class TelegraphDataSource(private val telegraphNetworkClient: TelegraphNetworkClient) {
    suspend fun getPage(): TelegraphResponse? = telegraphNetworkClient.getPage()

    suspend fun verifyApiDomain(domain: String): String? = telegraphNetworkClient.verifyApiDomain(domain)

    suspend fun verifyGeoDomain(domain: String): String? = telegraphNetworkClient.verifyGeoDomain(domain)
}
