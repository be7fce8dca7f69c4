/*
 * Reads and writes rows of the transactions table through a RoomDatabase. An insert adapter maps
 * each TransactionEntity field to one of seven bound parameters. Nullable fields are bound as SQL
 * NULL, and the recurring Boolean is stored as an integer. getAllTransactions reverses that
 * mapping column by column. deleteByProductId and getAllTransactions each run synchronously
 * through performBlocking, so callers wait until the database work ends. Apart from the insert
 * adapter, the only state is the database handle given to the constructor.
 */
package app.transactions

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import account.TransactionDao
import app.entities.TransactionEntity
import kotlin.reflect.KClass

class TransactionDaoImpl(
    private val __db: RoomDatabase
) : TransactionDao {
    /**
     * Binds a TransactionEntity to the statement below. With INSERT OR REPLACE, a row that clashes
     * with an existing row on a unique constraint replaces that row instead of failing.
     */
    private val __insertAdapterOfTransactionEntity: EntityInsertAdapter<TransactionEntity> =
        object : EntityInsertAdapter<TransactionEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `transactions` (`product_id`,`user_id`,`token`,`gateway`,`currency`,`recurring`,`is_trial`) VALUES (?,?,?,?,?,?,?)"

            // Parameter positions 1 to 7 follow the column list in createQuery, so adding or
            // reordering a column means changing both together.
            protected override fun bind(statement: SQLiteStatement, entity: TransactionEntity) {
                statement.bindText(1, entity.productId)
                // userId through currency are nullable. A null binds SQL NULL rather than text.
                val _tmpUserId: String? = entity.userId
                if (_tmpUserId == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindText(2, _tmpUserId)
                }
                val _tmpToken: String? = entity.token
                if (_tmpToken == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpToken)
                }
                val _tmpGateway: String? = entity.gateway
                if (_tmpGateway == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpGateway)
                }
                val _tmpCurrency: String? = entity.currency
                if (_tmpCurrency == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpCurrency)
                }
                // recurring is stored as an integer: true becomes 1, false becomes 0 and null
                // stays NULL, so the column has three states.
                val _tmp: Int?
                val _tmpIsRecurring: Boolean? = entity.isRecurring
                if (_tmpIsRecurring == null) {
                    _tmp = null
                } else {
                    _tmp = if (_tmpIsRecurring) 1 else 0
                }
                if (_tmp == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindLong(6, _tmp.toLong())
                }
                // is_trial is kept as text and is not converted to a number.
                val _tmpIsTrial: String? = entity.isTrial
                if (_tmpIsTrial == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpIsTrial)
                }
            }
        }

    /**
     * Deletes every row whose product_id equals the argument. When no row matches, nothing
     * changes.
     */
    override fun deleteByProductId(productId: String) {
        // The flags ask performBlocking for a writable connection inside a transaction.
        return performBlocking(this.__db, false, true) { _connection ->
            val _sql: String = "DELETE FROM transactions where product_id == ?"
            // use closes the prepared statement even if binding or stepping throws.
            _connection.prepare(_sql).use { _stmt ->
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, productId)
                // One step runs the DELETE, which returns no rows.
                _stmt.step()
            }
        }
    }

    /**
     * Returns all rows as entities in the order SQLite yields them, which a SELECT without ORDER
     * BY does not fix. An empty table gives an empty list.
     */
    override fun getAllTransactions(): List<TransactionEntity> {
        val _sql: String = "SELECT * FROM transactions"
        // The flags ask for read-only access outside a transaction.
        return performBlocking(this.__db, true, false) { _connection ->
            _connection.prepare(_sql).use { _stmt ->
                val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "product_id")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "user_id")
                val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
                val _columnIndexOfGateway: Int = getColumnIndexOrThrow(_stmt, "gateway")
                val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
                val _columnIndexOfIsRecurring: Int = getColumnIndexOrThrow(_stmt, "recurring")
                val _columnIndexOfIsTrial: Int = getColumnIndexOrThrow(_stmt, "is_trial")
                val _result: MutableList<TransactionEntity> = mutableListOf<TransactionEntity>()
                // step returns true while a row is available and false after the last one.
                while (_stmt.step()) {
                    val _item: TransactionEntity
                    val _tmpProductId: String
                    _tmpProductId = _stmt.getText(_columnIndexOfProductId)
                    val _tmpUserId: String?
                    if (_stmt.isNull(_columnIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                    }
                    val _tmpToken: String?
                    if (_stmt.isNull(_columnIndexOfToken)) {
                        _tmpToken = null
                    } else {
                        _tmpToken = _stmt.getText(_columnIndexOfToken)
                    }
                    val _tmpGateway: String?
                    if (_stmt.isNull(_columnIndexOfGateway)) {
                        _tmpGateway = null
                    } else {
                        _tmpGateway = _stmt.getText(_columnIndexOfGateway)
                    }
                    val _tmpCurrency: String?
                    if (_stmt.isNull(_columnIndexOfCurrency)) {
                        _tmpCurrency = null
                    } else {
                        _tmpCurrency = _stmt.getText(_columnIndexOfCurrency)
                    }
                    val _tmpIsRecurring: Boolean?
                    val _tmp: Int?
                    if (_stmt.isNull(_columnIndexOfIsRecurring)) {
                        _tmp = null
                    } else {
                        val _tmpInt: Long
                        _tmpInt = _stmt.getLong(_columnIndexOfIsRecurring)
                        _tmp = _tmpInt.toInt()
                    }
                    if (_tmp == null) {
                        _tmpIsRecurring = null
                    } else {
                        _tmpIsRecurring = _tmp != 0
                    }
                    val _tmpIsTrial: String?
                    if (_stmt.isNull(_columnIndexOfIsTrial)) {
                        _tmpIsTrial = null
                    } else {
                        _tmpIsTrial = _stmt.getText(_columnIndexOfIsTrial)
                    }
                    _item =
                        TransactionEntity(
                            productId = _tmpProductId,
                            userId = _tmpUserId,
                            token = _tmpToken,
                            gateway = _tmpGateway,
                            currency = _tmpCurrency,
                            isRecurring = _tmpIsRecurring,
                            isTrial = _tmpIsTrial,
                        )
                    _result.add(_item)
                }
                // The list is the value of the use block, and so the value performBlocking
                // returns.
                _result
            }
        }
    }

    companion object {
        /**
         * The list is empty because the only non-text field, recurring, is converted inline in
         * bind and in getAllTransactions.
         */
        fun getRequiredConverters(): List<KClass<*>> = listOf()
    }
}
