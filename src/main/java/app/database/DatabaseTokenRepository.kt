/*
 * Exposes stored auth tokens through TokenRepository by passing each call straight to the DAO
 * taken from the VPN database once, at construction.
 */
package app.database

import app.token.AuthTokenDao
import app.token.Token
import app.token.TokenRepository
import com.brivofen.persistent.VpnDatabase
import kotlinx.coroutines.flow.Flow

class DatabaseTokenRepository(private val database: VpnDatabase) : TokenRepository {

    private val authTokenDao: AuthTokenDao = database.authTokenDao()

    override fun observeSession(): Flow<Token?> {
        return authTokenDao.observeSession()
    }

    override fun getToken(): Token? {
        return authTokenDao.getToken()
    }
}
