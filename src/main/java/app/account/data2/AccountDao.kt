/*
 * Room access to the one account row: both reads fetch id 1, either as a Flow or as a one-shot
 * suspend load; saves replace on key conflict, and delete empties the table.
 */
package app.account.data2

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import account.Account
import kotlinx.coroutines.flow.Flow

@Dao
interface AccountDao {
    @Query("SELECT * FROM account WHERE id = 1")
    fun getAccount(): Flow<Account?>

    @Query("SELECT * FROM account WHERE id = 1")
    suspend fun loadAccount(): Account?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveAccount(account: Account)

    @Query("DELETE FROM account")
    suspend fun deleteAccount()
}
