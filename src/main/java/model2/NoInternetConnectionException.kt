package model2

/**
 * Throwable whose message is the given name; toString wraps it as NoInternetConnection.
 */
data class NoInternetConnectionException(
    private val name: String
) : Throwable(name) {
    override fun toString(): String = "NoInternetConnection(name=$name)"
}
