package mappers

import account.Account
import api.AccountResponse

object AccountMapper {

    /** The stored row always has id 1, the one row AccountDao reads. */
    fun fromResponse(response: AccountResponse?): Account? = response?.let {
        Account(
            id = 1,
            backendId = it.id,
            email = it.email,
            daysLeft = it.accessDaysLeft,
            type = it.accessType,
            endsAt = it.endsAt,
            subscriptionOfferAccessMonth = it.subscriptionOfferAccessMonth,
            subscriptionGatewayKey = it.subscriptionGatewayKey,
        )
    }
}
