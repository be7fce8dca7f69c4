/*
 * Maps HTTP failures to the app's exception types in two stages. validateResponse checks each
 * status code and throws NetworkException, a path-specific typed exception, or Ktor's
 * ClientRequestException. The handler registered with handleResponseExceptionWithRequest then lets
 * NetworkException through untouched. It turns ClientRequestException into a NetworkException
 * whose message comes from the JSON error body, and wraps any other exception in a
 * NetworkException with no message or code.
 */
package app.network2

import app.network.api.EmailExistException
import app.network.api.InvalidDataException
import app.network.api.NetworkException
import app.network.api.ResponseRanges
import app.network.api.TooManyTriesException
import app.network.api.UserNotFoundException
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpCallValidatorConfig
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.toURI
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object ResponseValidatorPlugin {
    fun install(config: HttpClientConfig<*>) = with(config) {
        HttpResponseValidator(block = ::configureValidator)
    }
}

private fun configureValidator(config: HttpCallValidatorConfig) {
    config.validateResponse { response ->
        val code = response.status.value
        // Branches are tried in order, so a code in more than one range takes the first; a code
        // that matches none passes validation untouched.
        when {
            code in ResponseRanges.redirect() -> {
                throw NetworkException(
                    message = "RedirectResponseException",
                    errorCode = code,
                    cause = RuntimeException("RedirectResponseException")
                )
            }

            code in ResponseRanges.server() -> {
                throw NetworkException(
                    message = "ServerResponseException",
                    errorCode = code,
                    cause = RuntimeException("ServerResponseException")
                )
            }

            code in ResponseRanges.client() -> {
                val important = listOf("forgot", "login", "register", "v2/user/support/ticket")
                // The path loses its leading slash before matching, so "/login/verify" becomes
                // "login/verify" and matches the "login" prefix.
                val path = response.request.url.toURI().path.removePrefix("/")

                if (important.any { path.startsWith(it) }) {
                    // On a listed path, 400, 401, 409 and 429 get their own exception types; any
                    // other client code drops through to the generic throw below.
                    when (code) {
                        400 -> {
                            // A 400 on a forgot path stays a ClientRequestException, so the
                            // handler below can read both the message and the email error from the
                            // body.
                            if (path.startsWith("forgot")) {
                                throw ClientRequestException(response, "ClientRequestException")
                            }
                            throw InvalidDataException(
                                message = "ClientRequestException",
                                errorCode = code,
                                cause = RuntimeException("ClientRequestException")
                            )
                        }

                        409 -> {
                            throw EmailExistException(
                                message = "ClientRequestException",
                                errorCode = code,
                                cause = RuntimeException("ClientRequestException")
                            )
                        }

                        401 -> {
                            throw UserNotFoundException(
                                message = "ClientRequestException",
                                errorCode = code,
                                cause = RuntimeException("ClientRequestException")
                            )
                        }

                        429 -> {
                            throw TooManyTriesException(
                                message = "ClientRequestException",
                                errorCode = code,
                                cause = RuntimeException("ClientRequestException")
                            )
                        }
                    }
                }
                // Reached for client codes on unlisted paths or unlisted codes; the handler below
                // rebuilds this into a NetworkException from the response body.
                throw ClientRequestException(response, "ClientRequestException")
            }

            // Codes of 600 and above become a generic NetworkException.
            code in 600..Int.MAX_VALUE -> {
                throw NetworkException(
                    message = "ResponseException",
                    errorCode = code,
                    cause = RuntimeException("ResponseException")
                )
            }
        }
    }

    config.handleResponseExceptionWithRequest { cause, _ ->
        when (cause) {
            is NetworkException -> Unit
            is ClientRequestException -> {
                try {
                    val jsonString = cause.response.bodyAsText()
                    // If the body cannot be parsed as JSON, the SerializationException is caught
                    // at the end and yields a NetworkException that carries only the status code.
                    val json = Json.parseToJsonElement(jsonString)

                    val msg = try {
                        // Prefers a "message" field over "error"; if the body is not an object or
                        // the chosen field is not a primitive, the conversion throws and msg
                        // becomes null.
                        val toParse = json.jsonObject["message"] ?: json.jsonObject["error"]
                        toParse
                            ?.jsonPrimitive
                            ?.content
                    } catch (e: Exception) {
                        null
                    }

                    val path = cause.response.request.url
                        .toURI()
                        .path.removePrefix("/")

                    // Only forgot paths read error.email[0]; an empty array, a missing field or a
                    // non-object error all leave email null.
                    val email = if (path.startsWith("forgot")) {
                        try {
                            json
                                .jsonObject["error"]
                                ?.jsonObject
                                ?.get("email")
                                ?.jsonArray
                                ?.get(0)
                        } catch (e: Exception) {
                            null
                        }
                    } else null

                    // Without a message, the status description is used; with one, the text is
                    // "msg/email", so {"message":"Bad input"} on a login path gives "Bad
                    // input/null".
                    if (msg == null)
                        throw NetworkException(
                            message = cause.response.status.description,
                            errorCode = cause.response.status.value,
                            cause = cause
                        )
                    else throw NetworkException(
                        message = "$msg/$email",
                        errorCode = cause.response.status.value,
                        cause = cause
                    )
                } catch (e: SerializationException) {
                    // Malformed JSON still surfaces as a NetworkException, keeping the status code
                    // and the original exception but no message.
                    throw NetworkException(
                        message = null,
                        errorCode = cause.response.status.value,
                        cause = cause
                    )
                }
            }

            else -> throw NetworkException(message = null, errorCode = null, cause = cause)
        }
    }
}
