package account.ui

data class AccountUiEntity(
    val id: Int, val backendId: Long, val email: String, val daysLeft: Int?, val type: String?,
    val endsAt: Long?, val subscriptionOfferAccessMonth: Int?, val subscriptionGatewayKey: String?
) {
    /**
     * Any non-empty string containing "@" passes, so "a@" counts as valid.
     */
    val isEmailInvalid get() = email.isEmpty() || !email.contains("@")

    // Subscription was bought through an app store rather than directly
    fun isPlatformStore() = subscriptionGatewayKey == "play" || subscriptionGatewayKey == "amazon" || subscriptionGatewayKey == "huawei"
}
