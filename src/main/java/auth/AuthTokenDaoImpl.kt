package auth

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Reads the auth_token table; the token row has id 1.
 */
class AuthTokenDaoImpl(
    private val __db: RoomDatabase,
) : AuthTokenDao {

    override fun observeToken(): Flow<Token?> =
        createFlow(__db, false, arrayOf("auth_token")) { _connection -> readToken(_connection) }

    override fun getToken(): Token? =
        performBlocking(__db, true, false) { _connection -> readToken(_connection) }

    private fun readToken(_connection: SQLiteConnection): Token? =
        _connection.prepare("SELECT * FROM auth_token WHERE id = 1").use { _stmt ->
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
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
