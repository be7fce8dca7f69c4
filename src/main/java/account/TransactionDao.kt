/*
 * Declares removal of transactions by product id and a full, non-suspending listing.
 */
package account

import app.entities.TransactionEntity

interface TransactionDao {
    fun deleteByProductId(productId: String)

    fun getAllTransactions(): List<TransactionEntity>
}
