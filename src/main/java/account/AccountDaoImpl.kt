/*
 * Room DAO for the single account row. getAccount and loadAccount both read through readAccount:
 * the first wraps it in a Flow that re-runs whenever table account changes, the second runs it
 * once as a suspending read. saveAccount and deleteAccount run as suspending writes on the same
 * RoomDatabase.
 */
package account

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import app.account.data2.AccountDao
import app.account.data2.AccountInsertAdapter
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements AccountDao over table account with the SQL of its annotations; the account row has
 * id 1.
 */
class AccountDaoImpl(
    private val __db: RoomDatabase,
) : AccountDao {
    /**
     * Builds the INSERT statement and binds an Account's fields; its SQL and conflict policy live
     * in AccountInsertAdapter.
     */
    private val __insertAdapterOfAccount: EntityInsertAdapter<Account> = AccountInsertAdapter()

    /**
     * The query re-runs and emits again each time Room marks table account as changed.
     */
    override fun getAccount(): Flow<Account?> =
        createFlow(__db, false, arrayOf("account")) { _connection -> readAccount(_connection) }

    /**
     * Runs as a read-only, one-shot query outside a transaction.
     */
    override suspend fun loadAccount(): Account? =
        performSuspending(__db, true, false) { _connection -> readAccount(_connection) }

    /**
     * Runs as a write inside a transaction.
     */
    override suspend fun saveAccount(account: Account): Unit =
        performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfAccount.insert(_connection, account)
        }

    /**
     * Removes every row, not only id 1, so readAccount returns null afterwards.
     */
    override suspend fun deleteAccount(): Unit =
        performSuspending(__db, false, true) { _connection ->
            _connection.prepare("DELETE FROM account").use { _stmt -> _stmt.step() }
            Unit
        }

    /**
     * Column indexes are looked up by name before stepping, so a missing column throws instead of
     * reading the wrong field. Only the row with id 1 is read. Nullable columns are checked with
     * isNull so that SQL NULL becomes Kotlin null rather than 0 or an empty string.
     */
    private fun readAccount(_connection: SQLiteConnection): Account? =
        _connection.prepare("SELECT * FROM account WHERE id = 1").use { _stmt ->
            val _id = getColumnIndexOrThrow(_stmt, "id")
            val _backendId = getColumnIndexOrThrow(_stmt, "backend_id")
            val _email = getColumnIndexOrThrow(_stmt, "email")
            val _daysLeft = getColumnIndexOrThrow(_stmt, "access_days_left")
            val _type = getColumnIndexOrThrow(_stmt, "access_type")
            val _endsAt = getColumnIndexOrThrow(_stmt, "ends_at")
            val _offerMonth = getColumnIndexOrThrow(_stmt, "subscription_offer_access_month")
            val _gatewayKey = getColumnIndexOrThrow(_stmt, "subscription_gateway_key")
            if (_stmt.step()) {
                Account(
                    id = _stmt.getLong(_id).toInt(),
                    backendId = _stmt.getLong(_backendId),
                    email = _stmt.getText(_email),
                    daysLeft = if (_stmt.isNull(_daysLeft)) null else _stmt.getLong(_daysLeft).toInt(),
                    type = if (_stmt.isNull(_type)) null else _stmt.getText(_type),
                    endsAt = if (_stmt.isNull(_endsAt)) null else _stmt.getLong(_endsAt),
                    subscriptionOfferAccessMonth =
                        if (_stmt.isNull(_offerMonth)) null else _stmt.getLong(_offerMonth).toInt(),
                    subscriptionGatewayKey = if (_stmt.isNull(_gatewayKey)) null else _stmt.getText(_gatewayKey),
                )
            } else {
                // No row with id 1, as before the first save or after deleteAccount.
                null
            }
        }

    companion object {
        /**
         * No type converters are needed: every column maps directly to Long, Int or String.
         */
        fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
