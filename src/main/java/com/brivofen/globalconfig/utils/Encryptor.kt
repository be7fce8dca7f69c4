/*
 * Exposes configuration strings and keys read from the native global-config-lib library, and
 * builds an encrypted, authenticated device payload. Each property initializer calls a native
 * getter once and caches the result, so the fetch methods return stored values; the key fetchers
 * instead call native code on every use. createEncryptedPayload puts the device ID, a random app
 * ID and the native app UUID into JSON. It encrypts that JSON with AES-CBC under the D key, or
 * under the H key after setUseAltKey(true). It then signs the output with HMAC-SHA256 under the H
 * key.
 */
package com.brivofen.globalconfig.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.util.Base64
import com.google.android.gms.common.util.Hex
import secrets.SecretProvider
import encryption.EncryptProvider
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

@SuppressLint("HardwareIds", "NewApi")
object Encryptor : EncryptProvider {

    /**
     * This block must stay above the property initializers. They run in declaration order and each
     * one calls an external function, which would throw UnsatisfiedLinkError if the library were
     * not loaded yet.
     */
    init {
        System.loadLibrary("global-config-lib")
    }

    /**
     * Each value is read once, when the object first initializes, and is then reused by the
     * matching fetch method below.
     */
    private val apiUrl = getApiUrl()
    private val apiUrlAr = getApiUrlAr()
    private val cdnUrl = getCdnUrl()
    private val cdnUrlRu = getCdnUrlRu()
    private val gapiUrl = getGapiUrl()
    private val creepyConnectionConfigPreProd = getCreepyConnectionConfigPreProd()
    private val uuidTv = getUuidTv()
    private val adjustKey = getAdjustKey()
    private val googleBannerKey = getGoogleBannerKey()
    private val googleInterstitialKeyA = getGoogleInterstitialKeyA()
    private val googleInterstitialKeyB = getGoogleInterstitialKeyB()
    private val googleOpenAppKey = getGoogleOpenAppKey()
    private val googleRewardedInterstitialKey = getGoogleRewardedInterstitialKey()
    private val googleRewardedInterstitialKeyTest = getGoogleRewardedInterstitialKeyTest()
    private val yandexBannerKey = getYandexBannerKey()
    private val yandexInterstitialKeyA = getYandexInterstitialKeyA()
    private val yandexInterstitialKeyB = getYandexInterstitialKeyB()
    private val yandexOpenAppKey = getYandexOpenAppKey()
    private val yandexAppMetricaApiKey = getYandexAppMetricaApiKey()
    private val telegraphRoute = getTelegraphRoute()
    private val checkUpdateRoute = getCheckUpdateRoute()
    private val checkUpdateRouteDev = getCheckUpdateRouteDev()
    private val ipRoute = getIpRoute()
    private val nodeServerRoute = getNodeServerRoute()
    private val hostSite = getHostSite()
    private val hostSiteAccount = getHostSiteAccount()
    private val hostSiteRu = getHostSiteRu()
    private val hostSiteRuRedirect = getHostSiteRuRedirect()
    private val hostSiteAccountRuRedirect = getHostSiteAccountRuRedirect()
    private val hostSiteSa = getHostSiteSa()
    private val playmarketUrl = getPlaymarketUrl()
    private val playmarketReviewUrl = getPlaymarketReviewUrl()
    private val playmarketTvUrl = getPlaymarketTvUrl()
    private val huaweiUrl = getHuaweiUrl()
    private val amazonUrl = getAmazonUrl()
    private val externalUrl = getExternalUrl()


    /**
     * Gives the lowercase hex of the HMAC, e.g. bytes 0x0A, 0xFF become "0aff". It gives the empty
     * string when computeHmac returns null.
     */
    private fun computeHmacHex(
        message: String
    ): String = computeHmac(message).toHexString()

    /**
     * A null receiver yields "" through the elvis return, and the outer elvis turns a null from
     * Hex into "" as well.
     */
    private fun ByteArray?.toHexString(): String {
        return Hex.bytesToStringLowercase(this ?: return "") ?: ""
    }

