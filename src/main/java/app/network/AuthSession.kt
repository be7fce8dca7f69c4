/*
 * Builds one OkHttp-backed Ktor client for authenticated API calls and exposes the stored
 * credentials that go with it. The client is configured once, at construction, by
 * configureHttpClient. It chains timeout, JSON and default-request setup, then installs the app's
 * logging, status and response-validation plugins. The base URL and user-agent come from
 * RemoteConfig. authToken and authKey are read again on every access: each tries the encrypted
 * store first and falls back to other storage when that value is empty.
 */
package app.network

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.contentnegotiation.ContentNegotiationConfig
import android.app.Application
import app.config2.RemoteConfig
import app.network2.LoggingPlugin
import app.network2.ResponseValidatorPlugin
import app.network2.StatusLogPlugin
import app.network2.UserAgentFormatter
import storage.PreferencesStorage
import encrypted.EncryptedPreferencesStorage
import app.token.TokenRepository
import com.brivofen.globalconfig.utils.Encryptor
import io.ktor.client.request.header
import kotlinx.serialization.json.Json
import io.ktor.serialization.kotlinx.json.json

class AuthSession(
    private val tokenStorage: TokenRepository,
    private val globalConfig: RemoteConfig,
    json: Json,
    private val application: Application,
    private val preferencesStorage: PreferencesStorage,
    private val encryptedPreferencesStorage: EncryptedPreferencesStorage,
) {

    /**
     * This is a getter, not a stored value, so Encryptor builds a new payload each time it is
     * read.
     */
    private val deviceFingerprint: String
        get() =
            Encryptor.createEncryptedPayload(application.applicationContext)

    /**
     * Returns the encrypted-store token when it is non-empty. Otherwise it returns the token
     * repository's value, which is null when the repository holds no token.
     */
    val authToken: String?
        get() =
        encryptedPreferencesStorage.getString("ActivePoolStorageImpl.AUTH_TOKEN")
            .ifEmpty {
                tokenStorage.getToken()?.value
            }

    /**
     * Uses the same fallback order as authToken but is never null. An empty encrypted value falls
     * through to plain preferences, whose default is an empty string, so an empty result means
     * neither store has a key.
     */
    val authKey: String
        get() =
        encryptedPreferencesStorage.getString("ActivePoolStorageImpl.NO_AUTH_TOKEN")
            .ifEmpty {
                preferencesStorage.getString("AuthRepositoryImpl.KEY_PREMIUM_NO_AUTH_TOKEN", "")
            }

    /**
     * The client is created once per AuthSession and reused for every call made through
     * httpClient.
     */
    val httpClient: HttpClient = HttpClient(OkHttp) {
        configureHttpClient(json, this@AuthSession)
    }

    private fun HttpClientConfig<*>.configureHttpClient(json: Json, authSession: AuthSession) {
        install(HttpTimeout) { configureTimeouts() }
        install(ContentNegotiation) { configureJson(json) }
        // Ktor runs this block for every request, so the fingerprint header is recomputed per call
        // rather than fixed at construction.
        defaultRequest { configureDefaultRequest(authSession) }
        LoggingPlugin.install(this)
        StatusLogPlugin.install(this)
        ResponseValidatorPlugin.install(this)
    }

    private fun HttpTimeoutConfig.configureTimeouts() {
        // Ten seconds applies alike to the whole request, to connecting and to socket inactivity.
        requestTimeoutMillis = 10000
        connectTimeoutMillis = 10000
        socketTimeoutMillis = 10000
    }

    private fun ContentNegotiationConfig.configureJson(json: Json) {
        json(json)
    }

    private fun DefaultRequest.DefaultRequestBuilder.configureDefaultRequest(authSession: AuthSession) {
        url(authSession.globalConfig.url)
        url(authSession.globalConfig.url)
        header("Content-Type", "application/json")
        // The user-agent string is built from the versionName in the remote config's build
        // parameters.
        header("user-agent", UserAgentFormatter.buildUserAgent(authSession.globalConfig.buildParams.versionName))
        header("UUID-APP", Encryptor.fetchAppUuid())
        header("FVP-APP", authSession.deviceFingerprint)
    }
}
