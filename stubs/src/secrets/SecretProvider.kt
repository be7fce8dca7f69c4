// Stand-in for the app's hidden SecretProvider (the source of Encryptor's fallback key), which is
// not part of the sources. Like the native config library's stand-in it returns no real value,
// only a placeholder that names itself.
package secrets

object SecretProvider {
    fun getSecret(): String = "SecretProvider.getSecret"
}
