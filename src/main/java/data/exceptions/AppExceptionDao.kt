/*
 * Stores and reads AppException rows in the app_exceptions table through the given RoomDatabase,
 * with each method running the same SQL as its annotation on RalleVelDao. Inserts and deletes are
 * suspending calls wrapped in performSuspending. getAllExceptions returns a Flow from createFlow
 * that watches app_exceptions, so its query reruns after writes to that table. Every statement
 * prepared here is closed in a finally block, even when stepping throws.
 */
package data.exceptions

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import data.entity.AppException
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements RalleVelDao; each method runs the same SQL as the matching annotation on the
 * interface.
 */
class AppExceptionDao(private val __db: RoomDatabase) : RalleVelDao {
  /**
   * Built once per DAO and reused for every insert call.
   */
  private val __insertAdapterOfAppException: EntityInsertAdapter<AppException> =
      ExceptionInsertAdapter()

  /**
   * The adapter binds the entity's three fields and runs INSERT OR REPLACE, so a conflicting row
   * is overwritten rather than raising an error.
   */
  public override suspend fun insert(appException: AppException): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfAppException.insert(_connection, appException)
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM app_exceptions")
    try {
      // A DELETE returns no rows, so a single step executes it.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteById(id: String): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM app_exceptions WHERE id = ?")
    try {
      var _argIndex: Int = 1
      // SQLite parameters are 1-based, so the id fills the only placeholder; an unknown id deletes
      // nothing.
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The table-name array is what the flow watches for invalidation.
   */
  public override fun getAllExceptions(): Flow<List<AppException>> = createFlow(__db, false,
      arrayOf("app_exceptions")) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare("SELECT * FROM app_exceptions")
    try {
      // Column indices are looked up once before the loop and throw if the result lacks that
      // column.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _result: MutableList<AppException> = mutableListOf()
      // step returns true once per row, so an empty table yields an empty list.
      while (_stmt.step()) {
        val _item: AppException
        val _tmpId: String
        _tmpId = _stmt.getText(_columnIndexOfId)
        val _tmpIcon: ByteArray
        _tmpIcon = _stmt.getBlob(_columnIndexOfIcon)
        val _tmpName: String
        _tmpName = _stmt.getText(_columnIndexOfName)
        _item = AppException(_tmpId,_tmpIcon,_tmpName)
        _result.add(_item)
      }
      // The list is the lambda's value, which the flow emits.
      _result
    } finally {
      _stmt.close()
    }
  }

  private class ExceptionInsertAdapter : EntityInsertAdapter<AppException>() {
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `app_exceptions` (`id`,`icon`,`name`) VALUES (?,?,?)"

    /**
     * Binding positions 1 to 3 must match the column order in createQuery.
     */
    protected override fun bind(statement: SQLiteStatement, entity: AppException) {
      statement.bindText(1, entity.id)
      statement.bindBlob(2, entity.icon)
      statement.bindText(3, entity.name)
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
