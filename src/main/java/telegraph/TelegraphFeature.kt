package telegraph

import telegraph2.TelegraphDomains

/**
 * The API, geo (gapi) and CDN hosts published on the Telegraph page, and checks that each answers.
 */
interface TelegraphFeature {
    /** Throws when the page cannot be read or decrypted. */
    suspend fun fetchDomains(): TelegraphDomains

    /** The domain when it answers as the API host, else null. */
    suspend fun verifyApiDomain(domain: String?): String?

    /** The domain when it answers as the geolocation host, else null. */
    suspend fun verifyGapiDomain(domain: String?): String?

    /** The domain when it answers as the CDN host, else null. */
    suspend fun verifyCdnDomain(domain: String?): String?
}
