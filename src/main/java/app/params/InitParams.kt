/*
 * Holds the caller's init key, with optional privacy settings and custom string properties.
 */
package app.params

data class InitParams(
    val key: String,
    val privacyParams: PrivacyParams? = null,
    val customProps: Map<String, String>? = null,
)
