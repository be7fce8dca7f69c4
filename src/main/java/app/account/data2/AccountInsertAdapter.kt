/*
 * Binds an Account into Room's insert-or-replace statement for the account table. Each property
 * maps to one of eight positional parameters, and SQL NULL is bound for every nullable property
 * that is null.
 */
package app.account.data2

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import account.Account

public class AccountInsertAdapter() : EntityInsertAdapter<Account>() {
  protected override fun createQuery(): String =
      "INSERT OR REPLACE INTO `account` (`id`,`backend_id`,`email`,`access_days_left`,`access_type`,`ends_at`,`subscription_offer_access_month`,`subscription_gateway_key`) VALUES (?,?,?,?,?,?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: Account): Unit {
    // Parameter indexes start at 1 and must follow the column order in createQuery; id is widened
    // from Int to Long because integers are bound as Long.
    statement.bindLong(1, entity.id.toLong())
    statement.bindLong(2, entity.backendId)
    statement.bindText(3, entity.email)
    val accessDaysLeft: Int? = entity.daysLeft
    if (accessDaysLeft == null) {
      statement.bindNull(4)
    } else {
      statement.bindLong(4, accessDaysLeft.toLong())
    }
    val accessType: String? = entity.type
    if (accessType == null) {
      statement.bindNull(5)
    } else {
      statement.bindText(5, accessType)
    }
    val endsAt: Long? = entity.endsAt
    if (endsAt == null) {
      statement.bindNull(6)
    } else {
      statement.bindLong(6, endsAt)
    }
    val subscriptionOfferAccessMonth: Int? = entity.subscriptionOfferAccessMonth
    if (subscriptionOfferAccessMonth == null) {
      statement.bindNull(7)
    } else {
      statement.bindLong(7, subscriptionOfferAccessMonth.toLong())
    }
    val subscriptionGatewayKey: String? = entity.subscriptionGatewayKey
    if (subscriptionGatewayKey == null) {
      statement.bindNull(8)
      // Returning here skips the bindText below, so parameter 8 stays NULL instead of holding
      // text.
      return
    }
    statement.bindText(8, subscriptionGatewayKey)
  }
}
