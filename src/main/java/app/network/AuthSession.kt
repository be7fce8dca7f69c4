package app.network

import Qb.HttpClient
import Qb.HttpClientConfig
import Xb.DefaultRequest
import Xb.HttpTimeout
import Xb.HttpTimeoutConfig
import Xb.defaultRequest
import app.error.ContentNegotiation
import app.error.ContentNegotiationConfig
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
import fc.header
import kotlinx.serialization.json.Json
import app.network.json.json

class AuthSession(
    private val tokenStorage: TokenRepository,
    private val globalConfig: RemoteConfig,
    json: Json,
    private val application: Application,
    private val preferencesStorage: PreferencesStorage,
    private val encryptedPreferencesStorage: EncryptedPreferencesStorage,
) {

    /**
     * A getter, so the fingerprint is computed again on every read rather than stored.
     */
    private val deviceFingerprint: String
        get() =
            Encryptor.deviceFingerprint(application.applicationContext)

    /**
     * Encrypted storage wins; only an empty string there falls back to the token repository, which
     * may itself give null.
     */
    fun getAuthToken(): String? =
        encryptedPreferencesStorage.getString("ActivePoolStorageImpl.AUTH_TOKEN")
            .ifEmpty {
                tokenStorage.getToken()?.value
            }

    /**
     * Same order as the auth token, but the fallback defaults to an empty string.
     */
    fun getNoAuthToken(): String? =
        encryptedPreferencesStorage.getString("ActivePoolStorageImpl.NO_AUTH_TOKEN")
            .ifEmpty {
                preferencesStorage.getString("AuthRepositoryImpl.KEY_PREMIUM_NO_AUTH_TOKEN", "")
            }

    /**
     * Public, so callers send through this client with the auth headers below.
     */
    val httpClient: HttpClient = HttpClient(Ub.a_2.a) {
        configureHttpClient(json, this@AuthSession)
    }

    private fun HttpClientConfig<*>.configureHttpClient(json: Json, authSession: AuthSession) {
        install(HttpTimeout) { configureTimeouts() }
        install(ContentNegotiation) { configureJson(json) }
        defaultRequest { configureDefaultRequest(authSession) }
        LoggingPlugin.install(this)
        StatusLogPlugin.install(this)
        ResponseValidatorPlugin.install(this)
    }

    private fun HttpTimeoutConfig.configureTimeouts() {
        f(10000)
        e(10000)
        g(10000)
    }

    private fun ContentNegotiationConfig.configureJson(json: Json) {
        // No ContentType.Any here, unlike GeolocationService.
        json(json)
    }

    private fun DefaultRequest.DefaultRequestBuilder.configureDefaultRequest(authSession: AuthSession) {
        this.d(authSession.globalConfig.url)
        this.e(authSession.globalConfig.url)
        header("Content-Type", "application/json")
        header("user-agent", UserAgentFormatter.buildUserAgent(authSession.globalConfig.buildParams.appVersion))
        // Every request carries both headers; FVP-APP reads deviceFingerprint, so the fingerprint
        // is recomputed whenever this block runs.
        header("UUID-APP", Encryptor.uuid())
        header("FVP-APP", authSession.deviceFingerprint)
    }
}
