/*
 * Throwable whose message is the given name; toString prints AuthFailed(name=...).
 */
package model2

data class AuthFailedException(
    private val name: String
) : Throwable(name) {
    override fun toString(): String = "AuthFailed(name=$name)"
}
