/*
 * Declares the Room DAO for app_exceptions: an observable list of all rows, an insert that
 * replaces on conflict, and deletes of every row or of one by id.
 */
package data.exceptions

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import data.entity.AppException
import kotlinx.coroutines.flow.Flow

@Dao
interface RalleVelDao {

    @Query("SELECT * FROM app_exceptions")
    fun getAllExceptions(): Flow<List<AppException>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entity: AppException)

    @Query("DELETE FROM app_exceptions")
    suspend fun deleteAll()

    @Query("DELETE FROM app_exceptions WHERE id = :id")
    suspend fun deleteById(id: String)
}
