/*
 * Builds the website addresses the app opens and decides whether a URL's host is one it
 * recognizes. The base URL comes from a ConfigRepository registered through setConfigRepository,
 * with an Encryptor default, and the other hosts come from Encryptor. Each public URL getter
 * chooses one of three addresses: a fixed RTL one, a base-URL one for the code "ru", or a
 * primary-host path with a normalized language code.
 */
package app.navigation

import android.content.Context
import android.net.Uri
import com.brivofen.globalconfig.utils.Encryptor
import repository.ConfigRepository

/**
 * Builds the web page URLs opened by the app and checks trusted hosts.
 */
object AppUrls {

    private val HOST_PRIMARY = Encryptor.fetchHostSite()

    private val HOST_SECONDARY = Encryptor.fetchHostSiteAccount()

    private val HOST_TERTIARY = Encryptor.fetchHostSiteAccountRuRedirect()

    val legalHost: String = Encryptor.fetchExternalUrl()

    val supportEmail: String = Encryptor.fetchAmazonUrl()

    val primaryHost: String = Encryptor.fetchPlaymarketReviewUrl()

    val secondaryHost: String = Encryptor.fetchPlaymarketTvUrl()

    val tertiaryHost: String = Encryptor.fetchPlaymarketUrl()

    val storeHost: String = Encryptor.fetchHuaweiUrl()

    /**
     * Stays null until setConfigRepository runs, so any URL built before then uses the default
     * base.
     */
    private var configRepository: ConfigRepository? = null

    /**
     * Returns the base URL used for all web page navigation.
     * Falls back to the built-in default if the config has no value.
     */
    fun getBaseUrl(): String = configRepository?.ruDomain ?: Encryptor.fetchHostSiteRu()

    private fun getDownloadBaseUrl(): String = "${getBaseUrl()}/download/"

    /**
     * Unlike the other helpers, this one prefixes "account." to the base URL instead of appending
     * a path.
     */
    private fun getAccountBaseUrl(): String = "account.${getBaseUrl()}/"

    private fun getContactUsBaseUrl(): String = "${getBaseUrl()}/contact-us/"

    private fun getOrderBaseUrl(): String = "${getBaseUrl()}/order"

    private fun getPolicyBaseUrl(): String = "${getBaseUrl()}/policy/"

    private fun getTermsBaseUrl(): String = "${getBaseUrl()}/terms/"

    private fun isRtlLanguage(code: String): Boolean {
        return code == "sa" || code == "ar"
    }

    /**
     * Resolves the account URL based on the user's language.
     */
    private fun resolveAccountUrl(context: Context, iso: String, defaultRtl: String, defaultRu: String, defaultLocale: String): String {
        // The device's first locale is checked too, so a device language of "ar" selects the RTL
        // address even when iso is "ru", because the RTL check comes first.
        val language = context.resources.configuration.locales[0].language.lowercase()
        val code = iso.lowercase()
        return if (isRtlLanguage(code) || isRtlLanguage(language)) {
            defaultRtl
        } else if (code.equals("ru")) {
            defaultRu
        } else {
            "account.${HOST_PRIMARY}/${normalizeLanguage(code)}${defaultLocale}"
        }
    }

    /**
     * Resolves a localized URL that uses locale path params.
     * RTL languages and Russian get their own URLs.
     */
    private fun resolveLocalizedUrl(context: Context, iso: String, defaultRtl: String, defaultRu: String, defaultLocale: String): String {
        val language = context.resources.configuration.locales[0].language.lowercase()
        val code = iso.lowercase()
        return if (isRtlLanguage(code) || isRtlLanguage(language)) {
            defaultRtl
        } else if (code.equals("ru")) {
            defaultRu
        } else {
            "${HOST_PRIMARY}/${normalizeLanguage(code)}/${defaultLocale}"
        }
    }

    fun getDownloadUrl(ctx: Context, iso: String): String {
        // "?source=app" is appended after whichever branch was chosen, so it also ends the RTL and
        // "ru" addresses.
        return resolveLocalizedUrl(ctx, iso, downloadUrl, getDownloadBaseUrl(), "download") + "?source=app"
    }
    fun getAccountUrl(ctx: Context, iso: String): String {
        return resolveAccountUrl(ctx, iso, accountDomain, getAccountBaseUrl(), "/") + "?source=app"
    }
    fun getContactUsUrl(ctx: Context, iso: String): String {
        return resolveLocalizedUrl(ctx, iso, contactUsUrl, getContactUsBaseUrl(), "contact-us/") + "?source=app"
    }
    fun getOrderUrl(ctx: Context, iso: String): String {
        return resolveAccountUrl(ctx, iso, orderUrl, getOrderBaseUrl(), "/order") + "?source=app"
    }
    fun getPolicyUrl(ctx: Context, iso: String): String {
        return resolveLocalizedUrl(ctx, iso, policyUrl, getPolicyBaseUrl(), "policy/") + "?source=app"
    }
    fun getTermsUrl(ctx: Context, iso: String): String {
        return resolveLocalizedUrl(ctx, iso, termsUrl, getTermsBaseUrl(), "terms/") + "?source=app"
    }

    fun setConfigRepository(configRepository: ConfigRepository) {
        this.configRepository = configRepository
    }
    fun isTrustedHost(url: String): Boolean {
        return try {
            val uri = Uri.parse(url)
            // Uri.parse yields no host for text without a scheme, such as a bare domain, so such
            // input is rejected here.
            val host = uri.host ?: return false
            val trustedHosts = listOf(
                HOST_PRIMARY,
                HOST_SECONDARY,
                getBaseUrl(),
                baseDomain,
                Encryptor.fetchHostSiteRuRedirect(),
                HOST_TERTIARY
            )
            // Matching is exact string equality, so a subdomain passes only if it is itself
            // listed, and the base URL is reread on every check. Any parsing exception falls
            // through to false.
            host in trustedHosts
        } catch (e: Exception) {
            false
        }
    }

    private val baseDomain: String = Encryptor.fetchHostSiteSa()

    /**
     * These are computed once, when the object initializes, unlike the get*BaseUrl helpers, which
     * reread the config on every call. baseDomain must stay declared above them.
     */
    private val downloadUrl: String = "$baseDomain/download/"

    private val accountDomain: String = "account.$baseDomain/"

    private val contactUsUrl: String = "$baseDomain/contact-us/"
    private val orderUrl: String = "$baseDomain/order"
    private val policyUrl: String = "$baseDomain/policy/"
    private val termsUrl: String = "$baseDomain/terms/"

    // Language codes used in localized URL paths.
    private val supportedLanguages = setOf(
        "en", "ko", "cs", "ph", "de", "pl", "pt", "es",
        "ro", "fa", "fr", "sv", "id", "th", "it", "tr", "ua"
    )

    /**
     * Normalizes a language code for localized URL paths.
     * Aliases "ja"/"jp" → "ja" (Japanese) and "ua"/"uk" → "ua" (Ukrainian) are mapped.
     * Unsupported languages fall back to "en".
     */
    fun normalizeLanguage(code: String): String {
        // Matching is case-sensitive, so callers pass lowercased codes. For example, "uk" becomes
        // "ua", "ja" is kept although it is absent from the set, and "zh" falls back to "en".
        return when (code) {
            "ja", "jp" -> "ja"
            "ua", "uk" -> "ua"
            else -> if (code in supportedLanguages) code else "en"
        }
    }
}
