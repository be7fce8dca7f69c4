/*
 * Describes a subscription offer and converts subscription ids to product codes, and codes to
 * period names.
 */
package payment

data class SubscriptionData(val currency: String?, val period: Int, val price: Double?, val profitPrice: Double, val isRecurring: Boolean, val id: String, val titleType: String) {


    companion object {

        /**
         * Maps a known subscription id to its product code, e.g. "subscription_month_1_v2" gives
         * "9"; any other id is returned unchanged.
         */
        fun toProductCode(subscriptionId: String): String {
            return when (subscriptionId) {
                "subscription_week_1_v2" -> "105"
                "subscription_month_1_v2" -> "9"
                "subscription_month_6_v2" -> "10"
                "subscription_year_1_v2" -> "11"
                else -> return subscriptionId
            }
        }

        /**
         * Matches product codes such as "3" rather than ids; unmatched input yields "none".
         */
        fun toPeriodName(subscriptionId: String): String {
            return when (subscriptionId) {
                "1" -> "1_month"
                "3" -> "1_year"
                "35" -> "3_years"
                else -> "none"
            }
        }
    }
}