    /**
     * HMAC-SHA256 over the UTF-8 message, keyed by the Base64-decoded H key. Returns null only for
     * a missing algorithm or an invalid key; other exceptions, such as malformed Base64, propagate.
     */
    private fun computeHmac(
        message: String
    ): ByteArray? {
        try {
            val hmacKey = fetchCreepyHKey()
            // The native H key is a Base64 string, and its decoded bytes, not the text itself,
            // form the MAC key.
            val encodedSecret = Base64.decode(hmacKey.toByteArray(charset("UTF-8")), Base64.DEFAULT)
            val secretKey: SecretKey = SecretKeySpec(encodedSecret, "HmacSHA256")
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(secretKey)
            return mac.doFinal(message.toByteArray(charset("UTF-8")))
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Tri-state flag: null (never set) and false both select the D key in createEncryptedPayload,
     * and only true selects H. It is volatile so that a value set on one thread is seen by a
     * payload built on another.
     */
    @Volatile
    private var useAltKey: Boolean? = null

    /**
     * This affects only payloads built after the call, and only the AES key; the HMAC uses the H
     * key either way.
     */
    fun setUseAltKey(use: Boolean) {
        useAltKey = use
    }

    /**
     * This calls native code on every invocation instead of reading a cached field.
     */
    override fun fetchAppUuid(): String {
        return getAppUUID()
    }

    /**
     * Returns Base64 (NO_WRAP) of a JSON object with iv, value and mac fields, or "" if encryption
     * throws. Each call draws a fresh IV and app ID, so repeated calls on one device give
     * different output.
     */
    override fun createEncryptedPayload(context: Context): String {
        val data = JSONObject()
        try {
            val iv = ByteArray(16)
            val secureRandom = SecureRandom()
            val characterSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
            val randomString = StringBuilder(20)
            // The range 0..19 is inclusive, giving 20 characters, each drawn from the 62 in
            // characterSet.
            for (i in 0..19) randomString.append(characterSet[secureRandom.nextInt(characterSet.length)])
            val value = JSONObject()
            // ANDROID_ID may be null, and JSONObject.put with a null value removes the key, so
            // origin is then absent.
            @SuppressLint("HardwareIds") val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            value.put("origin", androidId)
            value.put("app-id", randomString.toString())
            value.put("uuid-app", this.fetchAppUuid())
            value.put("available", true)
            val plainText = value.toString()
            try {
                // A fresh random 16-byte IV, matching the AES block size that CBC requires.
                SecureRandom().nextBytes(iv)
                val ivParameterSpec = IvParameterSpec(iv)
                val keyToUse = if (useAltKey == true) fetchCreepyHKey() else fetchCreepyDKey()
                val encodedKey = Base64.decode(keyToUse, Base64.DEFAULT)
                val originalKey = SecretKeySpec(encodedKey, 0, encodedKey.size, "AES")
                val secretKey = SecretKeySpec(originalKey.encoded, "AES")
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                // The decoded key must be 16, 24 or 32 bytes long. Any other length makes init
                // throw, and the method then returns "".
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec)
                val encrypted =
                    cipher.doFinal(plainText.toByteArray(charset("US-ASCII")))
                // Base64.DEFAULT adds line breaks, and these exact strings, newlines included, are
                // what the MAC covers.
                data.put("iv", Base64.encodeToString(iv, Base64.DEFAULT))
                data.put("value", Base64.encodeToString(encrypted, Base64.DEFAULT))
                // The MAC input is the iv text followed by the value text, keyed with H even when
                // the AES key is D.
                data.put(
                    "mac",
                    computeHmacHex(
                        Base64.encodeToString(iv, Base64.DEFAULT) + Base64.encodeToString(encrypted, Base64.DEFAULT)
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
        // The outer encoding uses NO_WRAP so the whole payload is one line, unlike the inner
        // fields, which are DEFAULT-encoded.
        val result = data.toString()
        val bytes = result.toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Returns the pre-production config cached at init, whatever the build environment is.
     */
    fun fetchCreepyConnectionConfig(): String = creepyConnectionConfigPreProd
    fun fetchApiUrl(): String = apiUrl
    fun fetchApiUrlAr(): String = apiUrlAr
    fun fetchCdnUrl(): String = cdnUrl
    fun fetchCdnUrlRu(): String = cdnUrlRu
    fun fetchGapiUrl(): String = gapiUrl
    fun fetchUuidTv(): String = uuidTv
    fun fetchAdjustToken() : String = adjustKey
    fun fetchGoogleBannerKey() : String = googleBannerKey
    fun fetchGoogleInterstitialKeyA() : String = googleInterstitialKeyA
    fun fetchGoogleInterstitialKeyB() : String = googleInterstitialKeyB
    fun fetchGoogleOpenAppKey() : String = googleOpenAppKey
    fun fetchGoogleRewardedInterstitialKey() : String = googleRewardedInterstitialKey
    fun fetchGoogleRewardedInterstitialKeyTest() : String = googleRewardedInterstitialKeyTest
    fun fetchYandexBannerKey() : String = yandexBannerKey
    fun fetchYandexInterstitialKeyA() : String = yandexInterstitialKeyA
    fun fetchYandexInterstitialKeyB() : String = yandexInterstitialKeyB
    fun fetchYandexOpenAppKey() : String = yandexOpenAppKey
    fun fetchYandexAppMetricaApiKey() : String = yandexAppMetricaApiKey
    fun fetchTelegraphRoute(): String = telegraphRoute
    fun fetchCheckUpdateRoute(): String = checkUpdateRoute
    fun fetchCheckUpdateRouteDev(): String = checkUpdateRouteDev
    fun fetchIpRoute(): String = ipRoute
    fun fetchNodeServerRoute(): String = nodeServerRoute
    fun fetchHostSite(): String = hostSite
    fun fetchHostSiteAccount(): String = hostSiteAccount
    fun fetchHostSiteRu(): String = hostSiteRu
    fun fetchHostSiteRuRedirect(): String = hostSiteRuRedirect
    fun fetchHostSiteAccountRuRedirect(): String = hostSiteAccountRuRedirect
    fun fetchHostSiteSa(): String = hostSiteSa
    fun fetchPlaymarketUrl(): String = playmarketUrl
    fun fetchPlaymarketReviewUrl(): String = playmarketReviewUrl
    fun fetchPlaymarketTvUrl(): String = playmarketTvUrl
    fun fetchHuaweiUrl(): String = huaweiUrl
    fun fetchAmazonUrl(): String = amazonUrl
    fun fetchExternalUrl(): String = externalUrl
    /**
     * Unlike the cached getters above, these key fetchers call into native code on each use.
     */
    fun fetchCreepyHKey(): String = getCreepyH()
    fun fetchCreepyDKey(): String = getCreepyD()
    fun fetchCreepyNKey(): String = getCreepyN()
    fun fetchCreepyCKey(): String = getCreepyC()
    /**
     * This value comes from SecretProvider rather than from the native library.
     */
    fun fetchFallbackKey(): String = SecretProvider.getSecret()


    /**
     * These native functions are resolved from the library loaded in init, which runs before any
     * of them is called through this object.
     */
    external fun getCreepyConnectionConfigPreProd(): String
    external fun getCreepyH(): String
    external fun getCreepyD(): String
    external fun getCreepyN(): String
    external fun getCreepyC(): String
    external fun getApiUrl(): String
    external fun getApiUrlAr(): String
    external fun getCdnUrl(): String
    external fun getCdnUrlRu(): String
    external fun getGapiUrl(): String
    external fun getUuidTv(): String
    external fun getAdjustKey(): String
    external fun getGoogleBannerKey(): String
    external fun getGoogleInterstitialKeyA(): String
    external fun getGoogleInterstitialKeyB(): String
    external fun getGoogleOpenAppKey(): String
    external fun getGoogleRewardedInterstitialKey(): String
    external fun getGoogleRewardedInterstitialKeyTest(): String
    external fun getYandexBannerKey(): String
    external fun getYandexInterstitialKeyA(): String
    external fun getYandexInterstitialKeyB(): String
    external fun getYandexOpenAppKey(): String
    external fun getYandexAppMetricaApiKey(): String
    external fun getAppUUID(): String
    external fun getTelegraphRoute(): String
    external fun getCheckUpdateRoute(): String
    external fun getCheckUpdateRouteDev(): String
    external fun getIpRoute(): String
    external fun getNodeServerRoute(): String
    external fun getHostSite(): String
    external fun getHostSiteAccount(): String
    external fun getHostSiteRu(): String
    external fun getHostSiteRuRedirect(): String
    external fun getHostSiteAccountRuRedirect(): String
    external fun getHostSiteSa(): String
    external fun getPlaymarketUrl(): String
    external fun getPlaymarketReviewUrl(): String
    external fun getPlaymarketTvUrl(): String
    external fun getHuaweiUrl(): String
    external fun getAmazonUrl(): String
    external fun getExternalUrl(): String
}
