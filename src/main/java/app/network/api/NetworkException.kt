package app.network.api

/**
 * A failed backend call: the HTTP status in [code] (null when no response was read) and the
 * underlying failure as the cause.
 */
class NetworkException(
    message: String?,
    errorCode: Int?,
    cause: Throwable?,
) : Exception(message, cause) {
    val code: Int? = errorCode
}

/** 400 on login, register or a support ticket. */
class InvalidDataException(message: String?, val errorCode: Int?, cause: Throwable?) : Exception(message, cause)

/** 409 on register: the e-mail already has an account. */
class EmailExistException(message: String?, val errorCode: Int?, cause: Throwable?) : Exception(message, cause)

/** 401 on login. */
class UserNotFoundException(message: String?, val errorCode: Int?, cause: Throwable?) : Exception(message, cause)

/** 429 on login. */
class TooManyTriesException(message: String?, val errorCode: Int?, cause: Throwable?) : Exception(message, cause)
