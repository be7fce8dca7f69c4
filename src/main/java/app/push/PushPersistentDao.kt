/*
 * Room data-access implementation for the push_persistent table. Writes run through
 * performSuspending as non-read-only work in a transaction. Insert uses INSERT OR REPLACE, so a
 * row with an existing id is overwritten. get returns a flow that re-runs a single-row query
 * whenever the push_persistent table changes, and emits null when the table is empty.
 */
package app.push

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import push.persistent.PushPersistent

@Suppress("UNCHECKED_CAST")
class PushPersistentDao(
  private val __db: RoomDatabase,
) : push.PushPersistentDao {
  /**
   * One adapter instance is kept and reused for every insert.
   */
  private val __insertAdapterOfPushPersistent: EntityInsertAdapter<PushPersistent> = PushPersistentInsertAdapter()

  public override suspend fun deleteAll() {
    // The arguments mark this as a write (not read-only) that runs inside a transaction.
    performSuspending(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM push_persistent"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
      Unit
    }
  }

  public override suspend fun insert(token: PushPersistent) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfPushPersistent.insert(_connection, token)
    }
  }

  public override fun get(): Flow<PushPersistent?> {
    // LIMIT 1 reads only one row; with no ORDER BY, which row that is when several exist is left
    // to SQLite.
    val _sql: String = "SELECT * FROM push_persistent LIMIT 1"
    // Registers push_persistent as the observed table, so the query runs again after inserts or
    // deletes on it.
    return createFlow(__db, false, arrayOf("push_persistent")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
          // Throws if a column is absent from the result, so a schema mismatch fails at read time.
          val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
          val _columnIndexOfActiveToken: Int = getColumnIndexOrThrow(_stmt, "active_token")
          val _columnIndexOfLocale: Int = getColumnIndexOrThrow(_stmt, "locale")
          val _columnIndexOfGeo: Int = getColumnIndexOrThrow(_stmt, "geo")
          val _result: PushPersistent?
          if (_stmt.step()) {
            val _tmpId: Int
            // The id is read as a 64-bit value and truncated to Int.
            _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
            val _tmpActiveToken: String?
            if (_stmt.isNull(_columnIndexOfActiveToken)) {
              _tmpActiveToken = null
            } else {
              _tmpActiveToken = _stmt.getText(_columnIndexOfActiveToken)
            }
            val _tmpLocale: String
            _tmpLocale = _stmt.getText(_columnIndexOfLocale)
            val _tmpGeo: String
            _tmpGeo = _stmt.getText(_columnIndexOfGeo)
            _result = PushPersistent(_tmpId,_tmpActiveToken,_tmpLocale,_tmpGeo)
          } else {
            _result = null
          }
          _result
      } finally {
        _stmt.close()
      }
    }
  }

  private class PushPersistentInsertAdapter : EntityInsertAdapter<PushPersistent>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `push_persistent` (`id`,`active_token`,`locale`,`geo`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: PushPersistent) {
      // Bind indices are 1-based and follow the column order in createQuery.
      statement.bindLong(1, entity.id.toLong())
      val _tmpActiveToken: String? = entity.activeToken
      if (_tmpActiveToken == null) {
        statement.bindNull(2)
      } else {
        statement.bindText(2, _tmpActiveToken)
      }
      statement.bindText(3, entity.locale)
      statement.bindText(4, entity.geo)
    }
  }

  public companion object {
    /**
     * An empty list means the entity needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
