package model2

/**
 * Throwable carrying a name; its toString label differs from the class name.
 */
data class UnavailableProtocolsException(
    private val name: String
) : Throwable(name) {
    override fun toString(): String = "UnavailableConnectWithEachProtocol(name=$name)"
}
