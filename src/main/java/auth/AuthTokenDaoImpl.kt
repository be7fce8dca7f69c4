/*
 * Maps Token to and from the auth_token table through Room's connection API. Every read goes
 * through readToken, which looks only at row id 1. observeToken re-runs that read whenever Room
 * sees auth_token change, getToken runs it once and blocks, and both writes run in a write
 * transaction.
 */
package auth

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Reads and writes the auth_token table; the token row has id 1.
 */
class AuthTokenDaoImpl(
    private val __db: RoomDatabase,
) : AuthTokenDao {

    override fun observeToken(): Flow<Token?> =
        createFlow(__db, false, arrayOf("auth_token")) { _connection -> readToken(_connection) }

    override fun getToken(): Token? =
        performBlocking(__db, true, false) { _connection -> readToken(_connection) }

    /**
     * INSERT OR REPLACE keeps one row per id, so saving Token(1, "b") over Token(1, "a") replaces
     * it and readToken then returns "b".
     */
    override fun saveToken(token: Token) {
        performBlocking(__db, false, true) { _connection ->
            _connection.prepare("INSERT OR REPLACE INTO auth_token (id, token) VALUES (?, ?)").use { _stmt ->
                _stmt.bindLong(1, token.id.toLong())
                _stmt.bindText(2, token.value)
                _stmt.step()
            }
        }
    }

    /**
     * Clears every row, not just id 1, so a following getToken returns null.
     */
    override fun deleteToken() {
        performBlocking(__db, false, true) { _connection ->
            _connection.prepare("DELETE FROM auth_token").use { it.step() }
        }
    }

    private fun readToken(_connection: SQLiteConnection): Token? =
        _connection.prepare("SELECT * FROM auth_token WHERE id = 1").use { _stmt ->
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
            // When there is no row with id 1 the result is null, and AuthFeatureImpl turns that
            // into a state without a token.
            if (_stmt.step()) {
                Token(_stmt.getLong(_columnIndexOfId).toInt(), _stmt.getText(_columnIndexOfToken))
            } else {
                null
            }
        }

    companion object {
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
