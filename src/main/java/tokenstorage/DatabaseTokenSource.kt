/*
 * Serves the auth token from the database's token DAO, fetched once at construction, as an
 * observable flow or a direct read.
 */
package tokenstorage

import auth.Token
import com.brivofen.persistent.VpnDatabase
import kotlinx.coroutines.flow.Flow
import auth.AuthTokenDao
import app.token.TokenRepository

internal class DatabaseTokenSource(
    private val database: VpnDatabase
) : TokenRepository {
    private val dao: AuthTokenDao = database.authTokenDao()

    override fun observeToken(): Flow<Token?> {
        return dao.observeToken()
    }

    override fun getToken(): Token? {
        return dao.getToken()
    }
}
