package app.network.api

/**
 * Status codes of the backend's account answers (login, register, forgot).
 */
object NetworkApi {
    /** The client-error codes: an answer about the e-mail given rather than the connection. */
    fun clientErrorCodes(): Collection<Int> = ResponseRanges.client().toList()
}
