/*
 * Wraps Android's Credential Manager to read and save username and password pairs, mapping its
 * responses and exceptions onto sealed result types. initialize must run first, because it fills
 * the nullable manager field that both other calls read. Before that, each call returns Failure
 * without reaching the platform. getCredential yields CredentialResult and createCredential yields
 * CreateResult.
 */
package credentials

import android.content.Context
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException

class CredentialStore {

    private var credentialManager: CredentialManager? = null

    suspend fun initialize(context: Context) {
        credentialManager = CredentialManager.create(context)
    }

    suspend fun getCredential(context: Context): CredentialResult = try {
        val credentialManager = credentialManager ?: return CredentialResult.Failure
        val getPasswordOption = GetPasswordOption()
        // Positional arguments: the single password option, no origin, no identity-document UI, no
        // branding component, and true to prefer only immediately available credentials.
        val getCredentialRequest = GetCredentialRequest(
            listOf(getPasswordOption),
            null,
            false,
            null,
            true
        )

        val getCredentialResponse = credentialManager.getCredential(
            context = context,
            request = getCredentialRequest
        )

        // A credential of any other type also counts as Failure, since only PasswordCredential
        // supplies an id and password.
        val credential = getCredentialResponse.credential as? PasswordCredential ?: return CredentialResult.Failure

        CredentialResult.Success(
            username = credential.id,
            password = credential.password
        )

    } catch (e: GetCredentialCancellationException) {
        // Cancellation is caught before GetCredentialException, its supertype, so it reports
        // Cancelled rather than Failure.
        e.printStackTrace()

        CredentialResult.Cancelled
    } catch (e: NoCredentialException) {
        // Also a GetCredentialException subtype, caught early so an empty store is told apart from
        // a real error.
        e.printStackTrace()

        CredentialResult.NoCredentials
    } catch (e: GetCredentialException) {
        e.printStackTrace()

        CredentialResult.Failure
    }

    suspend fun createCredential(
        username: String,
        password: String,
        context: Context
    ): CreateResult {
        return try {
            // Without an initialized manager nothing is saved, so the call reports Failure.
            val credentialManager = credentialManager ?: return CreateResult.Failure
            val createPasswordRequest = CreatePasswordRequest(
                id = username,
                password = password,
                origin = null,
                preferImmediatelyAvailableCredentials = true,
                isAutoSelectAllowed = true,
            )

            credentialManager.createCredential(
                context = context,
                request = createPasswordRequest
            )

            // Success echoes the username passed in, and the platform's response is ignored.
            CreateResult.Success(username)
        } catch (e: CreateCredentialCancellationException) {
            // Caught ahead of its supertype CreateCredentialException so a user dismissal maps to
            // Cancelled.
            e.printStackTrace()

            CreateResult.Cancelled
        } catch (e: CreateCredentialException) {
            e.printStackTrace()

            CreateResult.Failure
        }
    }
}
