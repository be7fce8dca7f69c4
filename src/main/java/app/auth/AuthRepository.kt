/*
 * Sends each authentication call as one JSON POST through the shared AuthSession client and
 * decodes the reply with Ktor's body(). login, register and forgotPassword add the bearer token
 * only while the session's authKey is empty, but logout and checkToken add it whenever a token
 * exists. register and forgotPassword first pass the region through resolveDomain, which may add a
 * website query parameter. The token and key are read from the session each time a request is
 * built.
 */
package app.auth

import app.auth.model.AuthResponse
import app.auth.model.CheckTokenResponse
import app.auth.model.SignUpRequest
import repository.ConfigRepository
import app.network.AuthSession
import app.network.api.BaseResponse
import com.brivofen.globalconfig.utils.Encryptor
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import java.util.Locale

class AuthRepository(
    private val networkClient: AuthSession,
    private val configRepository: ConfigRepository
) {

    suspend fun login(email: String, password: String): BaseResponse<AuthResponse> {
        // Only the result of Md5Hasher.md5 goes into the request map under the password key, not
        // the raw password.
        val hash = Md5Hasher.md5(password)

        val params = mapOf("email" to email, "password" to hash)
        return networkClient.httpClient.post("login") {
            // The bearer token is only sent when no auth key is set
            val token = networkClient.authToken
            if (networkClient.authKey.isEmpty() && token != null) {
                header("Authorization", "Bearer $token")
            }
            contentType(ContentType.Application.Json)
            setBody(params)
        }.body()
    }

    suspend fun register(email: String, region: String): BaseResponse<AuthResponse> {
        // A null host means no website parameter at all; for example, region "de" gives null, so
        // the request carries only the JSON body.
        val siteHost = resolveDomain(region)
        val domainParams = if (siteHost != null) {
            mapOf("website" to siteHost)
        } else {
            null
        }
        // The language comes from the device's default locale, such as "en", not from the region
        // argument.
        val locale = Locale.getDefault().language
        val body = SignUpRequest(email, locale)

        return networkClient.httpClient.post("register") {
            val token = networkClient.authToken
            if (networkClient.authKey.isEmpty() && token != null) {
                header("Authorization", "Bearer $token")
            }
            domainParams?.forEach { (k, v) ->
                parameter(k, v)
            }
            contentType(ContentType.Application.Json)
            setBody<Any>(body)
        }.body()
    }

    /**
     * Builds the same request as register with a different path, and the decoded reply is dropped
     * because the function returns Unit.
     */
    suspend fun forgotPassword(email: String, region: String) {
        val siteHost = resolveDomain(region)
        val domainParams = if (siteHost != null) {
            mapOf("website" to siteHost)
        } else {
            null
        }
        val locale = Locale.getDefault().language
        val body = SignUpRequest(email, locale)

        return networkClient.httpClient.post("forgot") {
            val token = networkClient.authToken
            if (networkClient.authKey.isEmpty() && token != null) {
                header("Authorization", "Bearer $token")
            }
            domainParams?.forEach { (k, v) ->
                parameter(k, v)
            }
            contentType(ContentType.Application.Json)
            setBody<Any>(body)
        }.body()
    }

    suspend fun logout() {
        // Failures are ignored
        runCatching {
            // The body<Unit>() call is also inside runCatching, so an error while reading the
            // reply is swallowed along with network errors.
            networkClient.httpClient.post("logout") {
                val token = networkClient.authToken
                if (token != null) {
                    header("Authorization", "Bearer $token")
                }
                contentType(ContentType.Application.Json)
            }.body<Unit>()
        }
    }

    /**
     * Unlike login, this sends the bearer token even when an auth key is set.
     */
    suspend fun checkToken(): BaseResponse<CheckTokenResponse> {
        return networkClient.httpClient.post("token/check") {
            val token = networkClient.authToken
            if (token != null) {
                header("Authorization", "Bearer $token")
            }
            contentType(ContentType.Application.Json)
        }.body()
    }

    private fun resolveDomain(region: String): String? {
        // The match ignores case, so "SA" and "sa" both select the SA host.
        return if (region.lowercase(Locale.getDefault()) == "sa") {
            Encryptor.fetchHostSiteSa()
        } else if (region.lowercase(Locale.getDefault()) == "ru") {
            // A ruDomain set in ConfigRepository takes priority; for example, "RU" with ruDomain
            // null falls back to fetchHostSiteRu().
            configRepository.ruDomain ?: Encryptor.fetchHostSiteRu()
        } else {
            null
        }
    }

}
