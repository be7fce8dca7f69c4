package telegraph2

/**
 * Each domain may be null on its own; data class equality compares all three.
 */
data class TelegraphDomains(
    val domainApi: String?,
    val domainCdn: String?,
    val domainGapi: String?
)
