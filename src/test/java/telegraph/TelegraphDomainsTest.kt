package telegraph

import app.config2.RemoteConfig
import app.signup.SignUpEvent
import app.signup.SignUpViewModel
import network.client.entity.TelegraphResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import app.servers.ui.ServersViewModel
import host.LocalHost
import testing.AppTest
import testing.await
import java.io.File
import java.util.TimeZone
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * The telegraph client asks its hosts only over https on the default port: there the backend answers with a
 * certificate for 127.0.0.1 made by the JDK's keytool, which the test JVM trusts while the test runs.
 */
class TelegraphDomainsTest : AppTest() {
    // Base URLs that answer nothing, as the app's settings name them: it reaches the backend only through the
    // telegraph domains.
    override val baseUrl = "http://127.0.0.1:9/"

    private fun tlsKeyStore(): File {
        val file = File.createTempFile("local-tls", ".p12").apply { delete() }
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val made = ProcessBuilder(
            keytool, "-genkeypair", "-alias", "local", "-keyalg", "RSA", "-keysize", "2048", "-validity", "1",
            "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", file.path,
            "-storepass", PASSWORD,
        ).inheritIO().start().waitFor()
        check(made == 0) { "keytool failed" }
        return file
    }

    @Test
    fun signUpInAMoscowTimeZoneMovesTheBaseUrlsToTheVerifiedTelegraphDomains() {
        val store = tlsKeyStore()
        val keys = KeyManagerFactory.getInstance("SunX509").apply {
            init(KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, PASSWORD.toCharArray()) } }, PASSWORD.toCharArray())
        }
        val tls = backend.serveTls(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }, 443)
        val trust = mapOf("javax.net.ssl.trustStore" to store.path, "javax.net.ssl.trustStorePassword" to PASSWORD, "javax.net.ssl.trustStoreType" to "PKCS12")
        trust.forEach { (name, value) -> System.setProperty(name, value) }
        val zone = TimeZone.getDefault()
        try {
            // The phone is in Moscow; the app notes its time zone when the user opens the server list.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"))
            resolve<ServersViewModel>()
            LocalHost.settle(1)
            val config = resolve<RemoteConfig>()
            assertEquals(baseUrl, config.url)
            val vm = resolve<SignUpViewModel>()
            vm.handleEvent(SignUpEvent.OnEmailTextChanged("ru@example.com"))
            vm.handleEvent(SignUpEvent.OnSignUpClick)

            await("signed up", seconds = 20) { vm.uiState.value.user.signUpSuccessSheetVisibility }
            assertEquals(List(3) { backend.url }, listOf(config.url, config.gapiUrl, config.cdnUrl))
        } finally {
            TimeZone.setDefault(zone)
            tls.stop(0)
            trust.keys.forEach(System::clearProperty)
        }
    }

    @Test
    fun aPageWhoseDomainsAreNotSealedIsRefused() {
        val unsealed = TelegraphResponse(TelegraphResponse.Result(listOf(TelegraphResponse.Item(listOf(
            android.util.Base64.encodeToString("""{"data":"AAAA"}""".toByteArray(), android.util.Base64.NO_WRAP),
        )))))
        val failure = assertThrows(RuntimeException::class.java) { unsealed.requireDomain(resolve<RemoteConfig>().creepyUrl) }
        assertEquals("telegraph returns null", failure.message)
    }

    private companion object {
        const val PASSWORD = "local-tls"
    }
}
