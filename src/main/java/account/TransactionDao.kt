package account

import app.entities.TransactionEntity

interface TransactionDao {
    fun deleteByProductId(transactionId: String)

    fun getAllTransactions(): List<TransactionEntity>
}
