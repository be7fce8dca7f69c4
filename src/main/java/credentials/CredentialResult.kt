/*
 * Models the four outcomes of a credential lookup; only Success carries username and password.
 */
package credentials

sealed interface CredentialResult {

    data class Success(val username: String, val password: String) : CredentialResult
    data object NoCredentials : CredentialResult
    data object Failure : CredentialResult
    data object Cancelled : CredentialResult
}
