/*
 * Holds a user account's fields; premium counts as active only with a non-empty email, known
 * daysLeft and endsAt, and type "premium".
 */
package account

import java.util.Date

data class Account(
    val id: Int,
    val backendId: Long,
    val email: String,
    val daysLeft: Int?,
    val type: String?,
    val endsAt: Long?,
    val subscriptionOfferAccessMonth: Int?,
    val subscriptionGatewayKey: String?
) {
    fun isEmailEmpty(): Boolean {
        return email.isEmpty()
    }

    fun hasActivePremium(): Boolean {
        if (isEmailEmpty() || daysLeft == null || endsAt == null || type != "premium") {
            return false
        }
        // Zero or negative remaining milliseconds means expired.
        return (endsAt - Date().time) > 0
    }
}
