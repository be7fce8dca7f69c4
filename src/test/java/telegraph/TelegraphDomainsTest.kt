package telegraph

import app.config2.RemoteConfig
import kotlinx.serialization.json.Json
import network.client.entity.TelegraphResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import telegraph2.TelegraphDomains
import testing.AppTest
import java.net.URL

/**
 * The telegraph client reaches its page only over https on the default port, which the plain-HTTP local backend
 * cannot serve; the test reads the backend's page itself and opens it as TelegraphFeatureImpl.fetchDomains does.
 */
class TelegraphDomainsTest : AppTest() {
    @Test
    fun thePageSealedWithTheAppsKeyOpensToTheThreeDomainsAndAPageWithoutIvFails() {
        val remoteConfig = resolve<RemoteConfig>()
        val json = resolve<Json>()
        val page = json.decodeFromString<TelegraphResponse>(URL(backend.url + "telegraph").readText())

        val url = backend.url
        assertEquals(TelegraphDomains(domainApi = url, domainCdn = url, domainGapi = url), page.requireDomain(remoteConfig.creepyUrl))

        val unsealed = TelegraphResponse(TelegraphResponse.Result(listOf(TelegraphResponse.Item(listOf(
            android.util.Base64.encodeToString("""{"data":"AAAA"}""".toByteArray(), android.util.Base64.NO_WRAP),
        )))))
        val failure = assertThrows(RuntimeException::class.java) { unsealed.requireDomain(remoteConfig.creepyUrl) }
        assertEquals("telegraph returns null", failure.message)
    }
}
