package app.params

import kotlinx.serialization.Serializable

/**
 * Privacy signals sent with every bid; unset (null) fields are left to the ad server.
 */
@Serializable
data class PrivacyParams(
    val coppa: Boolean = false,
    val underAgeOfConsent: Boolean? = null,
    val childDirected: Boolean? = null,
    val gdprApplies: Boolean? = null,
    val gdprConsent: String? = null,
    val usPrivacy: String? = null,
    val gpp: String? = null,
    val gppSid: String? = null,
) {
    /** Values set here win; unset ones are taken from other. COPPA holds when either side says so. */
    fun merge(other: PrivacyParams?): PrivacyParams {
        if (other == null) return this
        return PrivacyParams(
            coppa = coppa || other.coppa,
            underAgeOfConsent = underAgeOfConsent ?: other.underAgeOfConsent,
            childDirected = childDirected ?: other.childDirected,
            gdprApplies = gdprApplies ?: other.gdprApplies,
            gdprConsent = gdprConsent ?: other.gdprConsent,
            usPrivacy = usPrivacy ?: other.usPrivacy,
            gpp = gpp ?: other.gpp,
            gppSid = gppSid ?: other.gppSid,
        )
    }
}
