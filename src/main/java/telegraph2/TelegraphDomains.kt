/*
 * Serializable holder for the nullable domainApi, domainCdn and domainGapi strings.
 */
package telegraph2

import kotlinx.serialization.Serializable

@Serializable
data class TelegraphDomains(
    val domainApi: String?,
    val domainCdn: String?,
    val domainGapi: String?
)
